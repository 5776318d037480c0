package com.bralefen.live.guesslike

import android.content.Context
import com.bralefen.env.AppEnvLite

/**
 * Whether the guess-like dialog pops up by itself in a room: once for each channel and user; the
 * marks are kept in the app's preferences.
 */
object LiveGuessLikeShowManager {

    private fun prefs() = AppEnvLite.getContext().getSharedPreferences("live_guess_like_shown", Context.MODE_PRIVATE)

    fun shouldShow(channelName: String?, uid: String?): Boolean = !prefs().getBoolean("$channelName|$uid", false)

    fun markShown(channelName: String?, uid: String?) {
        prefs().edit().putBoolean("$channelName|$uid", true).apply()
    }
}
