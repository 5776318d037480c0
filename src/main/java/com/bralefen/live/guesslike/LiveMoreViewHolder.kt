/*
 * Each holder's view is its wrapper, and each holder owns one LivesAdapter whose row taps reach
 * the subclass's onLiveClick with the row's position. bind sets up the wrapper's list with a
 * linear layout, the lives adapter and a new loader, then refreshes it, so every bind starts a
 * fresh load. The channel page uses LiveChannelDataLoader and the guess-like page
 * LiveGuessLikeDataLoader. A tap becomes a Listener call: ChannelFeedClickInfo for a channel, or
 * the feed, the loader's offset and the list for guess-like.
 */
package com.bralefen.live.guesslike

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.ixvavan.kuaiya.R

/** A page of LiveGusseDialog: a list of lives, loaded when the page is bound; a tap opens the live. */
sealed class LiveMoreViewHolder(val wrapper: LiveGuessLikeRecyclerViewWrapper<List<LiveFeed>, List<LiveFeed>>) :
    RecyclerView.ViewHolder(wrapper) {

    /**
     * Built before the subclass's fields exist; the lambda calls onLiveClick only on a tap, after
     * construction.
     */
    protected val lives = LivesAdapter(wrapper) { v, position -> onLiveClick(v, position) }

    init {
        // MATCH_PARENT both ways, so each page fills its parent.
        wrapper.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    protected abstract fun onLiveClick(v: View, position: Int)

    /** The channel's lives; a tap opens the channel at that live. */
    class LiveChannelViewHolder(wrapper: LiveGuessLikeRecyclerViewWrapper<List<LiveFeed>, List<LiveFeed>>, private val listener: LiveMoreAdapter.Listener) :
        LiveMoreViewHolder(wrapper) {

        // Null until bind; a tap before that is dropped.
        private var item: LiveMoreItem.LiveChannel? = null

        fun bind(item: LiveMoreItem.LiveChannel, helper: LiveChannelDataLoader.ChannelLoadHelper?) {
            this.item = item
            // A new loader on each bind, made from the item's channel info and the adapter's
            // helper, which may be null.
            wrapper.setupList(LinearLayoutManager(wrapper.context), lives, LiveChannelDataLoader(item.info, helper), null)
            wrapper.refresh()
        }

        override fun onLiveClick(v: View, position: Int) {
            val info = item?.info ?: return
            // feedPosition is the tapped row; feeds is the adapter's list at tap time.
            listener.onChannelClick(v, ChannelFeedClickInfo(info.name, info.title, position, lives.items))
        }

        /** The channel and the live tapped in it. */
        data class ChannelFeedClickInfo(val name: String, val title: String, val feedPosition: Int, val feeds: List<LiveFeed>)
    }

    /** The guess-like lives for the room; the server may retitle the page. */
    class LiveGuessLikeViewHolder(wrapper: LiveGuessLikeRecyclerViewWrapper<List<LiveFeed>, List<LiveFeed>>, private val listener: LiveMoreAdapter.Listener) :
        LiveMoreViewHolder(wrapper) {

        private var loader: LiveGuessLikeDataLoader? = null

        fun bind(item: LiveMoreItem.LiveGuessLike) {
            // The loader hands any title it gets to the listener.
            val loader = LiveGuessLikeDataLoader(item.channelId) { title -> listener.onGuessLikeTitle(title) }
            // Kept so a tap can send the loader's offset.
            this.loader = loader
            wrapper.setupList(LinearLayoutManager(wrapper.context), lives, loader, null)
            wrapper.refresh()
        }

        override fun onLiveClick(v: View, position: Int) {
            val feeds = lives.items
            // A position outside the list, such as -1 for a row no longer bound, drops the tap.
            val feed = feeds.getOrNull(position) ?: return
            // offset is null when there is no loader or the loader has no offset.
            listener.onLiveClick(v, position, feed, loader?.offset?.toString(), feeds)
        }
    }

    /** One row a live: its title and its host's name. */
    class LivesAdapter(wrapper: LiveGuessLikeRecyclerViewWrapper<*, *>, private val onClick: (View, Int) -> Unit) :
        ListAdapter<LiveFeed>(wrapper, wrapper.context) {

        override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder =
            FeedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.golive_guess_live_item, parent, false))

        override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
            val feed = items[position]
            holder.itemView.findViewById<TextView>(R.id.golive_guess_live_title).text = feed.title
            holder.itemView.findViewById<TextView>(R.id.golive_guess_live_author).text = feed.author?.nickname
            // The position is read at tap time, not bind time, so a row that moved reports where
            // it is now.
            holder.itemView.setOnClickListener { v -> onClick(v, holder.bindingAdapterPosition) }
        }
    }
}
