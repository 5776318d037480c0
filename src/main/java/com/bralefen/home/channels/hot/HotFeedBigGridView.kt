/*
 * A frame view that inflates its own layout and fills its cover, title and heat from a LiveFeed.
 * Taps on the whole view go to the listener together with the feed last set. setFeed can be called
 * again to reuse the cell, and setListener can be called before or after it.
 */
package com.bralefen.home.channels.hot

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.R

/** The full-width cell of a live feed in the hot channel (view type 5): cover, title and heat. */
class HotFeedBigGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface Listener {
        fun onItemClick(feed: LiveFeed?, view: View?)
    }

    private val cover: SimpleDraweeView
    private val title: TextView
    private val heat: TextView
    private var listener: Listener? = null
    private var feed: LiveFeed? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.hot_feed_big_grid_start, this, true)
        cover = findViewById(R.id.hot_big_cover)
        title = findViewById(R.id.hot_big_title)
        heat = findViewById(R.id.hot_big_heat)
        // The click reads the feed field at tap time, so it reports the latest setFeed, or null if
        // no feed was set.
        setOnClickListener { listener?.onItemClick(feed, it) }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setFeed(feed: LiveFeed?) {
        this.feed = feed
        // A null feed, author or value clears the text instead of leaving the previous feed's text
        // in place.
        title.text = feed?.author?.verifiedName ?: ""
        heat.text = feed?.current_heat?.toString() ?: ""
        FrescoImageLoader.getInstance().loadImage(cover, feed?.image, "feed")
    }
}
