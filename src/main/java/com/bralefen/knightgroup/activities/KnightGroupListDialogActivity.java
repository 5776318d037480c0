/*
 * Shows GroupHallFragment in a window sized as a bottom sheet by
 * KnightGroupBelongsDialogActivity.placeAsSheet. The fragment gets the live id. This sheet extends
 * BaseFragmentActivity rather than JoinSuccessGotoBelongActivity, so a join doesn't switch it to
 * the user's group by itself.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.knightgroup.fragment.GroupHallFragment;
import com.ixvavan.kuaiya.R;

/**
 * The hall of knight groups as a sheet over a live room, for a user in no group yet; the live id
 * goes to the hall so joining happens from this room.
 */
public class KnightGroupListDialogActivity extends BaseFragmentActivity {

    public static final String EXTRA_LIVE_ID = "live_id";
    public static final String EXTRA_ANCHOR = "anchor_uid";

    public static void start(Context context, String liveId) {
        // The one-argument form sends a null anchor uid.
        start(context, liveId, null);
    }

    public static void start(Context context, String liveId, String anchorUid) {
        // With a null context nothing is started.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KnightGroupListDialogActivity.class);
        intent.putExtra(EXTRA_LIVE_ID, liveId);
        intent.putExtra(EXTRA_ANCHOR, anchorUid);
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
        // Uses the same 60% height, full-width, bottom-gravity layout as the belongs sheet.
        KnightGroupBelongsDialogActivity.placeAsSheet(getWindow());
        // Only live id is read back and handed to newInstanceWithLiveId, and only on a fresh
        // start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, GroupHallFragment.newInstanceWithLiveId(getIntent().getStringExtra(EXTRA_LIVE_ID)))
                    .commit();
        }
    }
}
