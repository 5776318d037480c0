package com.bralefen.sayhello.send

/** A recorded voice sent with a greeting: the take's file and length, and whether it plays now. */
data class SayHelloVoice(val voiceInfo: VoiceInfo, var isPlaying: Boolean = false) : SayHelloExtra() {

    /** The take: its file and its length in seconds. */
    class VoiceInfo(val path: String, val duration: Int)
}
