/*
 * Lists top anchors and placeholders, using an AnchorViewHolder or a PlaceHolderViewHolder for
 * each item type. setAnchors replaces the whole list, and stable ids come from the id of each
 * SealedAnchor.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class KnightTopAnchorAdapter(
        private val listener: AnchorViewHolder.Listener
) : RecyclerView.Adapter<SealedAnchorViewHolder>() {
    private var anchors: List<SealedAnchor> = listOf()

    init {
        setHasStableIds(true)
    }

    override fun getItemCount() = anchors.size

    override fun getItemId(position: Int): Long {
        // A position outside the list falls back to the position itself as the id, for example
        // position 5 in a 3-item list gives 5.
        return if (position < 0 || itemCount <= position) {
            position.toLong()
        } else {
            anchors[position].id
        }
    }

    // view types: 1 = anchor, 2 = placeholder
    override fun getItemViewType(position: Int): Int {
        return when (anchors[position]) {
            is TopAnchor -> 1
            is PlaceHolder -> 2
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: SealedAnchorViewHolder, position: Int) {
        holder.bind(anchors[position])
    }

    fun setAnchors(list: List<SealedAnchor>) {
        anchors = list
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SealedAnchorViewHolder {
        return when (viewType) {
            1 -> AnchorViewHolder.create(parent, listener)
            2 -> PlaceHolderViewHolder.create(parent)
            else -> PlaceHolderViewHolder.create(parent)
        }
    }
}
