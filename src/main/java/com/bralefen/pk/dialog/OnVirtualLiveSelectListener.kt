package com.bralefen.pk.dialog

/**
 * Told which way the user goes live in a link: 0 video, 1 audio, 2 avatar (ar).
 */
interface OnVirtualLiveSelectListener {
    /** The avatar shown for the ar choice, when one is chosen. */
    fun getCurrentImageName(): String?

    fun onSelected(which: Int)
}
