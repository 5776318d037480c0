/*
 * Plays the clip in a VideoView that loops once prepared. The playback position is kept across
 * onPause and onResume, and playback stops in onDestroy. A missing path, or one that is not a
 * file, shows a toast and closes the screen before playback starts. Publishing derives the
 * thumbnail path from the clip path and passes the recorder's design size, the clip's duration and
 * the intent's extras to the upload page.
 */
package com.bralefen.effvideo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.localvideosdk.R;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;

import java.io.File;

/**
 * The clip just recorded, played in a loop (LocalVideoManager.startPreviewActivity passes its file
 * as "path"). Closing returns to the recorder; the clip and its thumbnail stay where they are.
 * Publishing hands the clip, its thumbnail, labels, source and mode on as the plugin's preview does
 * (ToffeeLocalVideoControlManager.publishVideoToBralefen: the video upload page).
 */
public class LocalVideoPreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private VideoView videoView;
    /**
     * The playback position in ms, saved in onPause; it is 0 until the first pause.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video_preview_golive);
        videoView = findViewById(R.id.local_video_preview_video_golive);
        findViewById(R.id.local_video_preview_close_golive).setOnClickListener(this);
        findViewById(R.id.local_video_preview_publish_golive).setOnClickListener(this);

        String path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtils.showToast(this, StringUtilsLite.getString(R.string.local_video_file_invalid));
            finish();
            return;
        }
        // Looping can only be set on the MediaPlayer, which exists once the video is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when nothing is playing, from the position saved in onPause.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.local_video_preview_close_golive) {
            finish();
        } else if (v.getId() == R.id.local_video_preview_publish_golive) {
            // the thumbnail is the one startPreviewActivity made beside the clip; the size is the recorder's design size
            String path = getIntent().getStringExtra("path");
            // For example, /x/clip.mp4 becomes /x/clip.jpg. A path with no ".mp4" comes back
            // unchanged, so ".jpg" is appended instead: /x/clip becomes /x/clip.jpg.
            String thumb = path.replace(".mp4", ".jpg");
            if (thumb.equals(path)) {
                thumb = path + ".jpg";
            }
            // When the extras are missing, go_focus defaults to true and mode to 1; labels and
            // source stay null.
            ToffeeLocalVideoControlManager.publishVideoToBralefen(this, thumb, null,
                    getIntent().getStringArrayListExtra("labels"), LocalVideoManagerLite.getDesignWidth(), LocalVideoManagerLite.getDesignHeight(),
                    false, path, null, BralefenPlayView.getVideoDuration(path), getIntent().getBooleanExtra("go_focus", true),
                    getIntent().getStringExtra("source"), getIntent().getIntExtra("mode", 1), false);
        }
    }
}
