/*
 * Shows another user's knight group, chosen by club id, in a window sized as a bottom sheet by
 * KnightGroupBelongsDialogActivity.placeAsSheet. It hosts GroupBelongsFragment with BELONG_OTHER,
 * where the own-group screens pass BELONG_MINE and a uid.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.knightgroup.fragment.GroupBelongsFragment;
import com.ixvavan.kuaiya.R;

/**
 * Another user's knight group (by club id) as a sheet over a live room or a profile card.
 */
public class KnightGroupOtherDialogActivity extends BaseFragmentActivity {

    public static final String EXTRA_CLUB_ID = "club_id";
    /** GroupBelongsFragment's type for a group that is not the user's own. */
    static final int BELONG_OTHER = 2;

    public static void start(Context context, int clubId) {
        // With a null context nothing is started.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KnightGroupOtherDialogActivity.class);
        intent.putExtra(EXTRA_CLUB_ID, clubId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDefaultWindowStyle(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_me);
        KnightGroupBelongsDialogActivity.placeAsSheet(getWindow());
        if (savedInstanceState == null) {
            // A missing extra gives 0, which the fragment receives as "0".
            int clubId = getIntent().getIntExtra(EXTRA_CLUB_ID, 0);
            // The club id goes in as a string, through the same parameter that carries the user's
            // uid for BELONG_MINE.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, GroupBelongsFragment.newInstance(BELONG_OTHER, String.valueOf(clubId)))
                    .commit();
        }
    }
}
