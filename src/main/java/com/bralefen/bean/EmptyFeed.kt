/*
 * Feed item with display text whose constructor fixes its type at -5.
 */
package com.bralefen.bean

import com.bralefen.bean.feed.BaseFeed

/**
 * 空页面
 */
class EmptyFeed : BaseFeed() {
    var emptyText: String? = ""

    init {
        type = -5
    }
}
