/*
 * Shows the bottom strip of a linear feed row and turns its taps into listener calls. bind stores
 * the feed and its adapter position and fills the location, gift title, video play count, greeting
 * button and counts. A tap on the praise button flips the like locally, but only when the listener
 * reports that it sent the request. refreshFeed and updateInfo copy counts changed elsewhere into
 * the bound feed, matched by relateid, and redraw them. Every click handler does nothing until a
 * feed is bound and a listener is set.
 */
package com.bralefen.feeds.footer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.user.UserUtilsLite;

/**
 * The bottom of a linear feed row: the feed's place, its praise (like), comment and share counts,
 * a greeting button for someone else's feed, and "more". A video's play count opens the video.
 */
public class LinearFooterView extends LinearLayout {

    private final TextView locationView;
    private final TextView giftTitle;
    private final TextView watchesView;
    private final TextView sayHelloView;
    private final TextView shareView;
    private final TextView commentView;
    private final TextView praiseView;
    private final View moreView;

    /**
     * The feed whose counts are shown; changes to likes and counts are written into this object.
     */
    private BaseFocusFeed feed;
    /**
     * Row's adapter position from bind, handed on with comment clicks.
     */
    private int position;
    private Listener listener;

    public LinearFooterView(Context context) {
        this(context, null);
    }

    public LinearFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_footer_view, this);
        locationView = findViewById(R.id.linear_footer_location);
        giftTitle = findViewById(R.id.linear_footer_gift_title);
        watchesView = findViewById(R.id.linear_footer_watches);
        sayHelloView = findViewById(R.id.linear_footer_say_hello);
        shareView = findViewById(R.id.linear_footer_share);
        commentView = findViewById(R.id.linear_footer_comment);
        praiseView = findViewById(R.id.linear_footer_praise);
        moreView = findViewById(R.id.linear_footer_more);

        locationView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onFooterClick(feed, v);
            }
        });
        watchesView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onVideoDetailClick(feed, v);
            }
        });
        sayHelloView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onSayHelloClick(feed, v);
            }
        });
        shareView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onShareClick(feed, v);
            }
        });
        commentView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onCommentClick(feed, v, position);
            }
        });
        moreView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onMoreClick(feed, v);
            }
        });
        praiseView.setOnClickListener(v -> {
            // A false answer means nothing was sent, so the shown state stays as it is.
            if (listener == null || feed == null || !listener.onFavoriteClick(feed, v)) {
                return;
            }
            // the listener sent the like (or its undo) for the state shown; the row shows the new one
            feed.favorited = !feed.favorited;
            // Adds one for a new like and removes one for an undo, never below zero: 5 unliked
            // becomes 6 liked, while 0 with a like shown becomes 0.
            feed.praises = Math.max(0, feed.praises + (feed.favorited ? 1 : -1));
            showCounts();
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The view the voice player opens at (the footer's gift title). */
    public View getGiftTitle() {
        return giftTitle;
    }

    public void bind(BaseFocusFeed feed, int position, LinearShowConfig config) {
        this.feed = feed;
        this.position = position;
        // A null feed leaves the views showing the previous row's content; clicks then do nothing.
        if (feed == null) {
            return;
        }
        BaseFocusFeed real = feed.getRealFeed();
        // The place comes from the real feed (the forwarded one for a forward) and only when the
        // feed says it has a location.
        String location = real != null && feed.hasLocation() ? real.getLocation2() : null;
        locationView.setText(location == null ? "" : location);
        locationView.setVisibility(TextUtils.isEmpty(location) ? GONE : VISIBLE);

        String gift = feed.author == null ? null : feed.author.giftTitle;
        giftTitle.setText(gift == null ? "" : gift);
        giftTitle.setVisibility(TextUtils.isEmpty(gift) ? GONE : VISIBLE);

        // The play count shows only for a video, but its text is set for every feed.
        boolean video = feed.getRealFeed() instanceof VideoFeed;
        watchesView.setVisibility(video ? VISIBLE : GONE);
        watchesView.setText(getResources().getString(R.string.linear_footer_watches, feed.getRealWatch()));

        // A feed without an author counts as the user's own, so no greeting button is shown.
        boolean mine = feed.author == null || TextUtils.equals(feed.author.uid, UserUtilsLite.getUid());
        sayHelloView.setVisibility(mine ? GONE : VISIBLE);
        showCounts();
    }

    /** The feed's praise changed elsewhere (a voice feed praised from its player). */
    public void refreshFeed(BaseFocusFeed feed) {
        // Only the praise state is copied, and only when both feeds share a relateid.
        if (feed != null && this.feed != null && TextUtils.equals(feed.relateid, this.feed.relateid)) {
            this.feed.favorited = feed.favorited;
            this.feed.praises = feed.praises;
            showCounts();
        }
    }

    /** New counts after the user acted on the feed elsewhere (its detail page). */
    public void updateInfo(FeedUpdateInfo info) {
        // Ignored unless the info is for the bound feed; then praises, replies, reposts and the
        // like flag are taken over.
        if (info == null || feed == null || !TextUtils.equals(info.relateid, feed.relateid)) {
            return;
        }
        feed.praises = info.praises;
        feed.replies = info.replies;
        feed.reposts = info.reposts;
        feed.favorited = info.favorited;
        showCounts();
    }

    /**
     * Called only once a feed is bound, since it reads the feed directly.
     */
    private void showCounts() {
        praiseView.setSelected(feed.favorited);
        praiseView.setText(count(feed.praises, R.string.linear_footer_praise));
        commentView.setText(count(feed.replies, R.string.linear_footer_comment));
        shareView.setText(count(feed.reposts, R.string.linear_footer_share));
    }

    private String count(long n, int emptyText) {
        // A positive count shows its number; zero or less shows the label instead, e.g. 0 praises
        // shows the praise label's text.
        return n > 0 ? String.valueOf(n) : getResources().getString(emptyText);
    }

    /** What a row's footer reports. */
    public interface Listener {
        /** The like button; returns whether the like (or its undo) was sent. */
        boolean onFavoriteClick(BaseFocusFeed feed, View view);

        void onCommentClick(BaseFocusFeed feed, View view, int position);

        void onVideoDetailClick(BaseFocusFeed feed, View view);

        void onFooterClick(BaseFocusFeed feed, View view);

        void onMoreClick(BaseFocusFeed feed, View view);

        void onSayHelloClick(BaseFocusFeed feed, View view);

        void onShareClick(BaseFocusFeed feed, View view);
    }
}
