/*
 * BossRankService posts the params and parses the JSON reply into a BossRankEntity. The use case
 * then filters the parsed page against the rows already on screen before passing it on. A failure
 * passes through map unchanged.
 */
package com.bralefen.bossclub.rank.bossrank

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.rank.bossrank.entity.BossRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/** Fetches one page of a room's boss rank. */
object BossRankService : BossClubService<BossRankEntity, BossRankParams>(
    "/BossClub/Rank/getBossRank?f=wuye_android",
    { jsonObject -> JSONUtils.fromJson(BossRankEntity::class.java, jsonObject.toString()) })

class BossRankUseCase : UseCase<BossRankEntity, BossRankParams>() {
    override fun execute(
        params: BossRankParams,
        onResult: (Either<Failure, BossRankEntity>) -> Unit
    ) {
        BossRankService.execute(params) { either ->
            onResult(either.map {
                // users already shown are dropped from the new page
                val shownUids = params.currentList.mapNotNull {
                    (it as? SealedBossRank.BossRankData)?.uid
                }.toHashSet()
                // Only the users in currentList are compared. For example, if A and B are shown
                // and the page brings A and C, only C is kept. A row with no userInfo has a null
                // uid, which is never in the set, so it stays. A missing rankInfo becomes an empty
                // list. rankMine and offset are not touched.
                it.rankInfo = it.rankInfo
                    ?.filter { row -> row.userInfo?.uid !in shownUids }
                    ?: listOf()
                it
            })
        }
    }
}
