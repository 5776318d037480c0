package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.ActivityInfo
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.CategoryBean
import com.bralefen.topic.model.category.FeedsSetting

/**
 * Gets one page of a category's lives and turns it into staggered feed items: a section title
 * above each section when the page has several, a cell per live, activity and dispatch channel
 * (other feed kinds are left out), and the tiles row on the first page. Lives already in
 * params.currentItems are left out of a next page.
 */
class GetStaggeredLivesUseCase(private val service: GetServiceE<GetLiveParams, CategoryBean>) :
    UseCase<GetStaggeredLivesUseCase.GetStaggeredLivesUseCaseResult, GetStaggeredLivesUseCaseParams>() {

    /** One page: its items (each with the feed it came from, if any), the next cursor and whether more pages exist. */
    data class Wrapper(val data: List<Pair<StaggeredFeedItem, BaseFeed?>>, val offset: String?, val more: Boolean)

    data class GetStaggeredLivesUseCaseResult(val wrapper: Wrapper, val feedsSetting: FeedsSetting?)

    override fun execute(
        params: GetStaggeredLivesUseCaseParams,
        callback: (Either<Failure, GetStaggeredLivesUseCaseResult>) -> Unit
    ) {
        service.execute(params.getLiveParams) { result ->
            when (result) {
                is Either.Left -> callback(Either.Left(result.a))
                is Either.Right -> callback(Either.Right(toResult(result.b, params)))
            }
        }
    }

    companion object {

        fun toResult(bean: CategoryBean, params: GetStaggeredLivesUseCaseParams): GetStaggeredLivesUseCaseResult {
            val shown = params.currentItems.filterIsInstance<BaseFeedItem>().map { it.relatedId }.toHashSet()
            val firstPage = params.getLiveParams.offset.isNullOrEmpty()
            val data = arrayListOf<Pair<StaggeredFeedItem, BaseFeed?>>()
            val tiles = bean.tileWrapperBean?.tilesList
            if (firstPage && !tiles.isNullOrEmpty()) {
                data.add(Pair(TilesItem(tiles, bean.tileWrapperBean?.layout ?: ""), null))
            }
            val sections = bean.sections ?: emptyList()
            val titled = bean.hasMultiSection()
            for (section in sections) {
                if (titled && !section.title.isNullOrEmpty()) {
                    data.add(Pair(SectionTitle(section.title, section.setting?.show_more == true), null))
                }
                for (feed in section.feeds ?: emptyList<BaseFeed>()) {
                    val item = toItem(feed) ?: continue
                    if (item is BaseFeedItem && !shown.add(item.relatedId)) {
                        continue
                    }
                    data.add(Pair(item, feed))
                }
            }
            val setting = bean.feedsSetting ?: sections.firstOrNull()?.setting ?: params.feedsSetting
            return GetStaggeredLivesUseCaseResult(Wrapper(data, bean.offset, bean.more == true), setting)
        }

        /** The item of one feed; null for kinds a staggered feed does not show. */
        fun toItem(feed: BaseFeed): StaggeredFeedItem? {
            return when (feed) {
                is LiveFeed -> toFeedItem(feed)
                is ActivityInfo -> ActivityItem("", feed.url ?: "", feed.tjdot)
                is DispatchChannelFeed ->
                    StaggeredDispatchChannelFeed(feed, feed.topicFeeds?.filterIsInstance<LiveFeed>() ?: emptyList())
                else -> null
            }
        }

        fun toFeedItem(live: LiveFeed): BaseFeedItem {
            return BaseFeedItem(
                relatedId = live.relateid ?: "",
                authorId = live.author?.uid ?: "",
                authorName = live.author?.nickname ?: "",
                title = live.title ?: "",
                cover = live.image ?: "",
                coverWidth = live.width,
                coverHeight = live.height,
                heat = if (live.current_heat > 0) live.current_heat else live.watches,
                location = live.location ?: "",
                cornerText = live.corner_text ?: "",
                sn = live.sn ?: "",
                channel = live.relay?.channel ?: "",
                usign = live.relay?.usign ?: "",
                tjdot = live.tjdot
            )
        }
    }
}
