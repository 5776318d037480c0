/*
 * Binds a list of tiles, their layout and the source given at construction into a view that spans
 * all columns.
 */
package com.bralefen.staggeredfeed

import com.bralefen.feeds.tiles.StaggeredTilesView

class StaggeredTilesViewHolder(private val tilesView: StaggeredTilesView, private var source: String?) :AbstractStaggeredViewHolder(tilesView) {

    fun bind(tilesItem: TilesItem) {
        tilesView.bind(tilesItem.tileList, tilesItem.layout, source)
        setFullSpan(tilesView)
    }

    override fun bindItem() {
    }
}
