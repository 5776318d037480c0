/*
 * Groups a live window's feeds with their parameters, more flag and window.
 */
package com.bralefen.home.channels.hot.livewindow

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.LiveWindowFeedParam

data class LiveWindowFeedWrapper(
        private val windowFeed: LiveFeed,
        val feeds: List<LiveFeed>,
        val params: LiveWindowFeedParam,
        val more: Boolean,
        val liveWindow: LiveWindow) {
    /**
     * Read at construction, so an empty feeds list throws here.
     */
    val firstFeed = feeds[0]
}
