/*
 * Spaces linear feed items in a RecyclerView: each LinearFeedsViewHolder gets left, right and
 * bottom spacing, and only layout position zero also gets top spacing.
 */
package com.bralefen.feeds.mvvm

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.FeedsAdapterUtils

class LinearFeedItemDecoration(private val bottomSpacing: Int, private val leftSpacing: Int, private val rightSpacing: Int, private val topSpacing: Int = bottomSpacing) : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Views in other holder types keep the offsets from the superclass call.
        val vh = parent.findContainingViewHolder(view) as? FeedsAdapterUtils.LinearFeedsViewHolder
        vh?.let {
            var top = 0
            // topSpacing defaults to bottomSpacing, so bottomSpacing 8 gives the first item 8
            // above.
            if(it.layoutPosition == 0) {
                top = topSpacing
            }
            outRect.set(leftSpacing, top, rightSpacing, bottomSpacing)
        }
    }
}
