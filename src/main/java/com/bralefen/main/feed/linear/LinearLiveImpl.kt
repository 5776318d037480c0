/*
 * Listener for linear live feed rows that adds live cover and live detail taps to the inherited
 * header and footer forwarding.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.live.LinearLiveView
import com.bralefen.feeds.live.LiveCoverView

/**
 * Unlike the image, replay, voice and vote variants, the cover listener is the third constructor
 * argument, placed after the footer listener.
 */
class LinearLiveImpl(
    headerImpl: LinearHeaderView.Listener,
    footerImpl: LinearFooterView.Listener,
    liveCoverImpl: LiveCoverView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), LiveCoverView.Listener, LinearLiveView.Listener {

    private val liveCoverListener = liveCoverImpl

    /**
     * Cover and detail taps both go to the same cover listener.
     */
    override fun onLiveCoverClick(feed: BaseFocusFeed, v: View) {
        liveCoverListener.onLiveCoverClick(feed,v)
    }

    override fun onLiveDetailClick(feed: BaseFocusFeed, v: View) {
        liveCoverListener.onLiveDetailClick(feed,v)
    }
}
