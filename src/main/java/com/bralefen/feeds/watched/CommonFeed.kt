/*
 * Wraps a focus feed and its show configuration as a watched-feed list item, building its
 * LinearFeed once.
 */
package com.bralefen.feeds.watched

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeed
import com.bralefen.feeds.LinearShowConfig

data class CommonFeed(val focusFeed : BaseFocusFeed, val showConfig: LinearShowConfig) : WatchedFeedItem(null) {
    override val linearFeed: LinearFeed? = LinearFeed(focusFeed, null, showConfig)
}
