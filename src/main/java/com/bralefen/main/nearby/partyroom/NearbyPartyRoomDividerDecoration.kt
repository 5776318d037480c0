package com.bralefen.main.nearby.partyroom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.utils.DisplayUtils
import com.ixvavan.kuaiya.R

/**
 * Spacing of the two-column room grid: the side margin outside each column, half the column gap
 * inside, the gap above each room. Full-width rows (location row, list footer) get none.
 */
class NearbyPartyRoomDividerDecoration : RecyclerView.ItemDecoration() {

    private val edge = DisplayUtils.getDimensionPixelSize(R.dimen.p2)
    private val gap = DisplayUtils.getDimensionPixelSize(R.dimen.p3)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? GridLayoutManager.LayoutParams
        if (params == null || params.spanSize != 1) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (params.spanIndex == 0) {
            outRect.set(edge, gap, gap / 2, 0)
        } else {
            outRect.set(gap / 2, gap, edge, 0)
        }
    }
}
