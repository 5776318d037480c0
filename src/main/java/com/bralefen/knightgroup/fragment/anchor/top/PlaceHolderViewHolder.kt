/*
 * View holder for an empty top-anchor slot, showing only its slot number. Built through create
 * from the shared placeholder layout.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bralefen.knightgroup.R

internal class PlaceHolderViewHolder(view: View) : SealedAnchorViewHolder(view) {

    private val indexText: TextView = view.findViewById(R.id.index_text)

    override fun bind(anchor: SealedAnchor) {
        // Any other anchor type leaves the view untouched.
        if (anchor is PlaceHolder) {
            indexText.text = anchor.index.toString()
        }
    }

    companion object {

        val layoutId: Int
            @LayoutRes
            get() = R.layout.item_top_anchor_place_holder

        fun create(parent: ViewGroup): PlaceHolderViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches item views itself.
            val view = inflater.inflate(layoutId, parent, false)
            return PlaceHolderViewHolder(view)
        }
    }
}
