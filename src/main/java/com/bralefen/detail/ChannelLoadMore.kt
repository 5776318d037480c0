package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.staggeredfeed.GetLiveServiceFactoryImpl
import com.bralefen.staggeredfeed.GetStaggeredLivesUseCase

/**
 * Next pages of a channel feed for the watch pager: each page moves the offset on and adds its
 * items to the shown ones, and only the live feeds of a page are handed on.
 */
class ChannelLoadMore(private val channelParams: WatchesChannelParams) : WatchesListLoadMore {

    private var more = channelParams.more
    private var useCaseParams = channelParams.getLiveParams
    private val useCase = GetStaggeredLivesUseCase(GetLiveServiceFactoryImpl().get())

    override fun hasMore(): Boolean = more

    override fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit) {
        useCase.execute(useCaseParams) { either ->
            onResult.invoke(either.map { result ->
                val page = result.wrapper
                more = page.more
                useCaseParams = useCaseParams.copy(
                    getLiveParams = useCaseParams.getLiveParams.copy(offset = page.offset),
                    currentItems = useCaseParams.currentItems + page.data.map { it.first }
                )
                page.data.mapNotNull { it.second as? LiveFeed }
            })
        }
    }
}
