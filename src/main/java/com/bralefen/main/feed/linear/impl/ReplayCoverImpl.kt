/*
 * Handles taps on a replay feed's cover. Item taps open the forwarded feed detail, and cover taps
 * call jumpFocus with the statistic info. Video taps log an event and open the moment video
 * detail. Moment taps log an event, then send the user to login or start MomentActivity. The
 * statistic info given at construction is read only in onCoverClick.
 */
package com.bralefen.main.feed.linear.impl

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.feeds.mvvm.FeedStatisticInfo
import com.bralefen.feeds.replay.ReplayCoverView
import com.bralefen.main.feed.linear.openForwardFeedDetail
import com.bralefen.moment.MomentActivity
import com.bralefen.profile.me.jumpFocus
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.video.utils.VideoUtil

class ReplayCoverImpl(private val feedStatisticInfo: FeedStatisticInfo) : ReplayCoverView.Listener {
    override fun onItemClick(feed: BaseFocusFeed?, view: View?) {
        // A null feed or view turns the tap into a no-op, as in the other handlers here.
        feed ?: return
        view ?: return
        openForwardFeedDetail(feed, view)
    }

    override fun onVideoPlay(view: View?, feed: BaseFeed?, action: String?) {
        feed ?: return
        view ?: return
        val context = view.context
        // The play event is logged before the detail screen opens, with "feed_list" as the source
        // label.
        EventAgentWrapper.onEvent(context, "moments_video_play_success")
        VideoUtil.openMomentVideoDetail(context, "feed_list", feed.relateid, action, null, null)
    }

    override fun onMomentClick(view: View?, feed: BaseFeed?) {
        view ?: return
        val context = view.context
        EventAgentWrapper.onEvent(context, "click_moments_highlights")
        // With no token the user goes to login instead; the context is cast to Activity here.
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context as Activity)
        } else {
            val intent = Intent(context, MomentActivity::class.java)
            // forwarded feeds open the moment of the original feed
            if (feed!!.type == 5) {
                intent.putExtra("relateid", (feed as ForwardFeed).origin.relateid)
            } else {
                intent.putExtra("relateid", feed.relateid)
            }
            context.startActivity(intent)
        }
    }

    override fun onCoverClick(feed: BaseFocusFeed?, view: View?) {
        feed ?: return
        view ?: return
        // Destructuring takes the first four components of FeedStatisticInfo by position, and they
        // map onto jumpFocus's named arguments.
        val (tag, from, tagPosition, subTag) = feedStatisticInfo
        // The jump starts from the focus feed's realFeed, not from the wrapper.
        feed.realFeed.jumpFocus(
            context = view.context,
            from = from,
            tag = tag,
            position = tagPosition,
            subPosition = subTag,
        )
    }
}
