/*
 * Fetches a page of the daily room rank and removes rooms the caller already lists, so pages added
 * to the list repeat no room. The filter runs inside map on the service result, and the entity is
 * changed in place and then returned.
 */
package com.bralefen.bossclub.rank.rankday

import com.bralefen.bossclub.rank.entity.ProomRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class RankDayUseCase : UseCase<ProomRankEntity, RankDayParams>() {
    override fun execute(
        params: RankDayParams,
        onResult: (Either<Failure, ProomRankEntity>) -> Unit
    ) {
        RankDayService.execute(params) { either ->
            onResult(either.map {
                // rooms already in the current list are dropped from the new page
                val currentRoomIds: Set<String> = params.currentList.mapNotNull {
                    // Tip rows have no room id, so they add nothing to the set.
                    when (it) {
                        is SealedProomRankDay.ProomRankDayTip -> null
                        is SealedProomRankDay.ProomRankDay -> it.roomId
                    }
                }.toHashSet()
                // A null rankInfo becomes an empty list. An item whose roomInfo or roomId is null
                // gives a null id, which a set of strings never contains, so that item is always
                // kept.
                it.rankInfo = it.rankInfo
                    ?.filter { rankDayItem -> rankDayItem.roomInfo?.roomId !in currentRoomIds }
                    ?: listOf()
                it
            })
        }
    }
}
