/*
 * Renders a replay feed card as a header, a cover and a footer stacked vertically. bind pushes the
 * feed and its optional saved fold/selected state into each child. getFeedState reads the header's
 * current state back so the host can store it and pass it into a later bind. setListener hands one
 * Listener to all three children.
 */
package com.bralefen.feeds.replay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.feeds.footer.LinearFooterView;
import com.bralefen.feeds.header.LinearHeaderView;
import com.bralefen.feeds.live.LinearLiveView;

/**
 * 回放feed
 */
public class LinearReplayView extends LinearLayout implements FocusFeedUpdateInterface {
    private LinearHeaderView headerView;
    private ReplayCoverView coverView;
    private LinearFooterView footerView;

    private BaseFocusFeed feed;


    private Listener listener;

    public LinearReplayView(Context context) {
        super(context);
        initView(context);
    }

    public LinearReplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearReplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this view, so the header, cover and footer are found as its own children. bind
     * and setListener depend on all three being present.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.p);

        LayoutInflater.from(context).inflate(R.layout.t, this);
        headerView = findViewById(R.id.F);
        coverView = findViewById(R.id.n);
        footerView = findViewById(R.id.A);
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    @Override
    public void bind(BaseFocusFeed feed, LinearFeedState state, LinearShowConfig config, int position) {
        this.feed = feed;

        // With no saved state, the header is bound unfolded and unselected.
        boolean isFold = false;
        boolean isSelectedMoment = false;
        if (state != null) {
            isFold = state.fold;
            isSelectedMoment = state.selectedMoment;
        }

        headerView.bind(feed, isFold, isSelectedMoment, config);
        // The same flag drives the cover layout update and, as the second argument to the cover's
        // bind, whether tapping anywhere on the cover dispatches a cover click. For any other
        // type, whole-view clicks are cleared.
        final boolean hidePrivateFlag = feed.type == 5;
        LinearLiveView.updateCoverLayout(coverView, hidePrivateFlag, false);
        coverView.bind(feed, hidePrivateFlag);
        footerView.bind(feed, position, config);
    }

    @Override
    public LinearFeedState getFeedState() {
        // Taken from the header at call time, not from the state given to bind.
        return new LinearFeedState(headerView.isFold(), headerView.isSelectedMoment());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        coverView.setListener(listener);
        footerView.setListener(listener);
    }

    public interface Listener extends LinearHeaderView.Listener, LinearFooterView.Listener, ReplayCoverView.Listener {
    }
}
