/*
 * Runs an anchor search through KnightAnchorSearchService and turns a successful response into a
 * KnightAnchorSearchResult. Failures reach the caller's callback unchanged.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.mapEither

class KnightAnchorSearchUseCase : UseCase<KnightAnchorSearchResult, KnightAnchorSearchParams>() {
    override fun run(params: KnightAnchorSearchParams, onResult: (Either<Failure, KnightAnchorSearchResult>) -> Unit) {
        KnightAnchorSearchService.request(params) { either ->
            val mapped = either.mapEither { data ->
                val anchors = data.users?.map { it.mapSearch() } ?: listOf()
                KnightAnchorSearchResult(
                        anchors,
                        data.offset,
                        data.more
                )
            }
            onResult(mapped)
        }
    }
}
