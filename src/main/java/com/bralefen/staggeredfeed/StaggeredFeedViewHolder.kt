package com.bralefen.staggeredfeed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feeds.grid.NotLikeInterface
import com.bralefen.feeds.grid.createFeedGridViewHolder
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

/**
 * Grid cell of a live in a staggered feed (layout [StaggeredFeedWithTitleViewHolder.getLayoutRes]),
 * without a title line. A click goes to the listener of
 * the last bind; a long press can open the "not interested" panel.
 */
class StaggeredFeedViewHolder(container: ConstraintLayout, canShowNotLike: Boolean) :
    AbstractStaggeredViewHolder(container), NotLikeInterface {

    /** Told of clicks on a cell and on its "not interested" button, with the cell's position. */
    interface StaggeredFeedListener {
        fun onItemClick(view: View, position: Int)

        fun onNotLikeClick(view: View, position: Int)
    }

    private var listener: StaggeredFeedListener? = null

    var feedItem: BaseFeedItem? = null
        private set

    private val gridViewHolder = createFeedGridViewHolder(container, canShowNotLike) {
        setOnClick { listener?.onItemClick(it, adapterPosition) }
        setOnNotLikeClicked { listener?.onNotLikeClick(it, adapterPosition) }
    }

    override val isNotLikeShown: Boolean
        get() = gridViewHolder.isNotLikeShown

    override fun dismissNotLike() {
        gridViewHolder.dismissNotLike()
    }

    override fun bindItem() {
        listener = null
    }

    fun bind(feed: BaseFeedItem, listener: StaggeredFeedListener, showConfig: ShowConfig) {
        this.listener = listener
        applyRightCornerConfig(gridViewHolder.rightCornerText, showConfig)
        gridViewHolder.bind(toGridItem(feed, true, showConfig), true)
        feedItem = feed
    }

    init {
        // Built on the same cell layout as the titled cell; this one shows no title line.
        container.findViewById<View>(R.id.title_text)?.visibility = View.GONE
    }
}
