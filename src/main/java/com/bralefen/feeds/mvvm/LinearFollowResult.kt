package com.bralefen.feeds.mvvm

import com.bralefen.bean.feed.BaseFocusFeed

/**
 * 关注成功后返回的结果
 */
data class LinearFollowResult(
    val feed: BaseFocusFeed
)
