/*
 * Pairs a live-window feed request with its starting has-more flag.
 */
package com.bralefen.detail

import com.bralefen.home.channels.hot.LiveWindowFeedParam

data class LiveWindowParams(
    val params: LiveWindowFeedParam,
    val more: Boolean
) : WatchesListLoadMoreParams(more)
