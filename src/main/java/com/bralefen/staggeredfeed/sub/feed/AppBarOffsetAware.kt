package com.bralefen.staggeredfeed.sub.feed

/**
 * A page holding a collapsing app bar above the feed; the feed reads how far the bar has moved
 * (0 = fully shown) to decide on pull-to-refresh and to keep its own header in place.
 */
interface AppBarOffsetAware {
    fun getScrollOffset(): Int
}
