/*
 * Opens the current user's own knight group. start adds FLAG_ACTIVITY_NEW_TASK when called from a
 * non-activity context, which Android requires for such starts. onCreate puts
 * GroupBelongsFragment, with BELONG_MINE and the current uid, into the shared fragment host
 * layout.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.knightgroup.fragment.GroupBelongsFragment;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

/**
 * The knight group the current user belongs to (GroupBelongsFragment, the user's own groups).
 */
public class KnightGroupBelongsActivity extends BaseFragmentActivity {

    /** GroupBelongsFragment's type for the current user's own groups (2 is another user's). */
    static final int BELONG_MINE = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, KnightGroupBelongsActivity.class);
        // An application or service context has no task to join, so the activity needs a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_me);
        // The fragment is added only on the first creation, and the restored one is reused after
        // recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, GroupBelongsFragment.newInstance(BELONG_MINE, UserUtilsLite.getUid()))
                    .commit();
        }
    }
}
