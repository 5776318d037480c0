package com.bralefen.staggeredfeed

import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.FeedsSetting

/**
 * A page request of a staggered feed: the live request, the items already shown (so a next page
 * leaves out what is on screen) and the feed setting of the first page.
 */
data class GetStaggeredLivesUseCaseParams(
    val getLiveParams: GetLiveParams,
    val currentItems: List<StaggeredFeedItem>,
    val feedsSetting: FeedsSetting? = null
)
