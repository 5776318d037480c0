package com.bralefen.staggeredfeed

import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.BaseFeed

/**
 * Watches a staggered feed list (exposure statistics, play schedule...): told of scrolling,
 * layout passes, adapter changes, holders attached and recycled, and feeds bound.
 */
interface StaggeredFeedPlugin {
    fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int)

    fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)

    fun onLayoutCompleted(state: RecyclerView.State)

    /** The adapter got a new list. */
    fun onDataSetChanged()

    fun onChanged()

    fun onItemRangeChanged(positionStart: Int, itemCount: Int)

    fun onItemRangeChangedWithPayload(positionStart: Int, itemCount: Int, payload: Any?)

    fun onItemRangeInserted(positionStart: Int, itemCount: Int)

    fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int)

    fun onItemRangeRemoved(positionStart: Int, itemCount: Int)

    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder)

    fun onViewRecycled(holder: RecyclerView.ViewHolder)

    fun onFeedBound(liveFeed: BaseFeed)
}
