/*
 * Turns a list of StaggeredFeedItem into RecyclerView rows. getDataItemViewType picks a view type
 * for each item, and onCreateDataViewHolder builds the matching holder. onBindDataViewHolder first
 * resets the holder through bindItem and then binds the item at that position. Clicks from cells
 * reach the StaggeredAdapterListener, either through the shared feedListener or through lambdas
 * given to each cell. New lists, attaches and recycles go to every plugin in the list last given
 * to setPlugins. extra is read only when a tiles holder is created, so a later setExtra reaches
 * only tiles holders created after it.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.feed.stagged.StaggeredSectionTitleView
import com.bralefen.feeds.banner.createBannerViewHolder
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

/**
 * The adapter of a staggered feed list: one cell per live (with its title line when it has a
 * title), and full rows for the banner cards, section titles and tiles; activities and dispatch
 * channels are single cells. Clicks go to the listener, list changes and holder events to the
 * plugins.
 */
class StaggeredFeedAdapter(
    private val listener: StaggeredAdapterListener,
    wrapper: RecyclerListViewWrapper<*, *>,
    context: Context,
    private val showConfig: ShowConfig,
    private val canShowNotLike: Boolean
) : ListAdapter<StaggeredFeedItem>(wrapper, context) {

    /**
     * Replaced whole by setPlugins and empty until then, so events that come earlier reach no
     * plugin.
     */
    private var plugins: List<StaggeredFeedPlugin> = emptyList()

    /** The page the list is shown on, handed to the tiles row for its statistics. */
    private var extra: String? = null

    /**
     * One instance is handed to every live cell on bind; it turns the cell's callbacks into
     * listener calls, using the adapter position the cell reports.
     */
    private val feedListener = object : StaggeredFeedViewHolder.StaggeredFeedListener {
        override fun onItemClick(view: View, position: Int) {
            listener.onItemClick(view, position)
        }

        // A tap on the "not interested" button is reported to the listener as a long click.
        override fun onNotLikeClick(view: View, position: Int) {
            listener.onItemLongClick(view, position)
        }
    }

    fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
    }

    fun setExtra(extra: String?) {
        this.extra = extra
    }

    /** Shows a new list (a refresh or a restored one). */
    fun setFeedList(feedList: List<StaggeredFeedItem>, hasMore: Boolean, succeeded: Boolean) {
        this.hasMore = succeeded
        this.loadable = hasMore
        setData(feedList)
    }

    /** Takes the list without notifying; the caller dispatches the differences. */
    fun setDiffFeeds(feedList: List<StaggeredFeedItem>) {
        setItems(feedList)
    }

    /** Adapter position of the item, -1 when the list does not hold it. */
    fun indexOfItem(item: StaggeredFeedItem): Int = items.indexOf(item)

    /** Every new list (set, restored, a page added) is told to the plugins. */
    override fun onDataSet(list: List<StaggeredFeedItem>) {
        // Only the signal is passed on, not the list itself.
        plugins.forEach { it.onDataSetChanged() }
    }

    override fun getDataItemViewType(position: Int): Int {
        // Used as an expression over the item's kind, so each kind needs a branch. A live maps to
        // one of two types by whether its title is blank: a title of only spaces gives
        // TYPE_FEED_NO_TITLE.
        return when (val item = items[position]) {
            is Cards -> TYPE_CARDS
            is BaseFeedItem -> if (item.title.isBlank()) TYPE_FEED_NO_TITLE else TYPE_FEED
            is SectionTitle -> TYPE_SECTION_TITLE
            is TilesItem -> TYPE_TILES
            is ActivityItem -> TYPE_ACTIVITY
            is StaggeredDispatchChannelFeed -> TYPE_DISPATCH
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types 5 and 6 (activity and dispatch channel) have no branch of their own and fall to
        // the else, so both share the plain cell holder.
        return when (viewType) {
            TYPE_CARDS -> CardsViewHolder(inflater.inflate(R.layout.staggered_feed_banner, parent, false))
            TYPE_FEED -> StaggeredFeedWithTitleViewHolder(
                inflater.inflate(StaggeredFeedWithTitleViewHolder.getLayoutRes(), parent, false) as ConstraintLayout
            )
            // The untitled cell inflates the same titled layout; StaggeredFeedViewHolder hides its
            // title view in its init.
            TYPE_FEED_NO_TITLE -> StaggeredFeedViewHolder(
                inflater.inflate(StaggeredFeedWithTitleViewHolder.getLayoutRes(), parent, false) as ConstraintLayout,
                canShowNotLike
            )
            TYPE_SECTION_TITLE -> StaggeredSectionTitleViewHolder(StaggeredSectionTitleView(parent.context))
            // extra is captured here, so the tiles row keeps the value set when it was created.
            TYPE_TILES -> StaggeredTilesViewHolder(StaggeredTilesView(parent.context), extra)
            else -> CellViewHolder(inflater.inflate(R.layout.staggered_feed_cell, parent, false))
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        (holder as? AbstractStaggeredViewHolder)?.bindItem()
        // bindItem runs before every bind to clear what the previous item left, such as the plain
        // cell's click listener or the live cell's listener. A section title is told whether it
        // comes first or right after a banner row: for [Cards, SectionTitle], position 1 sees
        // Cards and passes true. A dispatch cell's picture is the first dispatch live's image,
        // else the channel's image, else an empty string. Activity cells pass an empty caption,
        // which the cell hides.
        when (val item = items[position]) {
            is Cards -> (holder as CardsViewHolder).bind(item)
            is BaseFeedItem -> when (holder) {
                is StaggeredFeedWithTitleViewHolder -> holder.bind(item, feedListener, showConfig)
                is StaggeredFeedViewHolder -> holder.bind(item, feedListener, showConfig)
            }
            is SectionTitle -> (holder as StaggeredSectionTitleViewHolder).bind(item, position == 0 || items[position - 1] is Cards)
            is TilesItem -> (holder as StaggeredTilesViewHolder).bind(item)
            is ActivityItem -> (holder as CellViewHolder).bind(item.image, "") { listener.onActivityClick(it, holder.adapterPosition) }
            is StaggeredDispatchChannelFeed -> (holder as CellViewHolder).bind(
                item.dispatchLives.firstOrNull()?.image ?: item.dcf.image ?: "", item.dcf.title ?: ""
            ) { listener.onChannelFeedClick(it, item, holder.adapterPosition) }
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        plugins.forEach { it.onViewAttachedToWindow(holder) }
        // adapterPosition can be NO_POSITION (-1) when the holder has no data position. Only
        // positions within items are reported to the listener, while the plugins hear of every
        // attach.
        val position = holder.adapterPosition
        if (position in items.indices) {
            listener.onItemAttached(holder.itemView, position)
        }
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
        plugins.forEach { it.onViewRecycled(holder) }
    }

    /** The banner row: a click names the card it showed. */
    private inner class CardsViewHolder(view: View) : AbstractStaggeredViewHolder(view) {
        private var cards: Cards? = null
        private val bannerHolder = createBannerViewHolder(view) {
            // cards is read when the click happens, so the click names a card of the latest bind;
            // before any bind, or when position is past the list, the card is null.
            setOnBannerClick { _, _, position -> listener.onCardClick(cards?.getOrNull(position), position) }
        }

        override fun bindItem() {
        }

        fun bind(cards: Cards) {
            this.cards = cards
            // cards.position is the ad position string given to every banner of the row.
            bannerHolder.setItems(toBannerItems(cards, cards.position))
            setFullSpan(itemView)
        }
    }

    /** A one-column cell with a picture and a caption (activities, dispatch channels). */
    private class CellViewHolder(view: View) : AbstractStaggeredViewHolder(view) {
        private val image: SimpleDraweeView = view.findViewById(R.id.staggered_cell_image)
        private val caption: TextView = view.findViewById(R.id.staggered_cell_caption)

        override fun bindItem() {
            // Clearing the listener here means a recycled cell never runs the click of the item it
            // showed before.
            itemView.setOnClickListener(null)
        }

        fun bind(imageUrl: String, text: String, onClick: (View) -> Unit) {
            FrescoImageLoader.getInstance().loadImage(image, imageUrl, "feed")
            caption.text = text
            // An empty caption is removed from the layout instead of being left blank.
            caption.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            itemView.setOnClickListener(onClick)
        }
    }

    companion object {
        /**
         * Each kind of row has its own value. getDataItemViewType returns 5 and 6, but only the
         * else branch matches them when holders are built.
         */
        const val TYPE_CARDS = 1
        const val TYPE_FEED = 2
        const val TYPE_SECTION_TITLE = 3
        const val TYPE_TILES = 4
        const val TYPE_ACTIVITY = 5
        const val TYPE_DISPATCH = 6
        const val TYPE_FEED_NO_TITLE = 7
    }
}
