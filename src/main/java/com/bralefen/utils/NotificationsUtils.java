/*
 * Asks NotificationManagerCompat for its answer, with a null context giving false without asking;
 * isNotificationEnabled returns the same result.
 */
package com.bralefen.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Whether the user lets the app post notifications. */
public class NotificationsUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isNotificationEnabled(Context context) {
        return areNotificationsEnabled(context);
    }
}
