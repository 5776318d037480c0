/*
 * Builds a video row of a linear feed list from an inflated header, video cover and footer,
 * binding all three from one feed. It reports the header's fold and selected-moment flags back
 * through getFeedState. Unlike the live cover, the video cover also gets the adapter position so
 * that a tap can report it. The forwarded cover layout reuses LinearLiveView.updateCoverLayout.
 */
package com.bralefen.feeds.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.R
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.live.LinearLiveView

/** A video in a linear feed list (or a forward of one): header, the video's cover, footer. */
class LinearVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), FocusFeedUpdateInterface {

    private val headerView: LinearHeaderView
    private val coverView: VideoCoverView
    private val footerView: LinearFooterView
    private var feed: BaseFocusFeed? = null

    /**
     * The setter pushes the same listener to all three parts; assigning null passes null to each.
     */
    var videoListener: Listener? = null
        set(value) {
            field = value
            headerView.setListener(value)
            coverView.setListener(value)
            footerView.setListener(value)
        }

    init {
        orientation = VERTICAL
        setBackgroundResource(R.drawable.linear_feed_background)
        LayoutInflater.from(context).inflate(R.layout.linear_video_view, this)
        headerView = findViewById(R.id.linear_header)
        coverView = findViewById(R.id.video_cover)
        footerView = findViewById(R.id.linear_footer)
    }

    override fun bind(feed: BaseFocusFeed, state: LinearFeedState?, config: LinearShowConfig?, position: Int) {
        this.feed = feed
        // A null state, or a null flag in it, falls back to false.
        headerView.bind(feed, state?.fold ?: false, state?.selectedMoment ?: false, config)
        // Type 5 is passed as the forwarded flag, as in the live row. The layout is reset on every
        // bind so that a reused view does not keep another row's inset.
        LinearLiveView.updateCoverLayout(coverView, feed.type == 5, feed.hasLocation())
        coverView.bind(feed, position)
        footerView.bind(feed, position, config)
    }

    /**
     * A new state object is built on each call from the header's current flags.
     */
    override fun getFeedState() = LinearFeedState(headerView.isFold, headerView.isSelectedMoment)

    override fun getFeed(): BaseFeed? = feed

    interface Listener : LinearHeaderView.Listener, LinearFooterView.Listener, VideoCoverView.Listener
}
