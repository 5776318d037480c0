/*
 * Vertical feed card stacking a header, an image cover and a footer inflated from one layout. bind
 * hands one feed to all three parts, and setListener hands one listener to all three, which is why
 * Listener extends the three parts' listener interfaces. Fold and selected-moment state round-trip
 * through LinearFeedState: bind applies it to the header and getFeedState reads it back.
 */
package com.bralefen.feeds.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.feeds.footer.LinearFooterView;
import com.bralefen.feeds.header.LinearHeaderView;
import com.bralefen.feeds.live.LinearLiveView;

public class LinearImageView extends LinearLayout implements FocusFeedUpdateInterface {

    private ImageCoverView coverView;
    private Listener listener;

    private LinearHeaderView headerView;
    private LinearFooterView footerView;

    private BaseFocusFeed feed;


    public LinearImageView(Context context) {
        super(context);
        init(context);
    }

    public LinearImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this; inflating with this view as root attaches the layout, so
     * findViewById finds the children directly.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.linear_feed_background);
        LayoutInflater.from(context).inflate(R.layout.linear_image_view, this);
        this.headerView = findViewById(R.id.linear_header);
        this.coverView = findViewById(R.id.image_cover);
        this.footerView = findViewById(R.id.linear_footer);
    }

    @Override
    public BaseFeed getFeed() {
        return this.feed;
    }

    @Override
    public void bind(BaseFocusFeed feed, LinearFeedState feedState, LinearShowConfig config, int position) {
        // The feed must be non-null because its type is read below; a null feedState means neither
        // folded nor selected.
        this.feed = feed;
        boolean getPin = false;
        boolean getFollower = false;
        if (feedState != null) {
            getPin = feedState.fold;
            getFollower = feedState.selectedMoment;
        }
        this.headerView.bind(feed, getPin, getFollower, config);
        boolean isLive = feed.type == 5;
        // Type 5 marks a live feed, and the cover's layout is adjusted for it and for location
        // before setFeed, which casts the real feed to ImageFeed.
        LinearLiveView.updateCoverLayout(this.coverView, isLive, feed.hasLocation());

        this.coverView.setFeed(feed);
        this.footerView.bind(feed, position, config);
    }

    @Override
    public LinearFeedState getFeedState() {
        // Returns a new snapshot of the header's current state on each call.
        return new LinearFeedState(headerView.isFold()
                , headerView.isSelectedMoment());
    }




    public ImageCoverView getImageCoverView(){
        return coverView;
    }

    public void setListener(Listener listener) {
        // Stored, and the same object goes to all three parts; only the cover and header take it
        // through their own listener types.
        this.listener = listener;
        this.headerView.setListener(listener);
        this.coverView.setListener(listener);
        this.footerView.setListener(listener);
    }

    public void updateInfo(FeedUpdateInfo info) {
        // Only the footer shows updatable info, so header and cover are untouched.
        this.footerView.updateInfo(info);
    }

    public interface Listener extends LinearHeaderView.Listener, LinearFooterView.Listener, ImageCoverView.Listener {

    }


}
