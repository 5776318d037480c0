/*
 * Holds one page of hot feeds with its paging state, plus whether the server marked it as
 * recommended.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.ListWrapper
import com.bralefen.bean.feed.BaseFeed

data class HotFeedResult(val more: Boolean, val offset: String?, val data: List<BaseFeed>, val isRecommend: Boolean) :
    ListWrapper<BaseFeed>(more, offset, data)
