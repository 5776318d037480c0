/*
 * Adds room-specific item kinds on top of a linear feed adapter. getDefaultViewType maps each
 * SealedFocusRoomItemFeed subclass to a code from 901 to 905. onCreateDefaultViewHolder turns each
 * code into its holder, and bindDefaultViewHolder binds only when holder and feed types match, so
 * all three methods must agree on the codes. Feeds and codes outside that set fall through to the
 * base adapter. The single listener2 is handed to the live, recommend and voice holders.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.content.Context
import android.view.ViewGroup
import com.bralefen.feeds.LinearFeedAdapter
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.linear.RecommendFollowView
import com.bralefen.main.feed.stagged.component.FeedGridView

class FocusRoomAdapter(
    loadListener: AdapterLoadingView.Listener,
    content: Context,
    private val listener2: Listener?
) : LinearFeedAdapter<SealedFocusRoomItemFeed>(
    loadListener,
    content
) {
    /**
     * Both type checks must pass before binding. A mismatched pair, or a feed the base adapter
     * handles, is left unbound here.
     */
    override fun bindDefaultViewHolder(holder: FeedViewHolder, i: Int) {
        val feed = items[i]
        if(holder is RecommendViewHolder && feed is SealedFocusRoomItemFeed.RecommendFeed){
            holder.bind(feed,holder.adapterPosition)
        }else if(holder is LiveFeedHolder && feed is SealedFocusRoomItemFeed.LiveItemFeed){
            holder.bind(feed)
        }else if(holder is HeadLineHolder && feed is SealedFocusRoomItemFeed.HeadLineItemFeed){
            holder.bind(feed)
        }else if(holder is DividerHolder && feed is SealedFocusRoomItemFeed.DividerItemFeed){
            holder.bindFeed(feed)
        }else if(holder is VoiceAnchorHolder && feed is SealedFocusRoomItemFeed.VoiceItemFeed){
            holder.bind(feed,holder.adapterPosition)
        }
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, i: Int): FeedViewHolder {
        val holder: FeedViewHolder
        when (i) {
            // These codes must match getDefaultViewType. The fragment's span lookup also relies on
            // 901 to mark live items.
            901 -> holder = LiveFeedHolder.create(parent, listener2)
            902 -> holder = RecommendViewHolder.create(parent, listener2)
            903 -> holder = HeadLineHolder.create(parent)
            904 -> holder = DividerHolder.create(parent)
            905 -> holder = VoiceAnchorHolder.create(parent,listener2)
            else -> holder = super.onCreateDefaultViewHolder(parent, i)
        }
        return holder
    }

    override fun getDefaultViewType(feed: SealedFocusRoomItemFeed): Int {
        return if (feed is SealedFocusRoomItemFeed.LiveItemFeed) {
            901
        } else if (feed is SealedFocusRoomItemFeed.RecommendFeed) {
            902
        } else if (feed is SealedFocusRoomItemFeed.HeadLineItemFeed) {
            903
        } else if(feed is SealedFocusRoomItemFeed.DividerItemFeed){
            904
        } else if(feed is SealedFocusRoomItemFeed.VoiceItemFeed){
            905
        } else {
            super.getDefaultViewType(feed)
        }
    }

    /**
     * Voice anchor holders are paused as they leave the window. Other holders only get the base
     * class behaviour.
     */
    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        ((holder as? VoiceAnchorHolder)?.pause())
    }

    /**
     * Combines the three callback interfaces so one object can serve every holder that takes
     * listener2.
     */
    interface Listener : RecommendFollowView.Listener, VoiceAnchorView.Listener,FeedGridView.Listener
}
