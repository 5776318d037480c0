/*
 * Holds no data; JvmOverloads also gives Java a no-argument constructor.
 */
package com.bralefen.feeds.mvvm

data class TextCoverParams @JvmOverloads constructor(
    private val unit: Unit = Unit
)
