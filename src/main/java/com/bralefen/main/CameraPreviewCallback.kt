package com.bralefen.main

/** What the user chose in a camera preview dialog before linking with the room. */
interface CameraPreviewCallback {
    /** Link in the mode the dialog shows ("audio", "video", "ar"). */
    fun onStartLink(mode: String)

    fun onAudioLink()

    fun onVideoLink()

    fun onArLink()
}
