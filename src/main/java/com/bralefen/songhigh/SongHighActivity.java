/*
 * Opens the song-high page, whose back view finishes the activity, and fills its content area with
 * the selected-song fragment. onCreate adds the fragment only on a fresh create, because after
 * recreation the fragment manager restores the earlier one and adding again would stack a second.
 */
package com.bralefen.songhigh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseActivity;
import com.bralefen.songhigh.selected.SongSelectedFragment;
import com.ixvavan.kuaiya.R;

/**
 * The song-high page (the songRank link): its title bar over the selected song videos.
 */
public class SongHighActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SongHighActivity.class);
        // Starting an activity from a context that is not an activity, such as an application or
        // service, needs a new task flag, otherwise Android rejects the launch.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_high_activity);
        findViewById(R.id.song_high_back).setOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.song_high_content, SongSelectedFragment.newInstance()).commit();
        }
    }
}
