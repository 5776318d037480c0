package com.bralefen.main.feed.linear.impl

import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.mvvm.VoiceCallback
import com.bralefen.feeds.voice.VoiceCoverView
import com.bralefen.main.feed.linear.openForwardFeedDetail

/**
 * Voice cover listener; playback itself is delegated to the callback.
 */
class VoiceCoverImpl(
    private val voiceCallback: VoiceCallback,
) : VoiceCoverView.VoicePlayViewListener {
    override fun onPlayClicked(focusFeed: BaseFocusFeed, view: View?) {
        voiceCallback.onFocusFeedClick(focusFeed, view)
    }

    override fun onCoverClicked(focusFeed: BaseFocusFeed, v: View) {
        openForwardFeedDetail(focusFeed, v)
    }

    /**
     * Intentionally empty: a tap on the voice feed's pictures needs no action of its own here.
     */
    override fun onFeedClick(voiceActionView: BaseFocusFeed?, view: View?) {
    }
}
