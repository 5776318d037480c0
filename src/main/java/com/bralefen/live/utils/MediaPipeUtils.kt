package com.bralefen.live.utils

import android.content.Context
import java.io.File

/*
 * MediaPipe set-up of the anchor's camera effects: the folder its models are unpacked to
 * (mediapipe/ in the app's files), handed to the effect widget as its config once the live
 * screen has set it up.
 */

private var modelDir: String? = null

/** Called by the live screen once its camera widget is in the engine; makes the model folder. */
fun initMediaPipe(context: Context) {
    val dir = File(context.filesDir, "mediapipe")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    modelDir = dir.absolutePath
}

/** The config for the camera effect (model folder), or null before initMediaPipe. */
fun getMediaPipeConfig(): Map<String, String>? = modelDir?.let { mapOf("modelPath" to it) }
