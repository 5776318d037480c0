/*
 * Builds the linear replay feed listener from header, cover and footer parameters. Of the cover
 * parameters, only the statistic info reaches ReplayCoverImpl.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.ReplayCoverParams
import com.bralefen.feeds.replay.LinearReplayView
import com.bralefen.main.feed.linear.LinearReplayImpl

fun linearReplayListener(
    params: LinearFeedImplParams<ReplayCoverParams>
): LinearReplayView.Listener {
    val (header, cover, footer) = params
    return LinearReplayImpl(
        headerImpl = createHeaderListener(header),
        replayCoverImpl = ReplayCoverImpl(cover.statisticInfo),
        footerImpl = createFooterListener(footer),
    )
}
