package com.bralefen.live.guesslike

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.DispatchChannelInfo
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.detail.WatchesListLoadMoreParams
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * Pages of the channel tab: the lives the channel handed to the watch screen, then the channel's
 * next pages through the load-more of the screen's helper (none without one).
 */
class LiveChannelDataLoader(private val info: DispatchChannelInfo, helper: ChannelLoadHelper?) :
    RecyclerListViewWrapper.RefreshListener<List<LiveFeed>, List<LiveFeed>> {

    private val loadMore = WatchesListLoadMoreManager.createLoadMore(helper?.getChannelParams())

    override fun loadPage(callback: RecyclerListViewWrapper.RefreshCallback<List<LiveFeed>, List<LiveFeed>>, refreshing: Boolean) {
        callback.onRefreshed(info.dispatchFeeds, true, loadMore?.hasMore() == true)
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<LiveFeed>, List<LiveFeed>>) {
        val more = loadMore ?: return callback.onMoreLoaded(null, true, false)
        more.loadMore { result ->
            result.fold({ callback.onMoreLoaded(null, false, more.hasMore()) }, { lives ->
                info.appendLiveList(lives, more.hasMore())
                callback.onMoreLoaded(lives, true, more.hasMore())
            })
        }
    }

    /** The watch screen the room plays in, when it was opened from a channel. */
    interface ChannelLoadHelper {
        /** The params of the channel's next page, or null when it has no more. */
        fun getChannelParams(): WatchesListLoadMoreParams?
    }
}
