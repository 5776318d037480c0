/*
 * Shows a feed item as a two-column grid cell through a grid view holder built on this row's
 * container. bind styles the corner labels, binds a two-column view model, and stores the item and
 * listener that the cell's click handler reports to.
 */
package com.bralefen.topic.twocoloum

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.createFeedGridViewHolder
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.staggeredfeed.BaseFeedItem
import com.bralefen.staggeredfeed.applyLeftCornerStyle
import com.bralefen.staggeredfeed.applyRightCornerStyle
import com.bralefen.staggeredfeed.toGridFeedViewModel
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.ixvavan.kuaiya.R

class TwoColumnViewHolder(private val container: ConstraintLayout) : FeedViewHolder(container) {
    companion object {
        private val LAYOUT_ID = R.layout.ai3

        @JvmStatic
        fun getLayoutId() = LAYOUT_ID
    }

    var listener: Listener? = null
        private set
    var feedItem: BaseFeedItem? = null
        private set

    /**
     * The same config drives the corner label styles and the view model built in bind.
     */
    private val showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG

    /**
     * The handler reads feedItem and listener at click time, so clicks before the first bind, or
     * with no listener, do nothing.
     */
    private val gridViewHolder: FeedGridViewHolder = createFeedGridViewHolder(container, false, factory = {
        setOnClick { view ->
            feedItem?.let { fitem -> listener?.onItemClick(view, fitem, adapterPosition) }
        }
    })

    fun bind(feed: BaseFeedItem, listener: Listener?) {
        this.listener = listener
        gridViewHolder.rightCornerText.applyRightCornerStyle(showConfig)
        gridViewHolder.leftCornerTextAbove1.applyLeftCornerStyle(showConfig)
        gridViewHolder.bind(feed.toGridFeedViewModel(showConfig = showConfig, columnCount = 2), false)
        this.feedItem = feed
    }

    interface Listener {
        fun onItemClick(view: View, item: BaseFeedItem, position: Int)
    }
}
