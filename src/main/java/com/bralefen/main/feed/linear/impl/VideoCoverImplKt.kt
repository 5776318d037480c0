/*
 * Builds the linear video feed listener and passes the cover's tag, source type, origin label and
 * three video list providers to VideoCoverImpl.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.VideoCoverParams
import com.bralefen.feeds.video.LinearVideoView
import com.bralefen.main.feed.linear.LinearVideoImpl

fun linearVideoListener(
    param: LinearFeedImplParams<VideoCoverParams>
): LinearVideoView.Listener {
    val (header, cover, footer) = param
    val tag = cover.tag
    // videoFrom becomes the sourceType argument; the positional order below must match
    // VideoCoverImpl's constructor.
    val sourceType = cover.videoFrom
    val from = cover.from
    // These three are functions, not values, so VideoCoverImpl reads the list, offset and has-more
    // state at each tap.
    val videoListProvider = cover.videoList
    val videoOffsetProvider = cover.offset
    val videoHasMoreProvider = cover.hasMore
    return LinearVideoImpl(
        headerImpl = createHeaderListener(header),
        videoCoverImpl = VideoCoverImpl(
            tag,
            sourceType,
            from,
            videoListProvider,
            videoOffsetProvider,
            videoHasMoreProvider
        ),
        footerImpl = createFooterListener(footer),
    )
}
