/*
 * Builds the linear voice feed listener. The cover parameters supply only the voice callback, and
 * VoiceCoverImpl forwards play taps to it.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.VoiceCoverParams
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.main.feed.linear.LinearVoiceImpl

fun linearVoiceListener(
    param: LinearFeedImplParams<VoiceCoverParams>
): LinearVoiceView.Listener {
    val (header, cover, footer) = param
    val callback = cover.voiceCallback
    return LinearVoiceImpl(
        headerImpl = createHeaderListener(header),
        voiceCoverImpl = VoiceCoverImpl(callback),
        footerImpl = createFooterListener(footer),
    )
}
