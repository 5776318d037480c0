/*
 * Loads the top anchors from GetTopAnchorService and, on success, reports exactly three slots
 * ranked one to three, with placeholders filling any missing ranks; failures pass through
 * unchanged. The shared placeholder list offers the same shape before any data arrives.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.ParamsAny
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class KnightTopAnchorUseCase : UseCase<List<SealedAnchor>, Unit>() {
    companion object {
        private val placeholders: List<SealedAnchor> =
            MutableList<SealedAnchor>(3) {
                PlaceHolder(it + 1)
            }

        fun getPlaceholders(): List<SealedAnchor> = placeholders
    }

    override fun run(params: Unit, onResult: (Either<Failure, List<SealedAnchor>>) -> Unit) {
        GetTopAnchorService(ParamsAny()) { either ->
            onResult(
                either.map { anchors ->
                    val size = anchors.size
                    // With two anchors the result is rank 1, rank 2, then PlaceHolder(3); anchors
                    // beyond the third are dropped.
                    MutableList<SealedAnchor>(3) { index ->
                        if (index < size) anchors[index].mapTopAnchor(index)
                        else PlaceHolder(index + 1)
                    }
                }
            )
        }
    }
}
