/*
 * Pages hot-channel live feeds through HotFeedUseCase. It keeps the next offset in a copy of
 * hotFeedParams and updates more from each reply. The loading flag lets only one request run at a
 * time.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.HotFeedServiceImpl
import com.bralefen.home.channels.hot.HotFeedUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map

class HotLoadMore(private val watchesParams: WatchesHotParams) : WatchesListLoadMore {

    var more = watchesParams.more
    /**
     * currentFeeds is cleared in the copy, so feeds the caller already shows are not sent with
     * requests.
     */
    var hotFeedParams = watchesParams.hotFeedParams.copy(currentFeeds = emptyList())
    private val useCase = HotFeedUseCase(HotFeedServiceImpl)
    var loading = false

    override fun hasMore(): Boolean = more

    override fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit) {
        // A call made while a request is running, or after more became false, returns without ever
        // invoking onResult.
        if (!loading && more) {
            loading = true
            useCase.run(hotFeedParams) { either ->
                val newEither = either.map {
                    more = it.more
                    hotFeedParams = hotFeedParams.copy(offset = it.offset)
                    val live = ArrayList<LiveFeed>()
                    it.data.filterIsInstance<LiveFeed>().forEach { live.add(it) }
                    live
                }
                onResult.invoke(newEither)
                // Cleared only after onResult runs, so a loadMore made from inside onResult is
                // dropped.
                loading = false
            }
        }

    }
}
