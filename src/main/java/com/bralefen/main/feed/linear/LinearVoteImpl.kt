/*
 * Listener for linear vote feed rows. Feed taps, option picks and priority taps go to the vote
 * cover listener, and header and footer taps go to the inherited delegates.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.feeds.vote.VoteCoverView

class LinearVoteImpl(
    headerImpl: LinearHeaderView.Listener,
    voteCoverImpl: VoteCoverView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), VoteCoverView.Listener, LinearVoteView.Listener {

    private val voteCoverListener = voteCoverImpl

    override fun onFeedClick(feed: BaseFocusFeed, v: View) {
        voteCoverListener.onFeedClick(feed, v)
    }

    /**
     * Option picks pass the view and three strings, not a feed object, and the strings reach the
     * delegate unchanged.
     */
    override fun onVoteOptionClick(view: View, voteId: String, options: String, feedId: String) {
        voteCoverListener.onVoteOptionClick(view, voteId, options, feedId)
    }

    override fun onPriorityClick(focusFeed: BaseFocusFeed, view: View, voteContent: String) {
        voteCoverListener.onPriorityClick(focusFeed, view, voteContent)
    }
}
