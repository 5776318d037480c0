/*
 * Carries the voice callback; the Unit property must still be passed.
 */
package com.bralefen.feeds.mvvm

data class VoiceCoverParams(
    private val unit: Unit,
    val voiceCallback: VoiceCallback
)
