/*
 * Row holder for live feeds, backed by a FeedGridView. The view gets the adapter listener and
 * focus room mode once at creation, so bind only has to pass the feed.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup

import com.bralefen.main.feed.stagged.component.FeedGridView

class LiveFeedHolder(private val view: View): FocusRoomViewHolder(view) {


    companion object {

        fun create(parent: ViewGroup, listener: FocusRoomAdapter.Listener?): LiveFeedHolder {
            return LiveFeedHolder(FeedGridView(parent.context).apply {
                setFeedListener(listener)
                setFocusRoomMode(true)
            })
        }
    }

    fun bind(liveFeedItem: SealedFocusRoomItemFeed.LiveItemFeed) {
        // Nothing is bound if the view is not a FeedGridView.
        val feed = liveFeedItem.liveFeed
        (view as? FeedGridView)?.bindFeed(
            feed,
        )
    }
}
