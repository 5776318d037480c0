package com.bralefen.feeds.mvvm

import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed

/** A voice feed's play button was tapped (anchor: the footer view the player shows at). */
interface VoiceCallback {
    fun onFocusFeedClick(feed: BaseFocusFeed, anchor: View?)
}
