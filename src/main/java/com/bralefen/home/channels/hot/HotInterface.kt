package com.bralefen.home.channels.hot

import android.content.Context
import com.bralefen.bean.feed.LiveFeed


/**
 * What the hot channel needs from the app (set on InjectHelper.hotInterface before a HotFragment
 * is created): the user and child-mode state, urgent-activity pendants, and opening live rooms.
 */
interface HotInterface : ChildModelService, UserService {
    /** Registers the page for urgent-activity pendants. */
    fun addListener(listener: UrgentActivityReceiveListener)

    fun setPaused(paused: Boolean)

    fun onPendantClick(pushUrgentBean: PushUrgentBean)

    fun openLiveRoom(context: Context, statistic: HotLiveStatistic, feed: LiveFeed, feeds: List<LiveFeed>, hasMore: Boolean, params: HotFeedParams)

    /** Opens the live room of the small live window at the top of the hot channel. */
    fun openLiveFeeds(context: Context, firstFeed: LiveFeed, feeds: List<LiveFeed>, params: LiveWindowFeedParam, hasMore: Boolean, liveWindow: LiveWindow)

    fun shouldClearLiveWindow(): Boolean
}
