/*
 * Loads a page of watched feeds and turns it into list items. run sends the offset to the service
 * and maps the returned FocusData into WatchedFeeds for onResult. With an offset, only fetched
 * feeds not already shown are kept, so the result holds just the new page. Without an offset, the
 * fetched list is used whole.
 */
package com.bralefen.feeds.watched

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class GetWatchedFeedUseCase (private val service: GetWatchedFeedService) : UseCase<GetWatchedFeedUseCase.WatchedFeeds, GetWatchedFeedUseCase.Param>() {

    data class Param (val currentFeeds : List<WatchedFeedItem>,
                      val showConfig: LinearShowConfig = LinearShowConfig.NEARBY_SHOWCONFIG_NEW,
                      val offset: String? = null) {
        val hasOffset: Boolean

        init {
            // hasOffset is false for both null and "".
            hasOffset = offset != null && offset.isNotEmpty()
        }
    }

    /**
     * Returns only the fetched feeds whose relateid matches no CommonFeed in origin; origin itself
     * is not part of the result. For example, origin ids {a,b} and fetched {b,c} give [c].
     */
    private fun mergeFeeds(origin: List<WatchedFeedItem>, toadd: List<BaseFeed>) : List<BaseFeed>  {
        val list = origin.filterIsInstance<CommonFeed>()

        return list.map { it.focusFeed }.filterDuplicates( toadd )
    }

    override fun run(params: Param, onResult: (Either<Failure, WatchedFeeds>) -> Unit) = service.execute(GetWatchedFeedService.Param(offset = params.offset)) { result ->
        val r = result.map {
            val focusData = it
            val refreshList = if( params.hasOffset ) mergeFeeds( params.currentFeeds, focusData.feeds) else focusData.feeds

            // Fetched entries that are not BaseFocusFeed are dropped, and each remaining one is
            // wrapped with params.showConfig.
            WatchedFeeds(more= focusData.more, offset = focusData.offset, feeds = refreshList.filterIsInstance<BaseFocusFeed>().map{ CommonFeed(it, params.showConfig) } )
        }

        onResult(r)
    }

    data class WatchedFeeds(val more:Boolean, val offset:String, val feeds : List<WatchedFeedItem>)
}
