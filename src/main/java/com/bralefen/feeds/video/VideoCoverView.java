/*
 * Shows a video's first frame, its length and, for a forward, its title, and turns taps into
 * Listener calls. bind stores the feed and position it is given, then fills the views only when
 * feed.getRealFeed() is a VideoFeed. The callbacks receive the stored feed, not the real one. The
 * handlers read the fields at tap time, so the position reported is the one from the last bind.
 */
package com.bralefen.feeds.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.feeds.R;
import com.bralefen.utils.TimeUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A video's cover in a linear feed row: its first frame with a play mark and its length. A tap on
 * the picture opens the video (position: the row's adapter position), a tap on the text under it
 * opens the forwarded feed's detail.
 */
public class VideoCoverView extends RelativeLayout {

    private final SimpleDraweeView imageView;
    private final TextView durationView;
    private final TextView titleView;
    private BaseFocusFeed feed;
    /**
     * Reported by onVideoClick; it is the value from the last bind.
     */
    private int position;
    private Listener listener;

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_cover_view, this);
        imageView = findViewById(R.id.video_cover_image);
        durationView = findViewById(R.id.video_cover_duration);
        titleView = findViewById(R.id.video_cover_title);
        imageView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onVideoClick(feed, v, position);
            }
        });
        titleView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onFeedClick(feed, v);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(BaseFocusFeed feed, int position) {
        this.feed = feed;
        this.position = position;
        BaseFocusFeed real = feed == null ? null : feed.getRealFeed();
        // instanceof is also false for null, so this covers a null feed, a null real feed and any
        // real feed that is not a video. In each of these cases no view is changed.
        if (!(real instanceof VideoFeed)) {
            return;
        }
        VideoFeed video = (VideoFeed) real;
        FrescoImageLoader.getInstance().loadImage(imageView, video.image, "feed");
        // A zero or negative duration clears the text and hides the view. For example, 0 gives ""
        // and GONE, while a positive value is formatted by TimeUtils.formatDuration.
        durationView.setText(video.duration > 0 ? TimeUtils.formatDuration(video.duration) : "");
        durationView.setVisibility(video.duration > 0 ? VISIBLE : GONE);
        // The check is made on the feed passed in, not on the real video, so only the outer feed's
        // type decides.
        boolean forwarded = feed.type == 5;
        // A forward with a null title shows an empty but visible title view.
        titleView.setText(forwarded && video.title != null ? video.title : "");
        titleView.setVisibility(forwarded ? VISIBLE : GONE);
    }

    public interface Listener {
        void onFeedClick(BaseFocusFeed feed, View view);

        void onVideoClick(BaseFocusFeed feed, View view, int position);
    }
}
