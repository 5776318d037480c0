/*
 * Builds click listeners for live feed items. liveCoverListener wraps the cover's statistic info
 * and page live provider in a LiveCoverImpl, and linearLiveListener joins header, cover and footer
 * listeners.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.live.LinearLiveView
import com.bralefen.feeds.live.LiveCoverView
import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.LiveCoverParams
import com.bralefen.main.feed.linear.LinearLiveImpl

fun liveCoverListener(
    params: LiveCoverParams
): LiveCoverView.Listener {
    return LiveCoverImpl(
        feedStatisticInfo = params.statisticInfo,
        listProvider = params.pageLive,
    )
}

fun linearLiveListener(
    params: LinearFeedImplParams<LiveCoverParams>
): LinearLiveView.Listener {
    // Destructuring is positional, so header, cover and footer come from the first three
    // components.
    val (header, cover, footer) = params
    return LinearLiveImpl(
        headerImpl = createHeaderListener(header),
        liveCoverImpl = liveCoverListener(cover),
        footerImpl = createFooterListener(footer),
    )
}
