/*
 * Binds the selected-song list to grid cells showing cover, title and singer, and reports taps to
 * the Listener with the tapped SongVideo. bindHeader replaces the whole list and redraws every
 * row, while addData appends a page and announces only the inserted range, so rows already shown
 * stay in place. Items of other AbstractSongVideo kinds get a holder but are left unbound.
 */
package com.bralefen.songhigh.selected

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.AdapterLoadingView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

/** The selected song videos, two to a row: cover, title and singer; a tap opens the video. */
class SongVideoAdapter(private val listener: Listener, loadingListener: AdapterLoadingView.Listener, context: Context) :
    RecyclerListViewWrapper.RefreshAdapter<List<AbstractSongVideo>, List<AbstractSongVideo>>(loadingListener, context) {

    interface Listener {
        fun onItemClick(view: View, position: Int, songVideo: SongVideo)
    }

    /**
     * Owned by the adapter: callers' lists are copied in element by element, so later changes to
     * those lists are not seen here.
     */
    private val items = ArrayList<AbstractSongVideo>()

    override fun bindHeader(header: List<AbstractSongVideo>) {
        items.clear()
        items.addAll(header)
        notifyDataSetChanged()
    }

    override fun addData(f: List<AbstractSongVideo>) {
        val start = items.size
        items.addAll(f)
        // Example: with 10 rows and a page of 4, positions 10 to 13 are announced as inserted.
        notifyItemRangeInserted(start, f.size)
    }

    override fun getDataCount(): Int = items.size

    /**
     * Every row uses one view type, so any holder can be reused for any position.
     */
    override fun getDataViewType(position: Int): Int = 0

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder =
        FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.song_video_item, parent, false))

    override fun bindDataViewHolder(holder: FeedViewHolder, position: Int) {
        when (val item = items[position]) {
            is SongVideo -> {
                val feed = item.videoFeed
                FrescoImageLoader.getInstance().loadImage(holder.itemView.findViewById<SimpleDraweeView>(R.id.song_video_cover), feed.image, "feed")
                holder.itemView.findViewById<TextView>(R.id.song_video_title).text = feed.title
                holder.itemView.findViewById<TextView>(R.id.song_video_singer).text = feed.author?.nickname
                // The position is captured at bind time; since rows are only appended or fully
                // replaced, with a full rebind on replace, it stays the item's index.
                holder.itemView.setOnClickListener { listener.onItemClick(it, position, item) }
            }
        }
    }
}
