package com.bralefen.profile.me

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a tip view over one item of a list while the list scrolls. findAnchor names the item view
 * the tip points at; while there is none the tip is hidden, otherwise it is shown and placeTip gets
 * the anchor's rectangle in the container's coordinates to position it.
 */
class RecyclerViewTipHelper(
    private val container: ViewGroup,
    private val tipView: View,
    private val findAnchor: (RecyclerView) -> View?,
    private val placeTip: (tip: View, anchor: View, anchorLocation: Rect) -> Unit
) : RecyclerView.OnScrollListener() {

    private val rect = Rect()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        updateTipPosition(recyclerView)
    }

    fun updateTipPosition(recyclerView: RecyclerView) {
        val anchor = findAnchor(recyclerView)
        if (anchor == null || !anchor.isShown) {
            tipView.visibility = View.GONE
            return
        }
        anchor.getDrawingRect(rect)
        container.offsetDescendantRectToMyCoords(anchor, rect)
        tipView.visibility = View.VISIBLE
        placeTip(tipView, anchor, rect)
    }
}
