/*
 * Gives every StaggeredFeedPlugin callback an empty body, so a concrete plugin overrides only the
 * scroll, layout, data-change, holder or feed-bound events it reacts to and inherits no-ops for
 * the rest.
 */
package com.bralefen.staggeredfeed

import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.BaseFeed

/** A [StaggeredFeedPlugin] that ignores every event; plugins override the ones they watch. */
abstract class AbstractStaggeredFeedPlugin : StaggeredFeedPlugin {
    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {}

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {}

    override fun onLayoutCompleted(state: RecyclerView.State) {}

    override fun onDataSetChanged() {}

    override fun onChanged() {}

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {}

    /**
     * The payload may be null, as in RecyclerView's own change notifications sent without a
     * payload.
     */
    override fun onItemRangeChangedWithPayload(positionStart: Int, itemCount: Int, payload: Any?) {}

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {}

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {}

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {}

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {}

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {}

    override fun onFeedBound(liveFeed: BaseFeed) {}
}
