/*
 * Builds one live row of a linear feed list from an inflated layout of three parts (header, live
 * cover, footer) and implements FocusFeedUpdateInterface so the list can bind it and read its
 * state back. bind hands the same feed to each part and sets the cover's forwarded layout before
 * binding the cover. getFeedState reads the fold and selected-moment flags from the header, the
 * same pair bind takes in. Taps only reach someone after setLiveListener, since each part reports
 * clicks to its own listener.
 */
package com.bralefen.feeds.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.feeds.footer.LinearFooterView;
import com.bralefen.feeds.header.LinearHeaderView;
import com.bralefen.utils.DisplayUtils;

/**
 * A live in a linear feed list (or a forward of one): header, the live's cover, footer.
 */
public class LinearLiveView extends LinearLayout implements FocusFeedUpdateInterface {

    private final LinearHeaderView headerView;
    private final LiveCoverView coverView;
    private final LinearFooterView footerView;
    private BaseFocusFeed feed;

    public LinearLiveView(Context context) {
        this(context, null);
    }

    public LinearLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.linear_feed_background);
        LayoutInflater.from(context).inflate(R.layout.linear_live_view, this);
        headerView = findViewById(R.id.linear_header);
        coverView = findViewById(R.id.live_cover);
        footerView = findViewById(R.id.linear_footer);
    }

    /**
     * Lays out a row's cover: a forwarded feed's cover sits on a grey panel inset from the row's
     * edges, a feed's own cover has neither.
     */
    public static void updateCoverLayout(View cover, boolean forwarded, boolean hasLocation) {
        if (cover == null) {
            return;
        }
        // The inset is 8 dp converted to pixels for a forward and 0 otherwise. Padding and
        // background are both set in every case, so a reused view that last showed a forward loses
        // its inset and colour.
        int inset = forwarded ? DisplayUtils.dip2px(8) : 0;
        cover.setPadding(inset, inset, inset, inset);
        cover.setBackgroundColor(forwarded ? DisplayUtils.getColor(R.color.image_cover_group_background) : 0);
    }

    @Override
    public void bind(BaseFocusFeed feed, LinearFeedState state, LinearShowConfig config, int position) {
        this.feed = feed;
        // A null state means neither folded nor a selected moment.
        headerView.bind(feed, state != null && state.fold, state != null && state.selectedMoment, config);
        // Type 5 is the value passed as the forwarded flag. The layout is reset on every bind
        // because the view may be reused for a different row.
        updateCoverLayout(coverView, feed.type == 5, feed.hasLocation());
        coverView.bind(feed);
        footerView.bind(feed, position, config);
    }

    @Override
    public LinearFeedState getFeedState() {
        // A new state object is built on each call from the header's current flags, so it does not
        // follow later header changes.
        return new LinearFeedState(headerView.isFold(), headerView.isSelectedMoment());
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    /**
     * One object serves all three parts, which is why Listener joins the three part interfaces.
     */
    public void setLiveListener(Listener listener) {
        headerView.setListener(listener);
        coverView.setListener(listener);
        footerView.setListener(listener);
    }

    public interface Listener extends LinearHeaderView.Listener, LinearFooterView.Listener, LiveCoverView.Listener {
    }
}
