/*
 * Feeds a replaceable list of anchors into a RecyclerView. It creates a single holder kind, hands
 * each holder its anchor to bind, and routes row clicks from the holders to the listener given
 * here.
 */
package com.bralefen.bossclub.privilege.join.anchor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PrivilegeAnchorAdapter(private val listener: Listener) :
    RecyclerView.Adapter<SealedPrivilegeAnchorViewHolder>() {

    interface Listener : SealedPrivilegeAnchorViewHolder.AnchorViewHolder.Listener

    private var anchors = emptyList<Anchor>()

    override fun getItemCount(): Int {
        return anchors.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row reports the same type, so onCreateViewHolder always takes its 1 branch.
        return 1
    }

    override fun onBindViewHolder(holder: SealedPrivilegeAnchorViewHolder, position: Int) {
        val anchor = anchors[position]
        when (holder) {
            is SealedPrivilegeAnchorViewHolder.AnchorViewHolder -> {
                holder.bind(anchor)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SealedPrivilegeAnchorViewHolder {
        return when (viewType) {
            1 -> SealedPrivilegeAnchorViewHolder.AnchorViewHolder.create(parent, listener)
            else -> SealedPrivilegeAnchorViewHolder.AnchorViewHolder.create(parent, listener)
        }
    }

    fun setAnchors(anchors: List<Anchor>) {
        // The adapter keeps this list reference and redraws every row. Changes made to the list
        // later only show after another call.
        this.anchors = anchors
        notifyDataSetChanged()
    }

}
