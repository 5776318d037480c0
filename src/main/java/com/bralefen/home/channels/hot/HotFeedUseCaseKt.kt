/*
 * Copies HotFeedParams field by field into the service parameter type, leaving out currentFeeds.
 * It also filters a new page of feeds against the feeds already held, matching them by relateid.
 */
@file:JvmName("HotFeedUseCaseKt")

package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed

fun HotFeedParams.asServiceParams(): HotFeedServiceParams {
    return HotFeedServiceParams(
        num = num,
        name = name,
        offset = offset,
        real_feeds = real_feeds,
        isRefresh = isRefresh
    )
}

// Drops feeds of toadd whose relateid already appears in origin
fun <T : BaseFeed> filterNewFeeds(origin: List<T>, toadd: List<T>): List<T> {
    // An empty origin returns toadd itself, with no filtering.
    if (origin.isNotEmpty()) {
        val mapped = origin.map { feed -> feed.relateid }.toHashSet()
        // Example: origin relateids {a, b} and toadd relateids {b, c} give only the feed with c;
        // duplicates inside toadd are kept.
        return toadd.filter { feed -> !mapped.contains(feed.relateid) }
    } else {
        return toadd
    }
}
