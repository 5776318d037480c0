package com.bralefen.feeds

import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed

/**
 * Implemented by an activity that hosts a list of feeds (LinearFeedFragment, the search results)
 * and acts on its feeds itself: a voice feed liked, and a feed's action (a voice feed's play
 * button; anchor: the view to show the player at).
 */
interface FeedActivityListener {
    fun onFeedLiked(feed: BaseFocusFeed)

    fun onFeedAction(feed: BaseFocusFeed, anchor: View?)
}
