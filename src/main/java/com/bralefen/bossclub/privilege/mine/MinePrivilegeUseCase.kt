/*
 * Loads privilege data through BossClubPrivilegeService and reshapes the returned entity into page
 * info for the presenter. The result is delivered through the onResult callback rather than
 * returned, and mapPageInfo splits the entity's list by lock status.
 */
package com.bralefen.bossclub.privilege.mine

import com.bralefen.bossclub.privilege.BossClubPrivilegeService
import com.bralefen.bossclub.privilege.PrivilegeParams
import com.bralefen.bossclub.privilege.entity.BossClubPrivilegeEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class MinePrivilegeUseCase : UseCase<MinePrivilegePageInfo, PrivilegeParams>() {
    override fun run(
        params: PrivilegeParams,
        onResult: (Either<Failure, MinePrivilegePageInfo>) -> Unit
    ) {
        BossClubPrivilegeService.execute(params) {
            // The success value is converted with mapPageInfo before it reaches onResult.
            onResult(it.map {
                it.mapPageInfo()
            })
        }
    }
}

/**
 * Items with lockStatus 1 go to obtained and items with 2 go to notObtained, keeping list order,
 * and any other status appears in neither. For statuses 1, 2, 3, 1 that gives two obtained, one
 * not obtained and one dropped. A null list gives two empty lists, and null text fields become
 * empty strings.
 */
fun BossClubPrivilegeEntity.mapPageInfo(): MinePrivilegePageInfo {
    val dataList = list
    return MinePrivilegePageInfo(
        obtained = dataList?.filter { it.lockStatus == 1 }?.map {
            MinePrivilegeListItem(
                desc = it.desc ?: "",
                flag = it.flag ?: "",
                icon = it.icon ?: "",
                level = it.level,
                name = it.name ?: "",
                toast = it.toast ?: "",
                lockStatus = it.lockStatus,
                id = it.id,
                nameColor = it.nameColor ?: "",
                descColor = it.descColor ?: "",
                backColor = it.backColor ?: "",
                iconText = it.iconText ?: ""
            )
        }
            ?: emptyList(),
        notObtained = dataList?.filter { it.lockStatus == 2 }?.map {
            MinePrivilegeListItem(
                desc = it.desc ?: "",
                flag = it.flag ?: "",
                icon = it.icon ?: "",
                level = it.level,
                name = it.name ?: "",
                toast = it.toast ?: "",
                lockStatus = it.lockStatus,
                id = it.id,
                nameColor = it.nameColor ?: "",
                descColor = it.descColor ?: "",
                backColor = it.backColor ?: "",
                iconText = it.iconText ?: ""
            )
        }
            ?: emptyList(),
        status = status
    )
}
