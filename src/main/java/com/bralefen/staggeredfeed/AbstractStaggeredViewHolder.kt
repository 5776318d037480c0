package com.bralefen.staggeredfeed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.main.feed.FeedViewHolder

/** A holder of a staggered feed list. */
abstract class AbstractStaggeredViewHolder(itemView: View) : FeedViewHolder(itemView) {

    /** Called when the holder is (re)bound, before the item's own bind. */
    abstract fun bindItem()

    /** Lets the view take the whole row instead of one column. */
    fun setFullSpan(view: View) {
        val params = view.layoutParams
        if (params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = true
        } else {
            view.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { isFullSpan = true }
        }
    }
}
