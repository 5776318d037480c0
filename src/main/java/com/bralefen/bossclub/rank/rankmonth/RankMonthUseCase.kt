/*
 * Fetches the monthly room ranking via RankMonthService and, before passing the result to
 * onResult, removes ranked rooms whose ids already appear as rows in params.currentList.
 */
package com.bralefen.bossclub.rank.rankmonth

import com.bralefen.bossclub.rank.entity.ProomRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class RankMonthUseCase : UseCase<ProomRankEntity, RankMonthParams>() {

    override fun run(
        params: RankMonthParams,
        onResult: ((Either<Failure, ProomRankEntity>) -> Unit)
    ) {
        RankMonthService.execute(params) { either ->
            either.map { entity ->
                // Drop rooms that are already present in the current list
                val currentRoomId = params.currentList.filterIsInstance<SealedProomRankMonth.ProomRankMonth>().map { it.roomId }.toSet()
                // A null rankInfo stays null, and entries without roomInfo yield a null id and are
                // kept. Example: current ids {a, b} and incoming a, c leave only c.
                entity.rankInfo = entity.rankInfo?.filterTo(ArrayList()) {
                    it.roomInfo?.roomId !in currentRoomId
                }
                entity
            }.let(onResult)
        }
    }
}
