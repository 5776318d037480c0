/*
 * Builds the vote card listener by combining header and footer listeners with a VoteCoverImpl
 * whose vote results go to the cover params' onVoteResult callback.
 */
@file:JvmName("VoteCoverImplKt")

package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.VoteCoverParams
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.main.feed.linear.LinearVoteImpl

fun createVoteCover(params: LinearFeedImplParams<VoteCoverParams>): LinearVoteView.Listener {
    return LinearVoteImpl(
        headerImpl = createHeaderListener(params.header),
        voteCoverImpl = VoteCoverImpl(onResult = params.cover.onVoteResult),
        footerImpl = createFooterListener(params.footer)
    )
}
