package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.FeedView;

/**
 * A hot-list grid cell that can be the list's auto-play cell (LiveAutoPlayController makes at most
 * one cell active at a time). A touch on the active cell stays with it.
 */
public class HotFeedGridView extends FrameLayout implements FeedView {

    private boolean active;
    private BaseFeed feed;

    public HotFeedGridView(Context context) {
        super(context);
    }

    public HotFeedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFeed(BaseFeed feed) {
        this.feed = feed;
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    /** Makes this cell the playing one. */
    public void play() {
        active = true;
    }

    public void pause() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }
}
