/*
 * Turns each LiveMoreItem into a full page: a channel item gets a LiveChannelViewHolder (view type
 * 0) and any other item a LiveGuessLikeViewHolder (type 1), each built around its own new
 * LiveGuessLikeRecyclerViewWrapper. Binding hands the item to its holder, which loads its own
 * list. The adapter keeps the guess-like holder bound last, so setGuessLikeFeeds can push lives
 * into that page's wrapper. Taps and title changes leave through Listener.
 */
package com.bralefen.live.guesslike

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.LiveFeed

/** The pages of LiveGusseDialog, one per item: the channel's lives and the guess-like lives. */
class LiveMoreAdapter(
    private val items: List<LiveMoreItem>,
    private val listener: Listener,
    private val helper: LiveChannelDataLoader.ChannelLoadHelper?
) : RecyclerView.Adapter<LiveMoreViewHolder>() {

    private var guessLike: LiveMoreViewHolder.LiveGuessLikeViewHolder? = null

    override fun getItemCount(): Int = items.size

    /**
     * The values 0 and 1 are what onCreateViewHolder reads to pick the holder.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is LiveMoreItem.LiveChannel) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMoreViewHolder {
        // Each page gets a fresh wrapper with no attribute set; it is the holder's whole view.
        val wrapper = LiveGuessLikeRecyclerViewWrapper<List<LiveFeed>, List<LiveFeed>>(parent.context, null)
        return if (viewType == 0) LiveMoreViewHolder.LiveChannelViewHolder(wrapper, listener)
        else LiveMoreViewHolder.LiveGuessLikeViewHolder(wrapper, listener)
    }

    override fun onBindViewHolder(holder: LiveMoreViewHolder, position: Int) {
        when (holder) {
            is LiveMoreViewHolder.LiveChannelViewHolder -> holder.bind(items[position] as LiveMoreItem.LiveChannel, helper)
            is LiveMoreViewHolder.LiveGuessLikeViewHolder -> {
                // Kept before bind, so a recycled holder that is bound again replaces the one
                // kept.
                guessLike = holder
                holder.bind(items[position] as LiveMoreItem.LiveGuessLike)
            }
        }
    }

    /** Shows lives loaded elsewhere on the guess-like page. */
    fun setGuessLikeFeeds(feeds: List<LiveFeed>?, success: Boolean, hasMore: Boolean) {
        // Does nothing while no guess-like page has been bound.
        guessLike?.wrapper?.deliverRefresh(feeds, success, hasMore)
    }

    interface Listener {
        fun onChannelClick(v: View, info: LiveMoreViewHolder.LiveChannelViewHolder.ChannelFeedClickInfo)

        fun onGuessLikeTitle(title: String?)

        fun onLiveClick(v: View, position: Int, feed: LiveFeed, offset: String?, list: List<LiveFeed>)
    }
}
