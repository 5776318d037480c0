package com.bralefen.main

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.firstcharge.dialog.UrgentActivityManager
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotInterface
import com.bralefen.home.channels.hot.HotLiveStatistic
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.LiveWindowFeedParam
import com.bralefen.home.channels.hot.PushUrgentBean
import com.bralefen.home.channels.hot.UrgentActivityReceiveListener
import com.bralefen.live.WatchesPagerManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.user.UserUtilsLite

/**
 * The app's side of the hot channel (InjectHelper.hotInterface, set by MainActivity): user and
 * child-mode state, the urgent-activity pendant, and opening live rooms.
 */
object HotInterfaceImpl : HotInterface {

    override fun isChildMode(): Boolean = PreferenceManagerLite.isChildMode()

    override fun isLogin(): Boolean = UserUtilsLite.isLogin()

    override fun getDisplayId(): String? = UserUtilsLite.getDisplayUid()

    override fun getUserId(): String? = UserUtilsLite.getUserId()

    /** The page receives the pendant; a stored one is handed to it at once. */
    override fun addListener(listener: UrgentActivityReceiveListener) {
        UrgentActivityManager.getInstance().setReceiveListener(listener)
        UrgentActivityManager.getInstance().refresh(false)
    }

    /** When the page comes back, the stored pendant is handed to it again. */
    override fun setPaused(paused: Boolean) {
        if (!paused) {
            UrgentActivityManager.getInstance().refresh(false)
        }
    }

    /** A clicked pendant is used up. */
    override fun onPendantClick(pushUrgentBean: PushUrgentBean) {
        UrgentActivityManager.getInstance().clearPendant(pushUrgentBean.selfId)
    }

    /** The room pages through the channel's lives (kept under its tag), from the tapped one's place. */
    override fun openLiveRoom(context: Context, statistic: HotLiveStatistic, feed: LiveFeed, feeds: List<LiveFeed>, hasMore: Boolean, params: HotFeedParams) {
        feed.positionInList = feeds.indexOf(feed)
        WatchesPagerManager.getInstance().setFeedList(statistic.tag, feeds)
        KotlinHelper.jumpLive(context, feed, statistic.from, statistic.tag, -1, null)
    }

    override fun openLiveFeeds(context: Context, firstFeed: LiveFeed, feeds: List<LiveFeed>, params: LiveWindowFeedParam, hasMore: Boolean, liveWindow: LiveWindow) {
        firstFeed.positionInList = feeds.indexOf(firstFeed)
        WatchesPagerManager.getInstance().setFeedList(liveWindow.title, feeds)
        KotlinHelper.jumpLive(context, firstFeed, params.listName, liveWindow.title, -1, null)
    }

    override fun shouldClearLiveWindow(): Boolean = false
}
