/*
 * Holds the outcome of an apply-all recruit request: the returned entity on success, or the
 * Failure otherwise.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitApplyAllEntity
import com.bralefen.kotlin.Failure

sealed class RecruitApplyAllStatus {
    data class ApplySuccess(val result: GroupRecruitApplyAllEntity) : RecruitApplyAllStatus()
    data class ApplyFailed(val failure: Failure) : RecruitApplyAllStatus()
}
