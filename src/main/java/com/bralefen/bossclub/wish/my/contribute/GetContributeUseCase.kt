/*
 * Fetches a page of contributors through BossClubMyJoined. On success it strips from rankInfo each
 * uid already in params.currentList and passes the same data object on.
 */
package com.bralefen.bossclub.wish.my.contribute

import com.bralefen.bossclub.wish.my.contribute.usecase.BossClubContributeData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class GetContributeUseCase : UseCase<BossClubContributeData, GetBossClubContributeParams>() {
    override fun execute(
        params: GetBossClubContributeParams,
        onResult: (Either<Failure, BossClubContributeData>) -> Unit
    ) {
        BossClubMyJoined.execute(params) { either ->
            onResult(either.map {
                //这里把已经获取过的不在展示
                val list =
                    params.currentList.map { contribute -> (contribute as SealedBossClubContribute.Contribute).uid }
                        .toHashSet()
                ArrayList(it.rankInfo.filter { info -> !list.contains(info.userInfo.uid) }).let { rankInfo ->
                    it.rankInfo = rankInfo
                }
                it
            })
        }
    }
}
