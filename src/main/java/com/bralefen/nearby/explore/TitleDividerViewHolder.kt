/*
 * Holds a section title row: create inflates the divider layout without attaching it to the
 * parent, and bindTitle copies a TitleDivider's text into the title view.
 */
package com.bralefen.nearby.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bralefen.nearby.live.R

class TitleDividerViewHolder(
    view: View,
) : SealedNearbyExploreViewHolder(view = view) {
    /**
     * Looked up once at construction, so each bind only sets text.
     */
    private val titleView: TextView = view.findViewById(R.id.title_text)

    fun bindTitle(
        titleDivider: SealedNearbyExploreItem.TitleDivider
    ) {
        titleView.text = titleDivider.text
    }

    companion object {
        fun create(
            parent: ViewGroup,
        ): TitleDividerViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_nearby_explore_title_divider, parent, false)
            return TitleDividerViewHolder(view = view)
        }
    }
}
