package com.bralefen.main.feed

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VoteParam
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.vote.FeedServiceImpl

/** Reads a vote's feed again (after a refused vote, to show the vote as it stands now). */
class GetFeedInfoUseCase {

    fun getForwardFeedInfo(param: VoteParam, onResult: (Either<Failure, BaseFocusFeed>) -> Unit) {
        FeedServiceImpl.getFeed(param.feedId, onResult)
    }
}
