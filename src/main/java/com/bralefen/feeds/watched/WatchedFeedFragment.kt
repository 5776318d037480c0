package com.bralefen.feeds.watched

import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.feeds.LinearFeedAdapter
import com.bralefen.feeds.mvvm.LinearFeedFragment

/**
 * A page of one of the user's watched feed lists (liked, reposted, voted), shown as a linear
 * feed list; the subclass gives its view model.
 */
abstract class WatchedFeedFragment :
    LinearFeedFragment<WatchedFeedItem, LinearFeedAdapter<WatchedFeedItem>, LinearLayoutManager, WatchedFeedViewModel>() {

    override fun createAdapter() = LinearFeedAdapter<WatchedFeedItem>(getRecyclerListViewWrapper(), requireContext())

    override fun createLayoutManager() = LinearLayoutManager(requireContext())
}
