package com.bralefen.feeds.mvvm

import com.bralefen.bean.feed.LiveFeed

/**
 * @param fsi 点击统计信息
 */
data class LiveCoverParams(
    val fsi: FeedStatisticInfo,
    val getPageLive: (() -> List<LiveFeed>)?
)
