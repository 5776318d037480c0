package com.bralefen.main.pengpeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.play.BralefenPlayView;

/**
 * Plays one identity video (a work published in mode 4, see PengPengIDVideoManager) full screen in
 * the app's player; a tap pauses or resumes it. A feed without a video closes the screen.
 */
public class IDVideoPlayActivity extends BaseActivity {

    private static final String EXTRA_FEED = "id_video_feed";

    private BralefenPlayView playView;
    /** Paused by leaving the screen, so coming back resumes it; a tap-pause stays paused. */
    private boolean pausedByStop;

    public static void launch(VideoFeed feed, Context context) {
        Intent intent = new Intent(context, IDVideoPlayActivity.class);
        intent.putExtra(EXTRA_FEED, feed);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoFeed feed = getIntent().getParcelableExtra(EXTRA_FEED);
        if (feed == null || TextUtils.isEmpty(feed.mp4)) {
            finish();
            return;
        }
        playView = new BralefenPlayView(this);
        setContentView(playView);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playView.isPaused()) {
                    playView.resume();
                } else if (playView.isPlaying()) {
                    playView.pause();
                }
            }
        });
        playView.play(feed.mp4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null && playView.isPlaying()) {
            playView.pause();
            pausedByStop = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playView != null && pausedByStop) {
            pausedByStop = false;
            playView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (playView != null) {
            playView.setOnPlayStateListener(null);
            playView.release();
        }
        super.onDestroy();
    }
}
