/*
 * Shows a popup tip below an anchor view and stores a flag in preferences so the tip appears only
 * once. The popup closes when tapped, when the user touches outside it, or after five seconds.
 */
package com.bralefen.home

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bralefen.manager.PreferenceManagerLite

/** A one-time tip pointing at the watch history entry of the home tab; shown once per install. */
class WatchHistoryTip(private val context: Context) {

    companion object {
        private const val KEY_SHOWN = "home_watch_history_tip_shown"
        private const val SHOW_MILLIS = 5000L

        @JvmStatic
        fun isShown(): Boolean = PreferenceManagerLite.getBoolean(KEY_SHOWN, false)
    }

    fun show(anchor: View?) {
        // When the anchor is missing the flag stays unset, so the tip can still appear later.
        if (anchor == null || isShown()) {
            return
        }
        val content = LayoutInflater.from(context).inflate(R.layout.home_watch_history_tip_start, null)
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        content.setOnClickListener { popup.dismiss() }
        popup.showAsDropDown(anchor, 0, 0, Gravity.END)
        // The flag is set as soon as the popup appears, so the tip counts as shown even if it
        // closes at once.
        PreferenceManagerLite.putBoolean(KEY_SHOWN, true)
        anchor.postDelayed({ if (popup.isShowing) popup.dismiss() }, SHOW_MILLIS)
    }
}
