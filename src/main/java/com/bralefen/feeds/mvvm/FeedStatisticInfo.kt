/*
 * Statistics context for a feed; a tagPosition of -1 and a null subTag are the defaults.
 */
package com.bralefen.feeds.mvvm

data class FeedStatisticInfo constructor(
    val tag: String = "",
    val from: String = "",
    val tagPosition: Int = -1,
    val subTag: String? = null
) {
    fun getTagName(): String {
        return tag
    }
}
