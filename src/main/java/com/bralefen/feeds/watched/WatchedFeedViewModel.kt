package com.bralefen.feeds.watched

import android.app.Application
import com.bralefen.feeds.mvvm.PagedLinearFeedViewModel

/**
 * The paged list of one of the user's watched feed lists (liked, reposted, voted): each page comes
 * from the list's own service through GetWatchedFeedUseCase, a later page without the feeds shown
 * already.
 */
open class WatchedFeedViewModel(
    application: Application,
    override val useCase: GetWatchedFeedUseCase
) : PagedLinearFeedViewModel<WatchedFeedItem, GetWatchedFeedUseCase.WatchedFeeds, GetWatchedFeedUseCase.Param>(application) {

    override fun createParam(offset: String?) = GetWatchedFeedUseCase.Param(currentList(), offset = offset)

    override fun getItems(t: GetWatchedFeedUseCase.WatchedFeeds): List<WatchedFeedItem> = t.feeds

    /** A page's offset and more-flag come in the page itself. */
    override fun onModelLoaded(model: GetWatchedFeedUseCase.WatchedFeeds) {
        offset = model.offset
        hasMore = model.more
    }
}
