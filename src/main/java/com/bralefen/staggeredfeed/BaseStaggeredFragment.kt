package com.bralefen.staggeredfeed

import androidx.recyclerview.widget.RecyclerView

/** A page showing a staggered feed list, as its host sees it. */
interface BaseStaggeredFragment {
    fun getRecyclerView(): RecyclerView?

    /** How many items the list holds. */
    fun getCount(): Int

    /** Scrolls to the top and reloads. */
    fun refresh()
}
