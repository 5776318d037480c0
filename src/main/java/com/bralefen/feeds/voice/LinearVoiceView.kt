/*
 * Builds a vertical voice feed card from a header, a voice cover and a footer, all inflated once
 * in init. bind stores the feed, passes the fold and selected-moment flags from state to the
 * header, sizes the cover, then binds the cover and the footer. getFeedState reads the same two
 * flags back from the header. setListener hands one listener to all three child views, which is
 * why Listener extends all three child listener interfaces.
 */
package com.bralefen.feeds.voice

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.R
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.live.LinearLiveView

class LinearVoiceView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), FocusFeedUpdateInterface {
    private var feed: BaseFocusFeed? = null
    private var headerView: LinearHeaderView? = null
    private var coverView: VoiceCoverView? = null
    private var footerView: LinearFooterView? = null

    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.linear_feed_background)
        LayoutInflater.from(this.context).inflate(R.layout.linear_voice_view, this)

        headerView = findViewById(R.id.linear_header)
        coverView = findViewById(R.id.voice_cover)
        footerView = findViewById(R.id.linear_footer)
    }

    override fun getFeed() = feed

    override fun bind(feed: BaseFocusFeed?, state: LinearFeedState?, config: LinearShowConfig?, position: Int) {
        this.feed = feed

        // A null state binds both flags as false.
        headerView?.bind(feed, state?.fold ?: false, state?.selectedMoment ?: false, config)

        // The second argument is true only for a non-null feed whose type is 5, and the third is
        // false when feed is null.
        LinearLiveView.updateCoverLayout(
            coverView,
            feed != null && feed.type == 5,
            feed?.hasLocation() ?: false
        )
        bindCoverFeed(feed)
        // The footer's giftTitle is captured here and later reported to onPlayClicked.
        coverView?.bindClickListeners(feed, footerView?.giftTitle)

        footerView?.bind(feed, position, config)
    }

    override fun getFeedState() = LinearFeedState(headerView?.isFold() ?: false, headerView?.isSelectedMoment() ?: false)

    interface Listener : LinearHeaderView.Listener, LinearFooterView.Listener, VoiceCoverView.VoicePlayViewListener

    /**
     * Refreshes only the footer and leaves the header and cover as they were last bound.
     */
    fun updateFooterFeed(feed: BaseFocusFeed?) {
        footerView?.refreshFeed(feed)
    }

    /**
     * Rebinds only the cover, which re-reads the first voice entry's duration and playing flag.
     */
    fun bindCoverFeed(feed: BaseFocusFeed?) {
        coverView?.bindFeed(feed)
    }

    fun setListener(listener: Listener) {
        headerView?.setListener(listener)
        // The property setter also forwards this listener to the ImageCoverView base.
        coverView?.listener = listener
        footerView?.setListener(listener)
    }
}
