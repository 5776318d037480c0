/*
 * Lays out one feed item vertically as a header, a web cover and a footer inflated from
 * linear_web_dynamic_view, and passes each bind call on to those three children. bind stores the
 * feed and turns the optional LinearFeedState into the two flags the header takes, while
 * getFeedState reads the same two flags back from the header so a caller can save them and hand
 * them to a later bind. setListener gives one listener to both header and footer, which is why
 * Listener merges their two listener interfaces.
 */
package com.bralefen.feeds.web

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

class LinearWebDynamicView : LinearLayout, FocusFeedUpdateInterface {

    interface Listener : LinearHeaderView.Listener, LinearFooterView.Listener

    private var focusFeed: BaseFocusFeed? = null

    private lateinit var headerView: LinearHeaderView

    private lateinit var coverView: WebDynamicCoverView

    private lateinit var footerView: LinearFooterView

    private var listener: Listener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Every constructor calls this; inflating with this view as root attaches the layout's
     * children directly, so the lateinit child views are set before any bind.
     */
    private fun initView(context: Context) {
        orientation = VERTICAL
        setBackgroundResource(R.drawable.feed_bg)
        val childView = LayoutInflater.from(context)
                .inflate(R.layout.linear_web_dynamic_view, this)

        headerView = childView.findViewById(R.id.linear_header_view)
        coverView = childView.findViewById(R.id.cover_view)
        footerView = childView.findViewById(R.id.linear_footer_view)
    }

    override fun getFeed(): BaseFeed? {
        return focusFeed
    }

    override fun bind(
            focusFeed: BaseFocusFeed,
            linearFeedState: LinearFeedState?,
            showConfig: LinearShowConfig?,
            positionInAdapter: Int
    ) {
        this.focusFeed = focusFeed

        val follow: Boolean
        val collected: Boolean
        // A null state means nothing was saved, so both header flags start false.
        if (linearFeedState != null) {
            follow = linearFeedState.fold
            collected = linearFeedState.selectedMoment
        } else {
            follow = false
            collected = false
        }

        headerView.bind(focusFeed, follow, collected, showConfig)

        coverView.setFeed(focusFeed)

        footerView.bind(focusFeed, positionInAdapter, showConfig)
    }

    override fun getFeedState(): LinearFeedState {
        val follow = headerView.isFold()
        val collected = headerView.isSelectedMoment()
        return LinearFeedState(follow, collected)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
        headerView.setListener(listener)
        footerView.setListener(listener)
    }

}
