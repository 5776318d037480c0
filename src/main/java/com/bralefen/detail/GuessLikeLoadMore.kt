package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.live.guesslike.LiveGuessLikeNetUtils

class GuessLikeLoadMore(private val guessLikeParams: GuessLikeParams) : WatchesListLoadMore {

    var liveId = guessLikeParams.liveId
    var more = guessLikeParams.more
    /**
     * Starts from a copy with currentFeeds cleared, so previously shown feeds are not carried into
     * requests.
     */
    var hotFeedParams = guessLikeParams.hotFeedParams.copy(currentFeeds = emptyList())


    fun resetLoading(isLoad: Boolean) {

    }

    override fun hasMore(): Boolean = more

    override fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit) {
        LiveGuessLikeNetUtils.loadGuessLike(liveId, hotFeedParams.offset, hotFeedParams.num, object : LiveGuessLikeNetUtils.LoadDataListener {
            override fun onLoaded(focusData: List<LiveFeed>, success: Boolean, isMore: Boolean, offset: Int) {
                // An empty successful page is reported as a server error, and more is left
                // unchanged in that case.
                if (success && focusData.size > 0) {
                    more = isMore
                    // The returned offset is stored, and the next request reads it from
                    // hotFeedParams.offset.
                    hotFeedParams = hotFeedParams.copy(offset = offset.toString())
                    onResult.invoke(Either.Right(focusData))
                } else {
                    onResult.invoke(Either.Left(Failure.ServerError()))
                }
                // Runs after the result callback on both success and failure.
                resetLoading(false)
            }
        })
    }

}
