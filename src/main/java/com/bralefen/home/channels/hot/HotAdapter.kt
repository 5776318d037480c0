/*
 * Drives the hot channel list. Each HotItem subtype maps to a view type number, which picks the
 * holder built in onCreateDataViewHolder, and binding hands the item back to that holder. Click
 * callbacks check the holder's current position against items before calling Listener. Attach and
 * detach events go to ViewAppearListener. When data is set, the second HotFeedGrid is flagged for
 * the tab guide if highlighting is enabled.
 */
package com.bralefen.home.channels.hot

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.main.headline.HeadLineView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.utils.LivingLog

class HotAdapter constructor(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    val listener: Listener,
    private val viewAppearListener: ViewAppearListener
) : ListAdapter<HotItem>(loadingClickListener, context) {
    /**
     * The when has no else, so every HotItem subtype must have a branch here; the numbers must
     * match the branches of onCreateDataViewHolder.
     */
    fun getViewType(hotItem: HotItem) = when (hotItem) {
        is BannerItemList -> 1
        is HotFeedGrid -> 2
        is HotHeadLine -> 3
        is HotActionList -> 4
        is HotBigFeedGrid -> 5
    }

    /**
     * Counts HotFeedGrid items from 1 and skips other kinds: for [banner, grid, headline, grid]
     * and i = 2 the result is 3. An i of zero, below zero or above the grid count gives -1.
     */
    fun findGridIndex(h: List<HotItem>, i: Int): Int {
        if (i < 0) return -1
        var index = 0
        (h.indices).forEach {
            val item = h[it]
            if (item is HotFeedGrid) {
                index++
                if (index == i) {
                    return it
                }
            }
        }
        return -1
    }

    /**
     * Position 0 has nothing before it, so a headline there is never expanded.
     */
    fun isAfterGrid(i: Int): Boolean {
        if (i < 1) return false
        return getDataItemViewType(i - 1) == 2
    }

    /**
     * The flag is written on the item object in the list. Nothing changes when highlighting is off
     * or there are fewer than two grids.
     */
    private fun highlightSecondGrid(list: List<HotItem>?) {
        if (list == null) return
        if (!isHighlightEnabled()) {
            return
        }
        val index = findGridIndex(list, 2)
        if (index > -1) {
            // The second grid item shows the tab guide
            (list[index] as? HotFeedGrid)?.withTabGuide = true
        }
    }

    override fun onDataSet(list: List<HotItem>?) {
        super.onDataSet(list)
        highlightSecondGrid(list)
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder = when (viewType) {
        1 -> {
            val layoutId = HotBannerViewHolder.layoutId
            val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            HotBannerViewHolder(itemView)
        }
        2 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(HotFeedGridViewHolder.getLayoutId(),
                    parent, false) as ConstraintLayout
            HotFeedGridViewHolder(itemView, { viewHolder, view ->
                val i = viewHolder.adapterPosition
                // The position is read at click time, not at creation. A holder with no position
                // (-1) or one past the end of items is ignored.
                if (i !in items.indices) return@HotFeedGridViewHolder
                listener.onItemClick(view, i)
            }, { viewHolder, _ ->
                val i = viewHolder.adapterPosition
                if (i !in items.indices) return@HotFeedGridViewHolder
                // A long click reports the holder's root view, while a click passes the view that
                // was pressed.
                listener.onItemLongClick(viewHolder.view, i)
            })
        }
        3 -> {
            val itemView = HeadLineView(parent.context)
            HotHeadLineViewHolder(itemView)
        }
        4 -> {
            val layoutId = HotActionListViewHolder.layoutId
            val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            HotActionListViewHolder(itemView)
        }
        5 -> {
            val itemView = HotFeedBigGridView(parent.context)
            HotFeedBigViewHolder(itemView, { viewHolder, view ->
                val i = viewHolder.adapterPosition
                if (i !in items.indices) return@HotFeedBigViewHolder
                listener.onItemClick(viewHolder.view, i)
            })
        }
        else -> {
            // Unknown types get a bare TextView, so binding has nothing to fill.
            val itemView = TextView(parent.context)
            FeedViewHolder(itemView)
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        (holder as? HotViewHolder)?.bind(items[position])
        if (holder is HotHeadLineViewHolder) {
            holder.setExpanded(isAfterGrid(position))
        }
    }

    override fun getDataItemViewType(position: Int) = getViewType(items[position])
    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition can be -1 for a removed item and is passed on unchanged.
        viewAppearListener.onViewAttached(holder.adapterPosition)
        LivingLog.logInfo("HotAdapter", "onViewAttachedToWindow ${holder.adapterPosition}")
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        viewAppearListener.onViewDetached(holder.adapterPosition)
        LivingLog.logInfo("HotAdapter", "onViewDetachedFromWindow ${holder.adapterPosition}")
    }

    /**
     * Lets grid and headline holders reset themselves before they are reused.
     */
    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
        (holder as? HotFeedGridViewHolder)?.onRecycled()
        (holder as? HotHeadLineViewHolder)?.refreshView()
    }

    fun submitItems(list: List<HotItem>) {
        updateItems(list)
    }

    interface Listener {
        fun onItemClick(view: View, i: Int)
        fun onItemLongClick(view: View, i: Int)
    }

    interface ViewAppearListener {
        fun onViewAttached(position: Int)
        fun onViewDetached(position: Int)
    }
}
