/*
 * Holds a weak reference to the last registered backpack result activity, so closeActivity can
 * finish it from anywhere without keeping it in memory.
 */
package com.bralefen.detail.backpack;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class BackpackActivityCloseManager {

    public static WeakReference<Activity> activityRef;

    public static void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    public static void unregisterActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Clears only when the stored activity is this one, so a newer registration survives an
        // older activity's teardown.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    public static void closeActivity() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
        }
    }

}
