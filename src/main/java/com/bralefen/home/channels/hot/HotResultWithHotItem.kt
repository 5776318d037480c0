/*
 * Pairs a hot feed result with its built list items, copying the paging cursor, more flag, feeds
 * and recommend flag once at construction.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed

/**
 * @property hotResult 直播列表请求结果
 */
data class HotResultWithHotItem(
    private val hotResult: HotFeedResult,
    val hotItems: List<HotItem>
) {
    val hasMore: Boolean = hotResult.more
    val cursor: String? = hotResult.offset
    val feeds: List<BaseFeed> = hotResult.data
    val isFromCache: Boolean = hotResult.isRecommend
}
