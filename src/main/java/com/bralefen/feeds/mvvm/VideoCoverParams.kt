package com.bralefen.feeds.mvvm

import com.bralefen.bean.feed.BaseFeed

/**
 *
 * @param offset 用于拉取下页数据
 * @param hasMore 是否还有下页
 */
data class VideoCoverParams(
    val tag: String,
    val videoFrom: Int,
    val from: String,
    val videoList: () -> List<BaseFeed>,
    val offset: () -> String?,
    val hasMore: () -> Boolean
)
