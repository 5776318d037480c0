/*
 * Carries one callback, which gets either a Failure or a VoteResult.
 */
package com.bralefen.feeds.mvvm

import com.bralefen.bean.feed.VoteResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

data class VoteCoverParams(val onVoteResult: (Either<Failure, VoteResult>) -> Unit)
