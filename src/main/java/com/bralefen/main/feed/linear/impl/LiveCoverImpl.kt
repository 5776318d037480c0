/*
 * Handles clicks on a live feed's cover. A detail click opens the feed detail. A cover click first
 * hands the list from listProvider to WatchesPagerManager under the statistics tag; the list is
 * null when there is no provider. It then jumps to the real feed, passing the statistics fields
 * along.
 */
package com.bralefen.main.feed.linear.impl

import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.live.LiveCoverView
import com.bralefen.feeds.mvvm.FeedStatisticInfo
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.feed.linear.openForwardFeedDetail
import com.bralefen.profile.me.KotlinHelper

class LiveCoverImpl(
    private val feedStatisticInfo: FeedStatisticInfo,
    private val listProvider: (() -> List<LiveFeed>)?
) : LiveCoverView.Listener {
    override fun onLiveDetailClick(feed: BaseFocusFeed?, view: View?) {
        feed ?: return
        view ?: return
        openForwardFeedDetail(feed, view)
    }

    override fun onLiveCoverClick(feed: BaseFocusFeed?, view: View?) {
        feed ?: return
        view ?: return
        val tag = feedStatisticInfo.tag
        val from = feedStatisticInfo.from
        val tagPosition = feedStatisticInfo.tagPosition
        val subTag = feedStatisticInfo.subTag;
        // The list is read at click time, so it reflects the provider's current contents.
        val list = listProvider?.invoke()
        WatchesPagerManager.getInstance().setFeedList(tag, list)
        KotlinHelper.jumpFocus(feed.realFeed, view.context, from, tag, tagPosition, subTag)
    }
}
