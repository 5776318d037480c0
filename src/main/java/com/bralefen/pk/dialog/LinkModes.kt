package com.bralefen.pk.dialog

import android.content.Context
import com.ixvavan.kuaiya.R

/** The link modes in their index order: video 0, audio 1, ar 2. */
internal object LinkModes {
    val MODES = listOf("video", "audio", "ar")

    fun index(mode: String?): Int = MODES.indexOf(mode)

    fun label(context: Context, mode: String): String = when (mode) {
        "video" -> context.getString(R.string.link_mode_video_watch)
        "audio" -> context.getString(R.string.link_mode_audio_watch)
        else -> context.getString(R.string.link_mode_ar_watch)
    }

    /** The modes of the list that are known and not disabled; all known modes for a null list. */
    fun offered(modeList: List<String>?, disabled: List<String>?): List<String> =
            (modeList ?: MODES).filter { it in MODES && disabled?.contains(it) != true }
}
