/*
 * Listener for linear voice feed rows. Feed, play and cover taps go to the voice play listener,
 * and header and footer taps go to the inherited delegates.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.voice.VoiceCoverView

class LinearVoiceImpl(
    headerImpl: LinearHeaderView.Listener,
    voiceCoverImpl: VoiceCoverView.VoicePlayViewListener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), VoiceCoverView.VoicePlayViewListener, LinearVoiceView.Listener {
    private val voiceCoverListener = voiceCoverImpl
    override fun onFeedClick(feed: BaseFocusFeed, v: View) {
        voiceCoverListener.onFeedClick(feed, v)
    }

    /**
     * Unlike the other callbacks, the view may be null here, and it is passed on without a check.
     */
    override fun onPlayClicked(feed: BaseFocusFeed, v:View?) {
        voiceCoverListener.onPlayClicked(feed, v)
    }

    /**
     * Separate from onFeedClick; both are forwarded to the same delegate.
     */
    override fun onCoverClicked(focusFeed: BaseFocusFeed, view: View) {
        voiceCoverListener.onCoverClicked(focusFeed, view)
    }
}
