package com.bralefen.nearby.explore

import com.bralefen.bean.feed.LiveFeed

/** The live feeds a nearby explore card shows (a big or small live card: its live); null for other cards. */
fun liveFeedsOf(item: SealedNearbyExploreItem): List<LiveFeed>? = when (item) {
    is SealedNearbyExploreItem.LiveBig -> item.nearbyLive.liveFeed?.let { listOf(it) }
    is SealedNearbyExploreItem.LiveSmall -> item.nearbyLive.liveFeed?.let { listOf(it) }
    else -> null
}
