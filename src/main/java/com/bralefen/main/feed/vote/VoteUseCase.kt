package com.bralefen.main.feed.vote

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteParam
import com.bralefen.bean.feed.VoteResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/**
 * Votes, then reads the vote's feed again for its new counts: the answer is the vote's options
 * with their numbers and the number of voters. A refused vote or a failed read is the failure.
 */
class VoteUseCase(private val voteService: VoteServiceImpl, private val feedService: FeedServiceImpl) :
        UseCase<VoteResult, VoteParam>() {

    override fun run(params: VoteParam, onResult: (Either<Failure, VoteResult>) -> Unit) {
        voteService.vote(params) { voted ->
            voted.fold({ failure -> onResult(Either.Left(failure)) }, {
                feedService.getFeed(params.feedId) { read ->
                    read.fold({ failure -> onResult(Either.Left(failure)) }, { feed ->
                        val vote = feed.realFeed as? VoteFeed
                        if (vote == null) {
                            onResult(Either.Left(ErrorFailure(-1, null)))
                        } else {
                            onResult(Either.Right(VoteResult().apply {
                                voteid = params.voteId
                                options = vote.options
                                people = vote.people ?: 0
                            }))
                        }
                    })
                }
            })
        }
    }
}
