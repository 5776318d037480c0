/*
 * Singleton that requests a room's club tasks and parses the JSON response into a
 * BossClubTaskEntity.
 */
package com.bralefen.bossclub.task

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.task.entity.BossClubTaskEntity

object BossClubTaskService : BossClubService<BossClubTaskEntity, TaskServiceParams>(
    "/BossClub/getClubTask?f=wuye_android",
    {
        JSONUtils.fromJson(BossClubTaskEntity::class.java, it.toString())
    }
)
