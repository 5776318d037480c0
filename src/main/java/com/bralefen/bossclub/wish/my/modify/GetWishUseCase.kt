/*
 * Fetches wish entries from the wish item service and turns each into a WishItem with repaired
 * bounds, marking the entry whose gift id matches the current gift as selected. The conversion
 * runs inside the service callback through Either.map, so a failure reaches onResult unchanged. If
 * the injected service is null, onResult is never invoked.
 */
package com.bralefen.bossclub.wish.my.modify

import com.bralefen.bossclub.InjectHelper
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.map

class GetWishUseCase : UseCase<List<WishItem>, GetWishUseCase.Param>() {
    private val wishService = InjectHelper.getImplementation()?.getWishItemService()

    data class Param(val currentGiftId: String, val forceRefresh: Boolean)

    override fun execute(params: Param, onResult: ((Either<Failure, List<WishItem>>) -> Unit)) {
        wishService?.execute(params.forceRefresh) { result ->
            onResult.invoke(result.map {
                val list = ArrayList<WishItem>()
                var selected = false
                for ((i, `is`) in it.withIndex()) {
                    // Bounds are forced into a usable shape: for example, minNum 0, maxNum 0, step
                    // 0 and defaultNum 10 become min 1, max 2, step 1 and default 2. Because max
                    // is at least min + 1, the range passed to coerceIn is never empty.
                    val min = `is`.minNum.coerceAtLeast(1)
                    val max = `is`.maxNum.coerceAtLeast(min + 1)
                    val step = `is`.step.coerceAtLeast(1)
                    val default = `is`.defaultNum.coerceIn(min..max)
                    val isSel = params.currentGiftId == `is`.giftId
                    // Every entry with a matching gift id gets isSel true; this flag only records
                    // whether at least one matched.
                    if (isSel && !selected) selected = true
                    list.add(
                        WishItem(
                            `is`.giftId ?: "0",
                            default,
                            `is`.giftIcon ?: "",
                            `is`.giftName ?: "",
                            isSel,
                            max,
                            min,
                            step,
                            default,
                            i
                        )
                    )
                }
                // No item matches the current gift: fall back to the first heartbeat item
                if (!selected) {
                    // If no entry is a heartbeat item either, the list is returned with nothing
                    // selected.
                    list.firstOrNull {
                        it.isHeartBeat
                    }?.selected = true
                }
                list
            })
        }
    }
}
