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
        voiceCallback.onVoicePlayClick(focusFeed, view)
    }

    override fun onCoverClicked(focusFeed: BaseFocusFeed, v: View) {
        openForwardFeedDetail(focusFeed, v)
    }

    /**
     * Intentionally empty: idle voice state needs no action here.
     */
    override fun onVoiceIdle(voiceActionView: BaseFocusFeed?, view: View?) {
    }
}
