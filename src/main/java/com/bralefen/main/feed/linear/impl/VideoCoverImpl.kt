/*
 * Handles taps on a video feed's cover: a feed tap opens the forwarded feed detail, and a video
 * tap opens the tag video detail. The list, offset and has-more values come from lambdas, so each
 * tap reads their current values.
 */
package com.bralefen.main.feed.linear.impl

import android.view.View
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.video.VideoCoverView
import com.bralefen.main.feed.linear.openForwardFeedDetail
import com.bralefen.video.utils.VideoUtil

class VideoCoverImpl(
    private val tag: String,
    private val sourceType: Int,
    private val from: String,
    private val getVideoList: () -> List<BaseFeed>,
    private val getOffset: () -> String?,
    private val hasMore: () -> Boolean,
) : VideoCoverView.Listener {
    override fun onFeedClick(feed: BaseFocusFeed?, view: View?) {
        view ?: return
        feed ?: return
        openForwardFeedDetail(feed, view)
    }

    override fun onVideoClick(feed: BaseFocusFeed?, view: View?, position: Int) {
        view ?: return
        feed ?: return
        val videoList = getVideoList.invoke()
        // indexOf gives -1 when the feed isn't in the current list, and that value is passed on
        // unchanged as the open position.
        val openPos = videoList.indexOf(feed)
        VideoUtil.openTagVideoDetail(
            view.context,
            feed,
            tag,
            sourceType,
            openPos,
            getOffset.invoke(),
            videoList,
            hasMore.invoke(),
            from
        )
    }
}
