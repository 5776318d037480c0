/*
 * Hides a fixed list of views on a given activity by setting each listed id to GONE.
 */
package com.ixvavan.kuaiya.me;

import android.app.Activity;
import android.view.View;

import com.ixvavan.kuaiya.R;

class SettingActivityLiteHook {
    private static final int[] hiddenViewIds;

    static {
        hiddenViewIds = new int[]{R.id.af0, R.id.c3, R.id.a2m, R.id.b7m, R.id.b7n, R.id.a2o, R.id.a2n, R.id.a2l, R.id.b8u,R.id.ys, R.id.b9j, R.id.bcl, R.id.b7i, R.id.d49, R.id.boy, R.id.bcm, R.id.b9w};
    }

    static void hideViews(Activity activity) {
        for (int id : hiddenViewIds) {
            // Each id must exist in the activity's current layout, because the findViewById result
            // is used without a null check.
            activity.findViewById(id).setVisibility(View.GONE);
        }
    }
}
