/*
 * Shows GroupBelongsFragment for the current user in a window sized as a bottom sheet. start
 * carries the anchor uid, live id and club info as extras. placeAsSheet is shared with the hall
 * and other-group sheets, so changing it resizes all three.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.knightgroup.fragment.GroupBelongsFragment;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

/**
 * The user's own knight group as a sheet over a live room (the room's anchor and live are kept
 * for the group's actions there).
 */
public class KnightGroupBelongsDialogActivity extends BaseFragmentActivity {

    public static final String EXTRA_ANCHOR = "anchor_uid";
    public static final String EXTRA_LIVE_ID = "live_id";
    public static final String EXTRA_CLUB_INFO = "club_info";

    public static void start(Context context, String anchorUid, String liveId, KnightGroupMyClubInfo info) {
        // With a null context nothing is started and no error is raised.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KnightGroupBelongsDialogActivity.class);
        intent.putExtra(EXTRA_ANCHOR, anchorUid);
        intent.putExtra(EXTRA_LIVE_ID, liveId);
        // For this putExtra to compile, KnightGroupMyClubInfo has to be Parcelable or
        // Serializable.
        intent.putExtra(EXTRA_CLUB_INFO, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window style is set before super.onCreate, the same order the other two sheet
        // activities use.
        setDefaultWindowStyle(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_me);
        // The size is applied after setContentView, on the window's current attributes.
        placeAsSheet(getWindow());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, GroupBelongsFragment.newInstance(KnightGroupBelongsActivity.BELONG_MINE, UserUtilsLite.getUid()))
                    .commit();
        }
    }

    /** The lower part of the screen, full width. */
    static void placeAsSheet(Window window) {
        // With no window there is nothing to size, so the call does nothing.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 60% of the display height, truncated. Example: 2000 px tall gives a 1200
        // px sheet.
        lp.height = (int) (window.getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
        // Gravity BOTTOM with MATCH_PARENT width pins the sheet to the bottom edge across the full
        // width.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
