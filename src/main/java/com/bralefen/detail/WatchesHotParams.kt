package com.bralefen.detail

import com.bralefen.home.channels.hot.HotFeedParams

/**
 * Carries hot feed parameters and the more flag for the base.
 */
data class WatchesHotParams(
    val hotFeedParams: HotFeedParams,
    val more: Boolean,
) : WatchesListLoadMoreParams(more)
