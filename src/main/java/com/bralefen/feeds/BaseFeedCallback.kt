/*
 * Compares an old and a new snapshot of feed lists for DiffUtil, so the adapter updates only the
 * rows that changed. Rows are the same item only when both positions hold the very same object.
 */
package com.bralefen.feeds

import androidx.recyclerview.widget.DiffUtil

class BaseFeedCallback<T : IGetFeed?>(
        oldList: List<T>,
        newList: List<T>) : DiffUtil.Callback() {

    private val oldFeeds = oldList
    private val newFeeds = newList

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldFeeds[oldItemPosition] === newFeeds[newItemPosition]
    }

    override fun getOldListSize(): Int {
        return oldFeeds.size
    }

    override fun getNewListSize(): Int {
        return newFeeds.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Both entries must be non-null here, or the !! throws.
        val oldFeed = oldFeeds[oldItemPosition]!!.linearFeed
        val newFeed = newFeeds[newItemPosition]!!.linearFeed

        if (oldFeed != null && newFeed != null) {
            return oldFeed.getBaseFeed().relateid == newFeed.getBaseFeed().relateid
        }

        // When either side wraps no linear feed, contents match only if both positions hold the
        // same object.
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }
}
