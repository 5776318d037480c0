/*
 * Runs the recruit sync request through GroupRecruitSyncService and, before handing the result on,
 * removes every club whose id already appears among the currently shown items, so the caller gets
 * only clubs not yet in its list.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitListEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class GroupRecruitSyncUserCase : UseCase<GroupRecruitListEntity, GroupRecruitSyncParams>() {

    override fun run(params: GroupRecruitSyncParams, onResult: (Either<Failure, GroupRecruitListEntity>) -> Unit) {
        GroupRecruitSyncService.run(params) {
            // The id set is rebuilt for each result; for example, shown ids {1, 2} and a fetched
            // list with ids 1 and 3 leave only club 3, while a null list stays null.
            val newEither = it.map { entity ->
                val curClubIds = params.currentList.mapNotNull { recruit ->
                    (recruit as SealedGroupRecruit.GroupRecruitItem).clubId
                }.toSet()
                // Drop clubs that are already shown in the current list
                entity.list?.let { list ->
                    entity.list = list.filterNot { bean -> curClubIds.contains(bean.clubId) }
                }
                entity
            }
            onResult.invoke(newEither)
        }
    }
}
