/*
 * Names a live-window list to load, with an offset that defaults to null.
 */
package com.bralefen.home.channels.hot

data class LiveWindowFeedParam(
        val listName: String,
        val offset: String? = null
) {}
