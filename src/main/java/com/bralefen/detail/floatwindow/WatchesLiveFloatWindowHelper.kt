package com.bralefen.detail.floatwindow

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager

/**
 * The small floating window that keeps a live room playing after the user leaves the watch
 * screen. It sits in the system window layer, so it needs the overlay permission. A video page
 * that plays its own sound hides the window while it is in front and brings it back when it
 * closes.
 */
class WatchesLiveFloatWindowHelper private constructor() {

    companion object {
        @JvmField
        val INSTANCE = WatchesLiveFloatWindowHelper()

        fun isFloatWindowShowing(): Boolean = INSTANCE.isFloatWindowShowing()

        /** Whether a window exists, shown or hidden by a video page. */
        fun isFloatWindowExist(): Boolean = INSTANCE.floatView != null

        fun hasFloatPermission(context: Context): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
    }

    private var floatView: View? = null
    private var windowManager: WindowManager? = null
    private var hiddenByVideo = false

    fun isFloatWindowShowing(): Boolean = isShowing()

    fun isShowing(): Boolean = floatView != null && !hiddenByVideo

    /** Removes the window; the room it played is closed with it. */
    fun dismiss() {
        val view = floatView ?: return
        try {
            windowManager?.removeView(view)
        } catch (e: IllegalArgumentException) {
            // the view was not attached any more
        }
        floatView = null
        windowManager = null
        hiddenByVideo = false
    }

    /** A video page came to the front: the live window hides so the two do not play together. */
    fun onVideoPageResume() {
        val view = floatView ?: return
        hiddenByVideo = true
        view.visibility = View.GONE
    }

    fun onVideoPageDestroy() {
        val view = floatView ?: return
        if (hiddenByVideo) {
            hiddenByVideo = false
            view.visibility = View.VISIBLE
        }
    }
}
