/*
 * Binds a feed item into a titled grid cell of a staggered list and passes item clicks and
 * not-like clicks, with the current adapter position, to a listener set on each bind. bind stores
 * the listener and the item and fills the grid holder, while bindItem drops the listener so that
 * later clicks reach nobody.
 */
package com.bralefen.staggeredfeed

import android.util.TypedValue

import androidx.constraintlayout.widget.ConstraintLayout

import com.bralefen.GlobalFunctionsLite
import com.bralefen.feeds.grid.createFeedGridViewHolderWithTitle
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

class StaggeredFeedWithTitleViewHolder(private val container: ConstraintLayout) :
        AbstractStaggeredViewHolder(container) {

    private var listener: StaggeredFeedViewHolder.StaggeredFeedListener? = null

    private var feedItem: BaseFeedItem? = null

    /**
     * The click handlers read listener and adapterPosition when a click happens, not when the
     * holder is built, so they follow whatever bind set last.
     */
    private val gridViewHolder =
            createFeedGridViewHolderWithTitle(view = container, init = {
                this.setInitializer {
                    this.setOnClick {
                        listener?.onItemClick(it, adapterPosition)
                    }
                    this.setOnNotLikeClicked {
                        listener?.onNotLikeClick(it, adapterPosition)
                    }
                }
            })

    init {
        with(gridViewHolder.gridHolder.rightCornerText) {
            typeface = GlobalFunctionsLite.getTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, this.resources.getInteger(R.integer.a).toFloat())
        }
    }

    override fun bindItem() {
        this.listener = null
    }

    fun getFeedItem(): BaseFeedItem? {
        return feedItem
    }

    fun getListener(): StaggeredFeedViewHolder.StaggeredFeedListener? {
        return listener
    }

    fun bind(feed: BaseFeedItem, listener: StaggeredFeedViewHolder.StaggeredFeedListener, showConfig: ShowConfig) {
        this.listener = listener
        applyShowConfig(gridViewHolder.gridHolder.leftCornerTextAbove1, showConfig)
        // The grid item is built for a two-column layout, and feed.title is passed separately as
        // the cell's title.
        gridViewHolder.bind(toGridItem(feed, true, showConfig, spanCount = 2), feed.title)
        feedItem = feed
    }

    companion object {
        fun getLayoutRes() = R.layout.m
    }

}
