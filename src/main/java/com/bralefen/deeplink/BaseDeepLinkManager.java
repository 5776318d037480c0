package com.bralefen.deeplink;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

/**
 * The deep link this session was opened by: which app sent the user ("from", "channel"), the kind
 * of entry (type 1-4), and the link and button text to go back to that app.
 */
public final class BaseDeepLinkManager {

    public static String from;
    public static String channel;
    public static int type;
    /** Where the "back" button returns to (a link of the sending app). */
    public static String backUrl;
    /** The text of the "back" button (the sending app's name). */
    public static String btnName;

    private BaseDeepLinkManager() {
    }

    /** A link that names the app that sent it is a partner deep link. */
    public static boolean isDeepLinkFrom(String source) {
        return !TextUtils.isEmpty(source);
    }

    /** Partner links carry their back link and button text URL-encoded. */
    public static boolean needDecode(String source) {
        return isDeepLinkFrom(source);
    }

    /** This session was opened by a partner deep link. */
    public static boolean isFromDeepLink() {
        return isDeepLinkFrom(from);
    }

    /** There is no way back to the sending app (left, or none was given). */
    public static boolean isBackHandled() {
        return TextUtils.isEmpty(backUrl);
    }

    /** The app's main screen is in one of this app's tasks (it is not, after a cold start by a link). */
    public static boolean hasMainActivity() {
        ActivityManager am = (ActivityManager) AppEnvLite.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName base = task.getTaskInfo().baseActivity;
            if (base != null && base.getClassName().endsWith(".MainActivity")) {
                return true;
            }
        }
        return false;
    }

    /** A way back to the sending app waits to be offered. */
    public static boolean hasPendingDeepLink() {
        return isFromDeepLink() && !TextUtils.isEmpty(backUrl);
    }
}
