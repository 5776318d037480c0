/*
 * Wraps one LiveFeed as the hot list item drawn by the big grid view.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.LiveFeed

data class HotBigFeedGrid(val liveFeed: LiveFeed) : HotItem()
