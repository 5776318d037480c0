/*
 * Adds a fixed 23 dp gap to the right of each item in any RecyclerView it decorates.
 */
package com.bralefen.bossclub.privilege.join.anchor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource

class AnchorItemDecoration:RecyclerView.ItemDecoration() {

    private val rightOffset = Resource.dpToPx(23)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Only the right edge is set, so the other edges keep whatever the base call left.
        outRect.right = rightOffset
    }
}
