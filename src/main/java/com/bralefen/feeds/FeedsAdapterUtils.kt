/*
 * Turns feed records into RecyclerView rows for linear feed lists. getViewType maps a feed to a
 * view-type code, and createItemView or createViewHolder builds the matching row and attaches
 * whichever listener the wrapper holds. bindFocusFeed then fills a built row with a feed. Codes
 * from getViewType must have a case in createItemView to get a view: the fallback code 7 has none,
 * so createViewHolder returns null for it.
 */
package com.bralefen.feeds

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.ReplayCollectionInfo
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.feeds.image.LinearImageView
import com.bralefen.feeds.live.LinearLiveView
import com.bralefen.feeds.origindelete.LinearOriginDeleteView
import com.bralefen.feeds.replay.LinearReplayView
import com.bralefen.feeds.replaycollection.LinearReplayCollectionView
import com.bralefen.feeds.text.LinearTextView
import com.bralefen.feeds.video.LinearVideoView
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.feeds.web.LinearWebDynamicView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.LivingLog

object FeedsAdapterUtils {
    // Maps a feed's type to the view type that createItemView builds a view for.
    @JvmStatic
    fun getViewType(feed: BaseFeed): Int {
        // Example: a type-2 feed whose replay is still preparing gets 6, which createItemView
        // builds as the same origin-deleted view as 5; otherwise it gets 1, the replay view.
        return when (feed.type) {
            1 -> 0
            2 -> {
                // The cast assumes every type-2 feed is a ReplayFeed; any other class throws
                // ClassCastException here.
                if ((feed as ReplayFeed).isReplayPreparing) {
                    6
                } else {
                    1
                }
            }
            3 -> 2
            4 -> 3
            5 -> {
                // A forward whose origin still exists takes the view type of its origin feed,
                // recursing once per level of forwarding; one without an origin shows as deleted.
                val forwardFeed = feed as ForwardFeed
                if (forwardFeed.isOriginDeleted || forwardFeed.origin == null) {
                    5
                } else {
                    // Example: a forward whose origin is a forward of a type-3 feed resolves
                    // through two calls to 2, the image view.
                    getViewType(forwardFeed.origin)
                }
            }
            // Code 10 is the replay-collection view, which bindFocusFeed fills through its own
            // branch rather than the focus-feed one.
            8 -> 10
            20 -> 16
            25 -> 17
            16 -> 13
            17 -> 15
            else -> 7
        }
    }


    /**
     * Fills the holder's row view with a feed and reports whether it could; false means no branch
     * matched and the row was left unbound. A focus feed goes to any row implementing
     * FocusFeedUpdateInterface, together with state, show config and position. A type-8
     * ReplayCollectionInfo binds only into a LinearReplayCollectionView and takes no state.
     */
    @JvmStatic
    fun bindFocusFeed(
            baseFeed: BaseFeed,
            holder: FeedViewHolder,
            position: Int,
            state: LinearFeedState?,
            showConfig: LinearShowConfig?
    ): Boolean {
        val itemView = holder.itemView
        return when {
            // The focus-feed branch is tried first, so the collection branch is reached only if
            // the feed is not a BaseFocusFeed or the view lacks the interface.
            itemView is FocusFeedUpdateInterface && baseFeed is BaseFocusFeed -> {
                itemView.bind(baseFeed, state, showConfig, position)
                true
            }
            baseFeed.type == 8 && itemView is LinearReplayCollectionView && baseFeed is ReplayCollectionInfo -> {
                itemView.bind(baseFeed)
                true
            }
            else -> false
        }
    }

    /**
     * Builds a new row view for a view-type code. The matching listener is attached only when the
     * wrapper is non-null and holds that listener; otherwise the view has none. Unknown codes
     * return null.
     */
    @JvmStatic
    fun createItemView(context: Context, parent: ViewGroup, viewType: Int, listeners: LinearFeedListenerWrapper?): View? {
        return when (viewType) {
            0 -> LinearLiveView(context).apply {
                listeners?.liveListener?.let { setLiveListener(it) }
            }
            1 -> LinearReplayView(context).apply {
                listeners?.replayListener?.let { setListener(it) }
            }
            2 -> LinearImageView(context).apply {
                listeners?.imageListener?.let { setListener(it) }
            }
            3 -> LinearVideoView(context).apply {
                listeners?.videoListener?.let { videoListener = it }
            }
            // Codes 5 and 6 share one view, used for forwards without an origin and for replays
            // still preparing.
            5,
            6 -> LinearOriginDeleteView(context).apply {
                listeners?.originDeleteListener?.let { setListener(it) }
            }
            10 -> LinearReplayCollectionView(context).apply {
                listeners?.replayCollectionListener?.let { setListener(it) }
            }
            15 -> LinearTextView(context).apply {
                listeners?.textListener?.let { setTextFeedListener(it) }
            }
            17 -> LinearVoiceView(context).apply {
                listeners?.voiceListener?.let { setListener(it) }
            }
            13 -> LinearVoteView(context).apply {
                listeners?.voteListener?.let { setListener(it) }
            }
            16 -> LinearWebDynamicView(context).apply {
                listeners?.webDynamicListener?.let { setListener(it) }
            }
            else -> null
        }
    }

    /**
     * Returns null when createItemView has no view for the code, so callers must handle a missing
     * holder.
     */
    fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int, listeners: LinearFeedListenerWrapper?): LinearFeedsViewHolder? {
        val itemView = createItemView(context, parent, viewType, listeners)
        if (itemView != null) {
            return LinearFeedsViewHolder(itemView)
        }
        return null
    }
    /**
     * Row holder that can also start the follow Lottie animation inside its view.
     */
    class LinearFeedsViewHolder(private val view:View): FeedViewHolder(view){
        fun playFollowAnim(){
            // The as? cast yields null when the row has no follow_anim_view or it is not a
            // LottieAnimationView, and then nothing is played or logged.
            val animView = view.findViewById<View>(R.id.follow_anim_view) as? LottieAnimationView
            if (animView != null) {
                LivingLog.logInfo("LinearFeedsViewHolder", "playFollowAnim() called")
                // Playback starts after a 100 ms delay posted through ThreadUtils, not during this
                // call.
                ThreadUtils.postDelayed(Runnable { animView.playAnimation() }, 100)
            }
        }
    }
}
