/*
 * Base view model for linear feeds that removes a deleted feed from the current list when
 * onFeedDeleted receives a BaseFeed and ignores other payloads; offset is shared with subclasses
 * for paging.
 */
package com.bralefen.feeds.mvvm

import android.app.Application
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.feeds.IGetFeed
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel

abstract class LinearFeedViewModel<T : IGetFeed>(application: Application) : RlwViewModel<T>(application) {
    var offset: String? = null

    private fun removeFeed(feed: BaseFeed) {
        val originItem = currentList()
        // Matches by relateid, so only the first matching item is removed.
        val index = originItem.indexOfFirst {
            it.linearFeed?.baseFeed?.relateid == feed.relateid
        }
        if (index > -1) {
            val newItems = originItem.toMutableList()
            newItems.removeAt(index)
            val hasMore = pageListLiveData().value?.hasMore ?: false
            // Posts a DIFF page carrying the old list and the current hasMore flag (false if no
            // page was posted), then submits the shortened list.
            pageListLiveData().postValue(PageList(newItems, hasMore, PageListType.DIFF, originItem))
            submitList(newItems)
        }
    }

    override fun onFeedDeleted(data: Any?) {
        when (data) {
            is BaseFeed -> removeFeed(data)
            else -> {
            }
        }
    }
}
