/*
 * Builds a replay's moments strip in code: a title above a horizontal row of clip covers, placed
 * by a RelativeLayout rule that puts the row below the title's generated id. bind stores the feed
 * and rebuilds the row from its videos. The title and every clip report taps through the one
 * listener, which can be set before or after bind because taps read it when they happen.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.VideoBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.ixvavan.kuaiya.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The highlight clips of a replay (ReplayFeed.videos) under its cover: a title that opens the
 * replay's moments, and the first clips' covers, each of which plays its clip.
 */
public class MomentView extends RelativeLayout {
    /**
     * Caps the covers bind adds: with five videos, only the first three appear.
     */
    static final int MAX_CLIPS = 3;

    public interface Listener {
        void onMomentClick(View view, BaseFeed feed);

        /** action: the id of the clip to play. */
        void onVideoPlay(View view, BaseFeed feed, String action);
    }

    private final TextView titleView;
    private final LinearLayout clipsView;
    private Listener listener;
    private ReplayFeed feed;

    public MomentView(Context context) {
        this(context, null);
    }

    public MomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        // The row's BELOW rule needs a real id on the title, and generateViewId supplies one that
        // does not clash with resource ids.
        titleView.setId(View.generateViewId());
        titleView.setText(R.string.moment_view_title);
        titleView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMomentClick(v, feed);
            }
        });
        addView(titleView);
        clipsView = new LinearLayout(context);
        clipsView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, titleView.getId());
        addView(clipsView, params);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(ReplayFeed feed) {
        this.feed = feed;
        // Clears the previous feed's clips first, so rebinding a reused view does not stack rows;
        // a null feed or a null video list leaves the row empty.
        clipsView.removeAllViews();
        List<VideoBean> videos = feed == null ? null : feed.videos;
        if (videos == null) {
            return;
        }
        // Each cover is a 72dp square: at density 2 that is 144 px, with a right margin of 144 /
        // 12 = 12 px.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < videos.size() && i < MAX_CLIPS; i++) {
            final VideoBean video = videos.get(i);
            View clip;
            // Without Fresco set up, the clip is a plain grey View that still plays on tap but
            // shows no cover.
            if (Fresco.hasBeenInitialized()) {
                SimpleDraweeView cover = new SimpleDraweeView(getContext());
                cover.setImageURI(TextUtils.isEmpty(video.cover) ? null : Uri.parse(video.cover));
                clip = cover;
            } else {
                clip = new View(getContext());
            }
            clip.setBackgroundColor(0xFF555555);
            clip.setOnClickListener(v -> {
                if (listener != null) {
                    // The clip id is captured per clip, while the feed is read from the field at
                    // tap time.
                    listener.onVideoPlay(v, this.feed, video.videoid);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 12;
            clipsView.addView(clip, params);
        }
    }
}
