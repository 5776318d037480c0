/*
 * Holds one dispatch feed row by wrapping a grid holder built with long press turned off. On click
 * it passes the feed from the latest bind, with the raw adapter position, to the listener.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.createFeedGridViewHolder

sealed class DispatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    class DispatchFeedViewHolder(view: ConstraintLayout, listener: Listener) :
        DispatchViewHolder(view) {

        /**
         * The click lambda reads feed when the click happens, so it sees the most recently bound
         * item. A click before any bind is dropped.
         */
        private val gridHolder: FeedGridViewHolder = createFeedGridViewHolder(view, false, longPressEnabled = false) {
            setOnClick { view ->
                val feed = this@DispatchFeedViewHolder.feed
                if (feed != null) {
                    // adapterPosition may be NO_POSITION or an endless position. DispatchAdapter
                    // filters it and folds it to a real index.
                    listener.onFeedClick(view, feed, adapterPosition)
                }
            }
        }

        /**
         * Only bind can set this, which keeps the click handler and the grid content in step.
         */
        var feed: DispatchItem.DispatchFeed? = null
            private set

        fun bind(item: DispatchItem.DispatchFeed) {
            this.feed = item
            this.gridHolder.bind(item.feedGridViewModel, false)
        }

        interface Listener {
            fun onFeedClick(v: View, dispatchFeed: DispatchItem.DispatchFeed, position: Int)
        }
    }
}
