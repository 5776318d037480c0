package com.bralefen.feeds.mvvm

import com.bralefen.bean.feed.BaseFeed

/**
 *
 * @param getOffset 用于拉取下页数据
 * @param hasMore 是否还有下页
 */
data class VideoCoverParams(
    val tag: String,
    val videoFrom: Int,
    val from: String,
    val getVideoList: () -> List<BaseFeed>,
    val getOffset: () -> String,
    val hasMore: () -> Boolean
)
