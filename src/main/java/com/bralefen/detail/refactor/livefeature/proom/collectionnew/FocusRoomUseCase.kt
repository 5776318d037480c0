/*
 * Loads one page of the focus room feed from FocusRoomService and turns it into a
 * FocusRoomPageModel. run builds the service request from Param with a fixed page size. On
 * success, the first page keeps the returned feeds as they are. Later pages first pass them
 * through mergeWatched together with the items already shown. Each feed is then wrapped in a
 * SealedFocusRoomItemFeed case by its runtime type, and a failure reaches onResult unchanged.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import com.bralefen.bean.DividerFeed
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.feeds.LinearFeed
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.watched.filterDuplicates
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.main.feed.rlw.PageModel

class FocusRoomUseCase: UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>() {

    data class Param(val offset: String?, val current: List<SealedFocusRoomItemFeed>, val count: String?) {
        /**
         * A null or empty offset counts as the first page, so the current items are not merged in.
         */
        val isFirstPage = offset.isNullOrEmpty()
    }

    private fun Param.toServiceParam(): FocusRoomService.Param {
        // The page size is always 20 whatever the caller holds; offset and count pass through as
        // given.
        return FocusRoomService.Param(this.offset, 20, this.count)
    }

    private fun List<SealedFocusRoomItemFeed>.mergeWatched(
        feeds: List<BaseFeed>
    ): List<BaseFeed> {
        // Only items whose linearFeed and baseFeed are both non-null add a feed here; the others
        // are left out.
        val watchedFeeds: List<BaseFeed> = mutableListOf<BaseFeed>().apply {
            this@mergeWatched.forEach {
                it.linearFeed?.baseFeed?.let(::add)
            }
        }
        // The shown feeds are the receiver and the new page's feeds the argument, so the result is
        // whatever filterDuplicates makes of the two lists.
        return watchedFeeds.filterDuplicates(feeds)
    }

    private fun List<BaseFeed>.toFocusItems(): List<SealedFocusRoomItemFeed> {
        // Branches are tried top to bottom; a feed that matches none becomes a generic linear item
        // with LinearFeedState(false, false) and the default show config.
        return this.map { feed ->
            when (feed) {
                is RecommendFollowFeed -> SealedFocusRoomItemFeed.RecommendFeed(feed)
                is LiveFeed -> SealedFocusRoomItemFeed.LiveItemFeed(feed)
                is HeadLineFeed -> SealedFocusRoomItemFeed.HeadLineItemFeed(feed)
                is DividerFeed -> SealedFocusRoomItemFeed.DividerItemFeed(feed)
                is VoiceAnchorFeed -> SealedFocusRoomItemFeed.VoiceItemFeed(feed)
                else -> {
                    SealedFocusRoomItemFeed.CommonLinearFeedItem(
                        LinearFeed(
                            feed,
                            LinearFeedState(false, false),
                            LinearShowConfig.DEFAULT
                        )
                    )
                }
            }
        }
    }

    /**
     * count stays private and is read through getCount; equals and hashCode both cover count,
     * more, offset and items, so pages with equal values compare equal.
     */
    class FocusRoomPageModel(
        private val count: String?,
        override val more: Boolean,
        override val offset: String?,
        override val items: List<SealedFocusRoomItemFeed>
    ) : PageModel<SealedFocusRoomItemFeed> {

        fun getCount(): String? {
            return count
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FocusRoomPageModel) return false

            if (count != other.count) return false
            if (more != other.more) return false
            if (offset != other.offset) return false
            if (items != other.items) return false

            return true
        }

        override fun hashCode(): Int {
            // A null count hashes to 0, the same as the explicit null handling for offset below.
            var result = count.hashCode()
            result = 31 * result + (if (more) 1 else 0)
            result = 31 * result + (offset?.hashCode() ?: 0)
            result = 31 * result + items.hashCode()
            return result
        }

        override fun toString(): String {
            return "FocusRoomPageModel(count=$count, more=$more, offset=$offset, items=$items)"
        }
    }

    override fun run(params: Param, onResult: (Either<Failure, FocusRoomPageModel>) -> Unit) {
        FocusRoomService.request(params.toServiceParam()) { either ->
            either.map {
                // A null feeds list from the service is treated as empty on both paths.
                val feeds = if (params.isFirstPage) {
                    it.feeds ?: emptyList()
                } else {
                    params.current.mergeWatched(it.feeds ?: emptyList())
                }
                FocusRoomPageModel(
                    more = it.more,
                    offset = it.offset,
                    count = it.count,
                    items = emptyList<SealedFocusRoomItemFeed>() + feeds.toFocusItems()
                )
            }.let(onResult)
        }
    }
}
