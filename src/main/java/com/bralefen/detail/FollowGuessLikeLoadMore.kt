/*
 * Pages guess-like live feeds. It starts from the offset and more flag in the given params, and
 * each loadMore asks GuessLikeService for the next page, takes the new offset and more from the
 * reply, and passes on only the LiveFeed items.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.main.focus.guesslike.GuessLikeService

class FollowGuessLikeLoadMore(private val followParams: FollowGuessLikeParams) : WatchesListLoadMore {

    var more = followParams.more
    var offset = followParams.guessLikeParams.offset

    override fun hasMore(): Boolean = more
    override fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit) {
        GuessLikeService.instance.load(com.bralefen.main.focus.guesslike.GuessLikeParams(offset)) { either ->
            val newEither: Either<Failure, List<LiveFeed>> = either.map {
                // Stored here so the next loadMore continues from the offset this reply returned.
                offset = it.offset
                more = it.more
                val rst = mutableListOf<LiveFeed>()
                it.feeds.filterIsInstance<LiveFeed>().forEach { rst.add(it) }
                rst
            }
            onResult(newEither)
        }
    }

}
