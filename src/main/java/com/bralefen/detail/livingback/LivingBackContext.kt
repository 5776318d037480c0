package com.bralefen.detail.livingback

/**
 * The live a viewer came from, offered as a way back; showTime is set when it is first shown.
 */
class LivingBackContext(val title: String) {
    var showTime = 0L

    fun isShown(): Boolean = showTime > 0
}
