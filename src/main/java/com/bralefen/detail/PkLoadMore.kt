/*
 * Pages PK feeds for one seat of a match. Each loadMore call runs the PK use case with the current
 * params. On success it stores the more flag and puts the returned offset into the params, so the
 * next call carries on from there. The feeds are then split by seat, and only the side chosen by
 * seatPosition is passed on.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.staggeredfeed.sub.pk.PKUseCase
import com.bralefen.staggeredfeed.sub.pk.PkSeatPosition
import com.bralefen.staggeredfeed.sub.pk.splitPkFeeds

class PkLoadMore(private val paramsWatches: WatchesPkParams) : WatchesListLoadMore {
    private var hasMore = paramsWatches.more
    var useCaseParams = paramsWatches.pkParams
    val seatPosition = paramsWatches.pkSeatPosition

    private val useCase = PKUseCase()

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit) {
        useCase.execute(useCaseParams) { either ->
            val ret = either.map {
                setHasMore(it.more)
                useCaseParams = useCaseParams.copy(offset = it.offset.toString())
                val feeds = it.feeds
                val feedItems: List<LiveFeed> = if (feeds != null) {
                    // first holds the left seat's feeds, second the right seat's
                    val pairs = splitPkFeeds(feeds)
                    when (seatPosition) {
                        // filterIsInstance drops any split entries that are not LiveFeed.
                        PkSeatPosition.LEFT -> pairs.first.filterIsInstance<LiveFeed>()
                        PkSeatPosition.RIGHT -> pairs.second.filterIsInstance<LiveFeed>()
                        else -> pairs.first.filterIsInstance<LiveFeed>()
                    }
                } else {
                    // A null feed list is still a success: the page comes back empty, but the new
                    // offset and flag are kept.
                    emptyList()
                }

                feedItems
            }
            onResult(ret)
        }
    }
}
