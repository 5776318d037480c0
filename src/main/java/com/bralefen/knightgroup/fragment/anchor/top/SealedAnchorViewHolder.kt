/*
 * Sealed base for anchor rows. Each subclass fills its views in bind.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class SealedAnchorViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    abstract fun bind(anchor: SealedAnchor)

}
