package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * Sealed, so every hot holder type lives in this package and bind needs no open-ended fallback.
 */
sealed class HotViewHolder(val view: View) : FeedViewHolder(view) {

    abstract fun bind(item: HotItem)

    /** The holder goes back to the pool; holders with transient state clear it. */
    open fun onRecycled() {
    }
}
