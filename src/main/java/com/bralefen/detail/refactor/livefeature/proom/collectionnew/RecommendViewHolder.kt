/*
 * Row holder for recommended follow feeds, shown in a RecommendProomView; bind passes the feed and
 * the index i on to that view.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup

import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView
import com.bralefen.main.feed.linear.RecommendFollowView

class RecommendViewHolder(private val view: View): FocusRoomViewHolder(view) {

    companion object {

        fun create(parent: ViewGroup, listener: FocusRoomAdapter.Listener?): RecommendViewHolder {
            return RecommendViewHolder(
                RecommendProomView(
                    parent.context
                ).apply {
                    (listener as? RecommendFollowView.Listener)?.let {
                        // The listener is attached only when it also implements
                        // RecommendFollowView.Listener; otherwise the view gets none.
                        setListener(it)
                    }
                }
            )
        }
    }

    /**
     * Nothing is bound if the held view is not a RecommendProomView.
     */
    fun bind(recommendFeed: SealedFocusRoomItemFeed.RecommendFeed, i: Int) {

        (view as? RecommendProomView)?.bind(recommendFeed.recommendFollowFeed, i )
    }
}
