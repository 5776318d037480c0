/*
 * Wraps a FeedListWrapper of live feeds and reads its data, more flag and offset directly, so
 * values follow the wrapper.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.FeedListWrapper
import com.bralefen.bean.feed.LiveFeed

class LiveWindowFeedList(
        listWrapper: FeedListWrapper<out List<LiveFeed>>
) {

    private val feedListWrapper = listWrapper

    fun getLiveFeeds(): List<LiveFeed> {
        return feedListWrapper.data
    }

    fun getHasMore(): Boolean {
        return feedListWrapper.more
    }

    fun getOffset(): String? {
        return feedListWrapper.offset
    }

    // Property forms of the getters above (LiveWindowLoadMore reads it.liveFeeds, it.hasMore, it.offset).
    val liveFeeds: List<LiveFeed> @JvmName("liveFeedsProperty") get() = getLiveFeeds()
    val hasMore: Boolean @JvmName("hasMoreProperty") get() = getHasMore()
    val offset: String? @JvmName("offsetProperty") get() = getOffset()
}
