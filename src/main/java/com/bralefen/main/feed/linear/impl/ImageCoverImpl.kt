package com.bralefen.main.feed.linear.impl

import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.image.ImageCoverView
import com.bralefen.main.feed.linear.openForwardFeedDetail

/** Image cover listener: a tap on a forwarded feed's picture panel opens the forwarded feed. */
class ImageCoverImpl : ImageCoverView.Listener {
    override fun onFeedClick(feed: BaseFocusFeed?, view: View?) {
        feed ?: return
        view ?: return
        openForwardFeedDetail(feed, view)
    }
}
