/*
 * Shows a live's picture, watcher count and title in a feed row and turns taps into Listener
 * calls. bind stores the feed it is given and fills the views from feed.getRealFeed(), while both
 * click callbacks receive the stored feed rather than the real one. The click handlers read feed
 * and listener at tap time, so bind and setListener may come in either order. A tap before both
 * are set is dropped.
 */
package com.bralefen.feeds.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.R;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A live's cover in a linear feed row: its picture with the "live" mark and the watcher count,
 * and its title under it. A tap on the picture enters the live, a tap on the title opens the
 * forwarded feed's detail.
 */
public class LiveCoverView extends RelativeLayout {

    private final SimpleDraweeView imageView;
    private final TextView watchesView;
    private final TextView titleView;
    private BaseFocusFeed feed;
    private Listener listener;

    public LiveCoverView(Context context) {
        this(context, null);
    }

    public LiveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_cover_view, this);
        imageView = findViewById(R.id.live_cover_image);
        watchesView = findViewById(R.id.live_cover_watches);
        titleView = findViewById(R.id.live_cover_title);
        imageView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onLiveCoverClick(feed, v);
            }
        });
        titleView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onLiveDetailClick(feed, v);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(BaseFocusFeed feed) {
        this.feed = feed;
        // A null feed or a null real feed returns before any view is touched.
        BaseFocusFeed live = feed == null ? null : feed.getRealFeed();
        if (live == null) {
            return;
        }
        FrescoImageLoader.getInstance().loadImage(imageView, live.image, "feed");
        // The watcher count is the format argument of the live_cover_watches string resource.
        watchesView.setText(getResources().getString(R.string.live_cover_watches, live.watches));
        // A null title is set as empty text.
        titleView.setText(live.title == null ? "" : live.title);
    }

    public interface Listener {
        void onLiveDetailClick(BaseFocusFeed feed, View view);

        void onLiveCoverClick(BaseFocusFeed feed, View view);
    }
}
