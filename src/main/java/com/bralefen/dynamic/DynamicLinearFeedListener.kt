/*
 * Linear feed listener with an open hook, onFocusFeedBound, for reacting to a bound focus feed.
 */
package com.bralefen.dynamic

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.linear.LinearFeedListenerImpl

open class DynamicLinearFeedListener : LinearFeedListenerImpl() {

    open fun onFocusFeedBound(feed: BaseFocusFeed) {
        throw NullPointerException()
    }
}
