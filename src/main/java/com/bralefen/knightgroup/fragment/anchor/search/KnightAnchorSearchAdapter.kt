/*
 * Feeds a list of SealedAnchorSearch items to a RecyclerView with one AnchorViewHolder per row,
 * and each holder gets the shared Listener. setAnchors swaps the whole list and redraws every row.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class KnightAnchorSearchAdapter(private val listener : Listener)
    : RecyclerView.Adapter<SealedAnchorViewHolder>() {

    interface Listener : AnchorViewHolder.Listener {

    }

    private var anchors : List<SealedAnchorSearch> = emptyList()

    override fun getItemCount(): Int {
        return anchors.size
    }

    override fun getItemViewType(position: Int): Int {
        // As a when expression this must cover every subtype of SealedAnchorSearch, so a new
        // subtype needs a branch here.
        return when (anchors[position]) {
            is AnchorSearch -> VT_SEARCH
        }
    }

    override fun onBindViewHolder(holder: SealedAnchorViewHolder, position: Int) {
        holder.bind(anchors[position])
    }

    fun setAnchors(anchors: List<SealedAnchorSearch>) {
        this.anchors = anchors
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SealedAnchorViewHolder {
        return when(viewType) {
            VT_SEARCH -> {
                AnchorViewHolder.create(parent, listener)
            }
            else -> {
                AnchorViewHolder.create(parent, listener)
            }
        }
    }

    companion object {
        private const val VT_SEARCH = 1
    }
}
