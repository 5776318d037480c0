/*
 * Pages a live-window feed list, starting from the cursor, token and more flag held in the given
 * params. Each loadMore call runs the feed use case with the current cursor and token. On success
 * it stores the returned offset and more flag, then hands only the feeds to the caller. A failure
 * passes through unchanged and leaves the state as it was.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.GetLiveWindowFeedListUseCase
import com.bralefen.home.channels.hot.LiveWindowFeedParam
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map

class LiveWindowLoadMore(private val liveWindowParams: LiveWindowParams) : WatchesListLoadMore {
    private val feedListUseCase = GetLiveWindowFeedListUseCase()

    /**
     * The cursor is never reassigned after construction, so only pageToken moves from page to
     * page.
     */
    private var pageCursor = liveWindowParams.params.listName
    private var pageToken = liveWindowParams.params.offset
    private var hasMore = liveWindowParams.more

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun setPageToken(pageToken: String?) {
        this.pageToken = pageToken
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit) {
        feedListUseCase.execute(LiveWindowFeedParam(pageCursor, pageToken)) { either ->
            val result = either.map {
                setPageToken(it.offset)
                setHasMore(it.hasMore)

                it.liveFeeds
            }
            onResult(result)
        }
    }
}
