package com.bralefen.welcome.video;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.bralefen.base.BaseActivity;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * Shows the welcome videos that GetWelcomeVideoUseCase saved, one after another. "To the room"
 * opens the room of the anchor that the video shows (ActivityJumpCenter, from "page_welcome_video",
 * which opens the profile when the anchor is not live); skipping, or the end of the last video,
 * closes the screen.
 */
public class WelcomeVideoActivity extends BaseActivity {

    private List<WelcomeVideo> videos;
    private int current;
    private VideoView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_video);
        videos = GetWelcomeVideoUseCase.savedVideos();
        if (videos.isEmpty()) {
            finish();
            return;
        }
        player = findViewById(R.id.welcome_video_player);
        player.setOnCompletionListener(mp -> play(current + 1));
        findViewById(R.id.welcome_video_skip).setOnClickListener(v -> finish());
        findViewById(R.id.welcome_video_room).setOnClickListener(v -> {
            Intent intent = new Intent(this, ActivityJumpCenter.class);
            intent.putExtra("from", "page_welcome_video");
            intent.putExtra("userid", videos.get(current).getUid());
            startActivity(intent);
            finish();
        });
        play(0);
    }

    private void play(int index) {
        if (index >= videos.size()) {
            finish();
            return;
        }
        current = index;
        player.setVideoPath(videos.get(index).getUrl());
        player.start();
    }
}
