package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.main.home.bean.CardInfo

/** Told what happens to the cells of a [StaggeredFeedAdapter]. */
interface StaggeredAdapterListener {
    /** A cell came on screen. */
    fun onItemAttached(view: View, position: Int)

    fun onItemClick(v: View, position: Int)

    /** The "not interested" button of a live cell was pressed. */
    fun onItemLongClick(view: View, position: Int)

    fun onActivityClick(view: View, position: Int)

    fun onChannelFeedClick(view: View, dispatchChannelFeed: StaggeredDispatchChannelFeed, position: Int)

    fun onCardClick(info: CardInfo?, position: Int)

    /** The banner row turned from one card to another. */
    fun onCardChanged(info: CardInfo?, position: Int, newInfo: CardInfo?, newPosition: Int)
}
