/*
 * Builds a text row of a linear feed list from an inflated layout with only a header and a footer.
 * It implements FocusFeedUpdateInterface so the list can bind it and read its state back. bind
 * passes the feed to the header with the fold and selected-moment flags, then to the footer with
 * the adapter position. getFeedState returns the header's current flags, the same pair bind takes
 * in. With no cover there is no forwarded-layout step, unlike the live and video rows.
 */
package com.bralefen.feeds.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.feeds.footer.LinearFooterView;
import com.bralefen.feeds.header.LinearHeaderView;

/** A text feed in a linear feed list: the header (which shows the text) and the footer. */
public class LinearTextView extends LinearLayout implements FocusFeedUpdateInterface {

    private final LinearHeaderView headerView;
    private final LinearFooterView footerView;
    private BaseFocusFeed feed;

    public LinearTextView(Context context) {
        this(context, null);
    }

    public LinearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.linear_feed_background);
        LayoutInflater.from(context).inflate(R.layout.linear_text_view, this);
        headerView = findViewById(R.id.linear_header);
        footerView = findViewById(R.id.linear_footer);
    }

    @Override
    public void bind(BaseFocusFeed feed, LinearFeedState state, LinearShowConfig config, int position) {
        this.feed = feed;
        // A null state means unfolded and not a selected moment.
        headerView.bind(feed, state != null && state.fold, state != null && state.selectedMoment, config);
        footerView.bind(feed, position, config);
    }

    @Override
    public LinearFeedState getFeedState() {
        // A new state object is built on each call from the header's current flags.
        return new LinearFeedState(headerView.isFold(), headerView.isSelectedMoment());
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    /**
     * Listener joins the header and footer interfaces so that one object can be set on both parts.
     */
    public void setTextFeedListener(Listener listener) {
        headerView.setListener(listener);
        footerView.setListener(listener);
    }

    public interface Listener extends LinearHeaderView.Listener, LinearFooterView.Listener {
    }
}
