/*
 * Listener for linear video feed rows. Video and feed taps from the cover go to the video cover
 * listener, and everything else goes to the inherited header and footer delegates.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.video.LinearVideoView
import com.bralefen.feeds.video.VideoCoverView

class LinearVideoImpl(
    headerImpl: LinearHeaderView.Listener,
    footerImpl: LinearFooterView.Listener,
    videoCoverImpl: VideoCoverView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), VideoCoverView.Listener, LinearVideoView.Listener {

    private val videoCoverListener = videoCoverImpl

    /**
     * The row position is passed on unchanged; this class keeps no position of its own.
     */
    override fun onVideoClick(feed: BaseFocusFeed, v: View, position: Int) {
        videoCoverListener.onVideoClick(feed,v,position)
    }

    /**
     * Feed taps share the video cover delegate with video taps, but only onVideoClick carries a
     * row position.
     */
    override fun onFeedClick(feed: BaseFocusFeed, v: View) {
        videoCoverListener.onFeedClick(feed,v)
    }
}
