/*
 * Backs an endless carousel of dispatch feed rows: with more than one item it reports
 * Int.MAX_VALUE rows and folds every position back to a real index with a modulo. setItems
 * replaces the list and rebinds everything. Each created holder gets the shared feedListener,
 * which turns the holder's raw click position into a real index before calling the outer Listener.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.R

class DispatchAdapter(val listener: Listener) :
    RecyclerView.Adapter<DispatchViewHolder>() {

    private var items = emptyList<DispatchItem>()
    private val itemsSize: Int
        get() {
            return items.size
        }

    override fun getItemCount(): Int {
        // Example: with 3 items the count is Int.MAX_VALUE and position 7 binds items[7 % 3] =
        // items[1]. One item gives a count of 1 with no repetition, and an empty list gives 0, so
        // the modulo below is never reached with a zero size.
        return if (itemsSize > 1) Int.MAX_VALUE else itemsSize
    }

    override fun getItemViewType(position: Int): Int {
        // DispatchFeed is the only subtype, so every row reports view type 1.
        return when (items[position % itemsSize]) {
            is DispatchItem.DispatchFeed -> 1
        }
    }

    fun setItems(newList: List<DispatchItem>) {
        items = newList
        // All rows are rebound because the count can jump between the real size and Int.MAX_VALUE.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DispatchViewHolder, position: Int) {
        when (val item = items[position % itemsSize]) {
            is DispatchItem.DispatchFeed -> {
                if (holder is DispatchViewHolder.DispatchFeedViewHolder) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DispatchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both branches inflate the same layout into a feed holder, so an unexpected view type
        // still gets a feed row.
        val vh = when (viewType) {
            1 -> DispatchViewHolder.DispatchFeedViewHolder(
                inflater.inflate(
                    R.layout.dispatch_feed_item,
                    parent, false
                ) as ConstraintLayout,
                feedListener
            )
            else -> DispatchViewHolder.DispatchFeedViewHolder(
                inflater.inflate(
                    R.layout.dispatch_feed_item,
                    parent, false
                ) as ConstraintLayout,
                feedListener
            )
        }
        return vh
    }

    /**
     * One instance is shared by all holders. As a property it is set up at construction, before
     * any onCreateViewHolder call.
     */
    private val feedListener = object : DispatchViewHolder.DispatchFeedViewHolder.Listener {
        override fun onFeedClick(
            view: View,
            dispatchFeed: DispatchItem.DispatchFeed,
            position: Int
        ) {
            // The holder reports the endless adapter position, so it is folded back to a real
            // index before it reaches the caller. A click without an adapter position is ignored.
            if (position == RecyclerView.NO_POSITION) return
            listener.onFeedClick(view, dispatchFeed, position % itemsSize)
        }
    }

    /**
     * Callers implement the same onFeedClick signature as the holder listener, but they receive
     * the folded index.
     */
    interface Listener : DispatchViewHolder.DispatchFeedViewHolder.Listener
}
