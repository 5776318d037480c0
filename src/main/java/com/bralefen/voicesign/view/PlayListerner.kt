package com.bralefen.voicesign.view

/**
 * Told by VoiceSignAudioPlayer while it plays: the whole seconds left (once a second) and the
 * position in ms within the duration in ms (on every tick).
 */
interface PlayListerner {

    fun onCountdown(seconds: Int)

    fun onProgress(duration: Int, position: Int)
}
