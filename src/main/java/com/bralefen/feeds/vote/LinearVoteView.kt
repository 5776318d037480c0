/*
 * Renders a vote feed card as a RelativeLayout built from an inflated header, vote cover and
 * footer. bind stores the feed and passes it to the header, cover and footer in that order.
 * bindVote updates only the cover with vote data. getFeedState reads the fold and selected-moment
 * flags back from the header, so a caller can keep them and pass them to a later bind. setListener
 * hands one listener to all three children.
 */
package com.bralefen.feeds.vote

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.R
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView

class LinearVoteView : RelativeLayout, FocusFeedUpdateInterface {
    private var feed: BaseFeed? = null
    private var header: LinearHeaderView? = null
    private var footer: LinearFooterView? = null
    private var cover: VoteCoverView? = null
    private var listener: Listener? = null

    constructor(context: Context?) : super(context) {
        init(context)
    }

    private fun init(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.linear_vote_view, this)
        setBackgroundResource(R.drawable.linear_feed_background)
        cover = findViewById(R.id.vote_cover)
        header = findViewById(R.id.linear_header)
        footer = findViewById(R.id.linear_footer)
    }

    override fun bind(feed: BaseFocusFeed?, state: LinearFeedState?, config: LinearShowConfig?, clickType: Int) {
        // The feed is stored before any child is bound, so getFeed returns it even when bindCover
        // skips the cover.
        this.feed = feed
        val isForwardFeed = feed is ForwardFeed

        // A null state binds the header as not folded and not a selected moment.
        header?.bind(feed, state?.fold ?: false, state?.selectedMoment ?: false, config)
        // the cover gets 1 for forwarded feeds, 0 otherwise
        bindCover(feed, if (isForwardFeed) 1 else 0)
        // The footer gets the caller's clickType unchanged, while the cover gets the value derived
        // above.
        footer?.bind(feed, clickType, config)
    }

    override fun getFeed(): BaseFeed? = feed

    override fun getFeedState(): LinearFeedState {
        // The flags come from the header's current state, not from the state last passed to bind,
        // so user toggles since then are included.
        return LinearFeedState(header?.isFold() ?: false, header?.isSelectedMoment() ?: false)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
        // Listener extends all three child listener types, so the same object can be given to each
        // child.
        header?.setListener(listener)
        cover?.setListener(listener)
        footer?.setListener(listener)
    }

    fun bindVote(vote: VoteFeed) {
        cover?.bindVote(vote)
    }

    fun bindCover(feed: BaseFocusFeed?, clickType: Int) {
        // When the feed or its real feed is null, the cover is not rebound and keeps whatever it
        // showed before.
        if (feed?.getRealFeed() == null)
            return
        cover?.bind(feed, clickType)
    }

    interface Listener : LinearHeaderView.Listener, LinearFooterView.Listener, VoteCoverView.Listener
}
