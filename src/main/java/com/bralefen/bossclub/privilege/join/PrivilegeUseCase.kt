/*
 * Fetches the privilege page through BossClubPrivilegeService and converts the returned entity
 * into a PrivilegePageInfo before handing it to the caller's callback. run passes the params to
 * the service unchanged, while mapPageInfo replaces null lists with empty ones and a null avatar,
 * nickname or rule link with an empty string.
 */
package com.bralefen.bossclub.privilege.join

import com.bralefen.bossclub.privilege.BossClubPrivilegeService
import com.bralefen.bossclub.privilege.PrivilegeParams
import com.bralefen.bossclub.privilege.entity.BossClubPrivilegeEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class PrivilegeUseCase : UseCase<PrivilegePageInfo, PrivilegeParams>() {
    override fun run(params: PrivilegeParams, onResult: (Either<Failure, PrivilegePageInfo>) -> Unit) {
        BossClubPrivilegeService.execute(params) { result ->
            result.map { entity ->
                entity.mapPageInfo()
            }.also(onResult)
        }
    }
}

/**
 * Cost is copied as is, and each author entry becomes an AnchorInfo.
 */
fun BossClubPrivilegeEntity.mapPageInfo() =
    PrivilegePageInfo(
        list?.map { PrivilegeIcon(it.icon, it.name) }.orEmpty(),
        authorInfoList?.map { AnchorInfo(it.uid, it.avatar ?: "", it.nickname ?: "") }.orEmpty(),
        cost,
        ruleUrl ?: ""
    )
