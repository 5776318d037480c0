package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import com.bralefen.bean.DividerFeed
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.feeds.IGetFeed
import com.bralefen.feeds.LinearFeed

/**
 * One row of the followed party rooms' list: a room's live (a grid cell), the recommended rooms,
 * a headline, a divider title, the voice anchors, or any other feed as a plain linear item. Only
 * the plain item carries a linear feed; the others take their own view types (FocusRoomAdapter).
 */
sealed class SealedFocusRoomItemFeed : IGetFeed {
    override val linearFeed: LinearFeed?
        get() = null

    class LiveItemFeed(private val feed: LiveFeed) : SealedFocusRoomItemFeed() {
        val liveFeed: LiveFeed
            @JvmName("liveFeedOf") get() = feed

        fun getLiveFeed(): LiveFeed = feed
    }

    class RecommendFeed(val recommendFollowFeed: RecommendFollowFeed) : SealedFocusRoomItemFeed()

    class HeadLineItemFeed(val headLine: HeadLineFeed) : SealedFocusRoomItemFeed()

    class DividerItemFeed(private val divider: DividerFeed) : SealedFocusRoomItemFeed() {
        /** The divider feed, whose title the divider row shows. */
        fun getTitle(): DividerFeed = divider
    }

    class VoiceItemFeed(val voiceFeed: VoiceAnchorFeed) : SealedFocusRoomItemFeed()

    class CommonLinearFeedItem(private val feed: LinearFeed) : SealedFocusRoomItemFeed() {
        override val linearFeed: LinearFeed?
            get() = feed
    }
}
