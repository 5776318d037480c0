package com.bralefen.sentrylibrary;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash reporting service (not in this build): errors are written to the log,
 * tagged with the signed-in user.
 */
public final class SentryManager {

    private static final String TAG = "SentryManager";
    private static volatile String user = "";

    private SentryManager() {
    }

    public static void init(Context context) {
    }

    public static void setUser(String uid, String nickname) {
        user = (uid == null ? "" : uid) + (nickname == null ? "" : " " + nickname);
    }

    public static void captureException(Throwable error) {
        Log.e(TAG, "user " + user, error);
    }
}
