/*
 * A variant of PersonalActivity with swipe-back and custom enter and exit animations, plus a
 * static launcher. The launcher picks the Flutter page or this activity depending on a preference.
 */
package com.bralefen.profile.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.views.swipelayout.app.SwipeBackActivityHelper;
import com.ixvavan.kuaiya.R;

public class PersonalFromVideoDetailActivity extends PersonalActivity {

    private SwipeBackActivityHelper swipeBackHelper;
    /**
     * Both branches add FLAG_ACTIVITY_NEW_TASK so that any Context can start them. The uid goes
     * under "uid" for the Flutter page, which its onCreate reads, but under "userid" for this
     * activity.
     */
    public static void openPersonalPage(Context context, String uid, String from, int flag) {
        if(PreferenceManager.useFlutterPersonalPage()){
            Intent intent;
            intent = new Intent(context, FlutterPersonalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", uid);
            intent.putExtra("from", from);
            context.startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, PersonalFromVideoDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userid", uid);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Views not found in the activity's own hierarchy are looked up through the swipe-back helper.
     * Before onCreate creates the helper, there is no fallback.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ag, R.anim.d_);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.d9, R.anim.ag);
        // The helper is created after super.onCreate, and onPostCreate relies on it already
        // existing.
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }
}
