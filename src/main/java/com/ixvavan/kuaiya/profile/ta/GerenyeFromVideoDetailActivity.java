/*
 * Profile activity opened from a video detail screen; it adds swipe-back and custom enter/exit
 * animations to PersonalActivity. launch opens either the Flutter profile page or this activity,
 * depending on a preference. The swipe helper is created in onCreate and completed in
 * onPostCreate, and findViewById falls back to it.
 */
package com.ixvavan.kuaiya.profile.ta;

import com.bralefen.profile.ta.PersonalActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.views.swipelayout.app.SwipeBackActivityBase;
import com.bralefen.views.swipelayout.app.SwipeBackActivityHelper;
import com.ixvavan.kuaiya.R;

public class GerenyeFromVideoDetailActivity extends PersonalActivity implements
        SwipeBackActivityBase {
    private SwipeBackActivityHelper swipeBackHelper;

    /**
     * The two targets expect different extra keys: "uid" for the Flutter page and "userid" for
     * this activity. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start either one.
     */
    public static void launch(Context context, String uid, String from, int type) {
        if (PreferenceManager.useFlutterPersonalPage()) {
            Intent intent = new Intent(context, FlutterPersonalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", uid);
            intent.putExtra("from", from);
            context.startActivity(intent);
        } else {
            Intent intent1 = new Intent(context, GerenyeFromVideoDetailActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("userid", uid);
            intent1.putExtra("from", from);
            context.startActivity(intent1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate to replace the default enter transition.
        overridePendingTransition(R.anim.cs, R.anim.ad);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The null check covers calls made during super.onCreate, before the helper is created;
        // the helper is searched only when the normal lookup finds nothing.
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the custom exit transition replaces the default one.
        overridePendingTransition(R.anim.ad, R.anim.ct);
    }
}
