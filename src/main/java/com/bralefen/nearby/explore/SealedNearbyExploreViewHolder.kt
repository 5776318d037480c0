/*
 * Base type for the nearby-explore holders; each reports an author-id list that defaults to empty
 * unless overridden.
 */
package com.bralefen.nearby.explore

import android.view.View

import com.bralefen.main.feed.FeedViewHolder

sealed class SealedNearbyExploreViewHolder(
    view: View,
) : FeedViewHolder(view) {
    /**
     * 该 ViewHolder 中展示的主播 uid 列表，默认为空
     */
    open fun getAuthorIds(): List<String> {
        return listOf()
    }
}
