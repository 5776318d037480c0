/*
 * Use case for the batch apply request. run passes the params straight to
 * GroupRecruitAllSyncService.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitApplyAllEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

class GroupRecruitAllSyncUserCase : UseCase<GroupRecruitApplyAllEntity, GroupRecruitAllSyncParams>() {

    override fun run(
        params: GroupRecruitAllSyncParams,
        onResult: (Either<Failure, GroupRecruitApplyAllEntity>) -> Unit
    ) {
        // Each result, Left or Right, is forwarded unchanged to the caller's callback.
        GroupRecruitAllSyncService.run(params) {
            onResult(it)
        }
    }


}
