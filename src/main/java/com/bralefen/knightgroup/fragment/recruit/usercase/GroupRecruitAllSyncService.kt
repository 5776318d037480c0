/*
 * Service for the batch apply request. It parses the response into GroupRecruitApplyAllEntity.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.engine.utils.JSONUtils
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitApplyAllEntity

/**
 * Keeps the default failure mapping and turns caching on.
 */
object GroupRecruitAllSyncService : ClubServiceX<GroupRecruitApplyAllEntity, GroupRecruitAllSyncParams>(
    path = "/Knight/ClubMember/batchApplyForAddKnight?f=wuye_android",
    parse = {
        JSONUtils.fromJson(
            GroupRecruitApplyAllEntity::class.java,
            it.toString()
        )
    },
    useCache = true
)
