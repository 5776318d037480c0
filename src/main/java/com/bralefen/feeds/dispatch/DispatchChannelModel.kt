/*
 * Holds a channel's title, subtitle and feeds, which getFeedItems returns unchanged.
 */
package com.bralefen.feeds.dispatch

import com.bralefen.feeds.dispatch.recyclers.DispatchItem

data class DispatchChannelModel(
    val title: String,
    val subTitle: String,
    val feeds: List<DispatchItem>
) {
    fun getFeedItems(): List<DispatchItem> {
        return feeds
    }
}
