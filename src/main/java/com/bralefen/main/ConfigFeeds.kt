package com.bralefen.main

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.detail.DispatchChannelInfo
import com.bralefen.home.classify.configureStaggeredFeed
import com.bralefen.live.WatchesPagerManager
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils

/**
 * What a click in the two-column feeds opens: a feed its live room (or video), a banner or an
 * activity entry its page, a dispatch channel the live room of its first live.
 */
private var configured = false

fun configFeeds() {
    configured = true
    configureStaggeredFeed(0) {
        setOnFeedClick { context, feed, feeds, statistic, _, _ ->
            // the room pages through the category's lives (kept under its name), from the tapped one's place
            val lives = feeds.filterIsInstance<LiveFeed>()
            (feed as? LiveFeed)?.positionInList = lives.indexOf(feed)
            WatchesPagerManager.getInstance().setFeedList(statistic.feedCategory.name, lives)
            ActivityJumpUtils.jumpFocuse(feed, context, statistic.from, statistic.feedCategory.name,
                statistic.positionInPage, statistic.tag)
        }
        setGotoVideo { context, feed, rankName, _, _, from, _ ->
            if (feed is VideoFeed) {
                ActivityJumpUtils.jumpVideo(context, feed)
            } else {
                ActivityJumpUtils.jumpFocuse(feed, context, from, rankName, 0, "")
            }
        }
        setOnBannerClick { info, _, _ ->
            val target = info?.target
            if (!target.isNullOrEmpty()) {
                JumpUtils.H5Inner.create(target).start()
            }
        }
        setOnActivityClick { _, _, target, _, context ->
            if (target.isNotEmpty()) {
                JumpUtils.H5Inner.create(target).start(context)
            }
        }
        setOnClickDispatchChannelFeed { info ->
            val channel = DispatchChannelInfo(info.name, info.title, info.position, from = info.from)
            channel.updateLiveList(info.liveList)
            openDispatchChannel(info.view.context, channel)
        }
    }
}

/** For screens that can be the first one shown (opened from outside): configures once. */
fun initConfigFeeds() {
    if (!configured) {
        configFeeds()
    }
}

/** Opens the live room of the channel's live at its position (the first one when out of range). */
fun openDispatchChannel(context: Context, info: DispatchChannelInfo) {
    val lives: List<LiveFeed> = info.dispatchFeeds
    if (lives.isEmpty()) {
        return
    }
    val live = lives[if (info.position in lives.indices) info.position else 0]
    ActivityJumpUtils.jumpLiveActivity(context, live, info.from, info.name, 0, info.title)
}
