/*
 * Opens the detail screen of the feed inside a forwarded feed, keyed by the inner feed's type and
 * relateid; any other feed is ignored.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.utils.ActivityJumpUtils

fun openForwardFeedDetail(feed: BaseFocusFeed, v: View) {
    if (feed is ForwardFeed) {
        val realFeed = feed.realFeed;
        ActivityJumpUtils.toDynamicDetailActivity(v.context, realFeed.type, realFeed.relateid, true)
    }
}
