package com.bralefen.feeds.mvvm

import com.bralefen.bean.feed.LiveFeed

/**
 * @param statisticInfo 点击统计信息
 */
data class LiveCoverParams(
    val statisticInfo: FeedStatisticInfo,
    val pageLive: (() -> List<LiveFeed>)?
)
