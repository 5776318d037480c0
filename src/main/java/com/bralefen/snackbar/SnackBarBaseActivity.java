package com.bralefen.snackbar;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's plain activities. It holds the application's snackbar listener, which the
 * push configuration (read by every snackbar activity) answers from.
 */
public class SnackBarBaseActivity extends FragmentActivity {
    private static SnackBarActivityListener activityListener;

    /** Push behaviour shared by all snackbar activities. */
    public static final PushConfig pushConfig = new PushConfig();

    public static void setActivityListener(SnackBarActivityListener listener) {
        activityListener = listener;
    }

    public static class PushConfig {
        /** In-app pushes show unless the application's listener says no; with no listener they show. */
        public boolean isPushEnabled() {
            return activityListener == null || activityListener.canShowSnackBar();
        }

        /** Confirming the follow dialog opens the live-notification settings. */
        public void onFocusDialogConfirm(Activity activity) {
            if (activityListener != null) {
                activityListener.startLiveNotification(activity);
            }
        }
    }
}
