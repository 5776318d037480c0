/*
 * Listener for linear replay feed rows. Item, moment, cover and video-play events go to the replay
 * cover listener, and header and footer taps go to the inherited delegates.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.replay.LinearReplayView
import com.bralefen.feeds.replay.ReplayCoverView

class LinearReplayImpl(
    headerImpl: LinearHeaderView.Listener,
    replayCoverImpl: ReplayCoverView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), ReplayCoverView.Listener, LinearReplayView.Listener {

    private val replayCoverListener = replayCoverImpl

    override fun onItemClick(feed: BaseFocusFeed, v: View) {
        replayCoverListener.onItemClick(feed,v)
    }

    /**
     * The view comes first and the feed second here, unlike the feed-first callbacks, and the feed
     * is a BaseFeed rather than a BaseFocusFeed.
     */
    override fun onMomentClick(v: View, feed: BaseFeed) {
        replayCoverListener.onMomentClick(v,feed)
    }

    override fun onCoverClick(feed: BaseFocusFeed, v: View) {
        replayCoverListener.onCoverClick(feed,v)
    }

    /**
     * The action string is passed on without being read.
     */
    override fun onVideoPlay(v: View, feed: BaseFeed, action: String) {
        replayCoverListener.onVideoPlay(v,feed,action)
    }


}
