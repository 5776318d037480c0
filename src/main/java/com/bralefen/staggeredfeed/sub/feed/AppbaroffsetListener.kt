package com.bralefen.staggeredfeed.sub.feed

/** A feed page told each time the app bar above it moves, with the bar's new offset. */
interface AppbaroffsetListener {
    fun onAppBarOffsetChanged(offset: Int)
}
