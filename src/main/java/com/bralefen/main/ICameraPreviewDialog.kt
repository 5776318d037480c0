package com.bralefen.main

/** A camera preview dialog as its host drives it: the user's choice goes to the callback, and the host's pause and resume reach its camera. */
interface ICameraPreviewDialog {
    fun setCallback(c: CameraPreviewCallback?)

    fun onPause()

    fun onResume()
}
