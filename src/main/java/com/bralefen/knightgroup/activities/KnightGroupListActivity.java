/*
 * Because it extends JoinSuccessGotoBelongActivity, this hall is on the event bus while it lives.
 * A posted JoinSuccessEvent opens KnightGroupBelongsActivity and closes the hall. onCreate only
 * puts GroupHallFragment into the shared host layout.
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
 * The knight group hall: the groups a user without a group can look at and join.
 */
public class KnightGroupListActivity extends JoinSuccessGotoBelongActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, KnightGroupListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate registers this activity on the event bus, and onDestroy in the parent
        // unregisters it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_me);
        // The hall fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_me, GroupHallFragment.newInstance())
                    .commit();
        }
    }
}
