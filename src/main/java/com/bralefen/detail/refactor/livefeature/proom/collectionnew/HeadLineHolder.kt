/*
 * Row holder that shows headline data in a HeadLineView created with the parent's context.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup

import com.bralefen.main.headline.HeadLineView

class HeadLineHolder(private val view: View) : FocusRoomViewHolder(view){


    companion object {

        fun create(parent: ViewGroup): HeadLineHolder {
            return HeadLineHolder(HeadLineView(parent.context))
        }
    }

    fun bind(headLineFeed: SealedFocusRoomItemFeed.HeadLineItemFeed) {
        // An item with null data returns early, so the view keeps what it last showed.
        val data = headLineFeed.headLine.data ?: return
        (view as? HeadLineView)?.setHeadLines(data)
    }
}
