/*
 * Base view holder for search result rows, where each subclass binds one SealedAnchorSearch.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class SealedAnchorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(search: SealedAnchorSearch)
}
