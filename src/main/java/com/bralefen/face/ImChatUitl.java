package com.bralefen.face;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.bralefen.utils.DisplayUtils;

/**
 * Sizes for the chat and emoji panels (dp to px, rounded to the nearest pixel) and whether the
 * user lets the app post notifications.
 */
public class ImChatUitl {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    /** dp to px with the application's display metrics. */
    public static int dpToPx(float dp) {
        return DisplayUtils.dip2px(dp);
    }

    public static int dp2px(float dp) {
        return DisplayUtils.dip2px(dp);
    }

    public static boolean isNotifyAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
