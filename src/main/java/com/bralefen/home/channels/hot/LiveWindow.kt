/*
 * Holds a live window's text fields and an optional LiveFeed, which takes on this window's
 * callback when it is assigned.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.LiveFeed

data class LiveWindow(
        val id: String,
        val usign: String,
        val sn: String,
        val listName: String,
        val liveId: String,
        val loading: String,
        val banner: String,
        val title: String,
        val callback: String
) {
    var liveFeed: LiveFeed? = null
        set(value) {
            // A null assignment only clears the field.
            if(value != null) {value.callback = this.callback}
            field = value
        }
}
