/*
 * Carries the paging inputs for a hot-channel request; hasOffset is true only for a non-null,
 * non-blank offset, which marks a follow-up page.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed

// 首页 热门

data class HotFeedParams(
    val name: String,
    val offset: String? = null,
    val real_feeds: Int = 0,
    val currentFeeds: List<BaseFeed> = emptyList(),
    val num: Int = 40,
    val isRefresh: Boolean = false
) {
    fun hasOffset(): Boolean {
        return offset != null && !offset.isBlank()
    }
}
