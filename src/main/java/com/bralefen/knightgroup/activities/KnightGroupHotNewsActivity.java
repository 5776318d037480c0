package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.knightgroup.fragment.GroupHotNewsFragment;
import com.ixvavan.kuaiya.R;

/**
 * All knight group news (the hall's "more"). The live id, when opened from a room, goes to the
 * list so that room's news can't be entered again.
 */
public class KnightGroupHotNewsActivity extends BaseFragmentActivity {

    public static void start(Context context, String liveId) {
        Intent intent = new Intent(context, KnightGroupHotNewsActivity.class);
        intent.putExtra("live_id", liveId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_me);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, GroupHotNewsFragment.newInstance(getIntent().getStringExtra("live_id")))
                    .commit();
        }
    }
}
