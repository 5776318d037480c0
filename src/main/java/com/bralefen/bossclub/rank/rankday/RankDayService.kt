/*
 * Binds the daily room rank endpoint to a parser that turns each JSON response into a
 * ProomRankEntity using JSONUtils.
 */
package com.bralefen.bossclub.rank.rankday

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.rank.entity.ProomRankEntity

object RankDayService : BossClubService<ProomRankEntity, RankDayParams>(
    "/BossClub/Rank/getRoomDayRank?f=wuye_android",
    { jsonObject -> JSONUtils.fromJson(ProomRankEntity::class.java, jsonObject.toString()) })
