package com.bralefen.feeds

import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps each linear feed row's state by adapter position: a recycled row leaves its state here,
 * and the adapter hands it back when that position is bound again.
 */
class LinearFeedStateManager {

    private val states = SparseArray<LinearFeedState>()

    fun getState(position: Int): LinearFeedState? = states.get(position)

    fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val position = holder.adapterPosition
        // A holder already detached from the list has no position to keep its state under.
        if (position == RecyclerView.NO_POSITION) return
        // Only rows that report a state keep one; a null state leaves the stored one untouched.
        val state = (holder.itemView as? FocusFeedUpdateInterface)?.getFeedState() ?: return
        states.put(position, state)
    }
}
