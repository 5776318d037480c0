/*
 * Service that requests the recruit list page and parses it into GroupRecruitListEntity.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.engine.utils.JSONUtils
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitListEntity
import com.bralefen.kotlin.Failure

/**
 * The failure mapping turns null parts into empty strings and the code into its decimal text, for
 * example code 500 becomes "500".
 */
object GroupRecruitSyncService : ClubServiceX<GroupRecruitListEntity, GroupRecruitSyncParams>(
    path = "/Knight/ClubMember/getBatchApplyForAddKnightList?f=wuye_android",
    parse = {
        JSONUtils.fromJson(
            GroupRecruitListEntity::class.java,
            it.toString()
        )
    },
    failureFun = { upper, i, lower, jsonObject ->
        Failure.FailureWrapper(upper?.toString() ?: "", i.toString(), lower ?: "", jsonObject?.toString() ?: "")
    }
)
