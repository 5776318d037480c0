package com.bralefen.feeds

import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed

/**
 * Implemented by an activity that hosts a linear feed list (LinearFeedFragment) and acts on its
 * feeds itself: a voice feed's praise, and a voice feed's play button (anchor: the view to show
 * the player at).
 */
interface FeedActivityListener {
    fun onFocusFeed(feed: BaseFocusFeed)

    fun onFocusFeedClick(feed: BaseFocusFeed, anchor: View?)
}
