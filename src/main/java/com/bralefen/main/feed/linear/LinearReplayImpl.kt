package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.replay.LinearReplayView
import com.bralefen.feeds.replay.ReplayCoverView

/**
 * Cover listener comes second here, unlike the live and video variants where it is last.
 */
class LinearReplayImpl(
    headerImpl: LinearHeaderView.Listener,
    replayCoverImpl: ReplayCoverView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), ReplayCoverView.Listener, LinearReplayView.Listener {

    private val replayCoverListener = replayCoverImpl

    override fun onReplayCoverClicked(feed: BaseFocusFeed, v: View) {
        replayCoverListener.onReplayCoverClicked(feed,v)
    }

    /**
     * Parameter order is view then feed, the reverse of the other callbacks; it is passed through
     * unchanged.
     */
    override fun onReplayCoverPlayed(v: View, feed: BaseFeed) {
        replayCoverListener.onReplayCoverPlayed(v,feed)
    }

    override fun onReplayCoverShown(feed: BaseFocusFeed, v: View) {
        replayCoverListener.onReplayCoverShown(feed,v)
    }

    /**
     * The action string is forwarded without checks; its meaning is left to the cover listener.
     */
    override fun onReplayCoverAction(v: View, feed: BaseFeed, action: String) {
        replayCoverListener.onReplayCoverAction(v,feed,action)
    }


}
