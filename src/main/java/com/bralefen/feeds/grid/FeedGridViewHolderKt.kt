/*
 * Builder-style factories for grid holders. Each one creates a Builder from the layout and flags,
 * runs the caller's init block on it so handlers can be set, and then builds the holder.
 */
package com.bralefen.feeds.grid

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Java callers can leave out the defaulted flags; the init block is always required.
 */
@JvmOverloads
fun createFeedGridViewHolder(view: ConstraintLayout, canShowNotLike: Boolean = false,
                             height: Int? = null, longPressEnabled: Boolean = true,
                             init: FeedGridViewHolder.Builder.() -> Unit): FeedGridViewHolder {
    val builder = FeedGridViewHolder.Builder(view, canShowNotLike, height, longPressEnabled)
    builder.init()
    return builder.build()
}

fun createFeedGridViewHolderWithTitle(view: ConstraintLayout, canShowNotLike: Boolean = false,
                                      init: FeedGridViewHolderWithTitle.Builder.() -> Unit): FeedGridViewHolderWithTitle {
    // The canShowNotLike argument reaches this Builder as showTitle.
    val builder = FeedGridViewHolderWithTitle.Builder(view, canShowNotLike)
    builder.init()
    return builder.build()
}
