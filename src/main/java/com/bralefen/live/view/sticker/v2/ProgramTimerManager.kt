package com.bralefen.live.view.sticker.v2

import android.os.Handler
import android.os.Looper

/**
 * The timer of the program (a paid act the anchor lists) running on the live: one per app, on the
 * main thread. The watch screen stops it when it leaves a room; nothing in this build starts a
 * program countdown, so stop finds nothing pending.
 */
class ProgramTimerManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    /** Cancels the pending program tick, if any. */
    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        @JvmStatic
        val instance: ProgramTimerManager by lazy { ProgramTimerManager() }
    }
}
