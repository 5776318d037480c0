package com.bralefen.imchat.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;

import com.ixvavan.kuaiya.R;

/**
 * Asks the user to turn the app's notifications on when they are off (after a follow, a sent
 * message...), and opens the system settings for them. showing is true while the guide is up, so
 * other guides can wait.
 */
public class OpenAppNotificationApi {

    private static final OpenAppNotificationApi INSTANCE = new OpenAppNotificationApi();

    public static OpenAppNotificationApi getInstance() {
        return INSTANCE;
    }

    public boolean showing;

    private WeakReference<Activity> guideActivity;

    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The guide with the default texts. */
    public void requestOpenNotification(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        showGuide((Activity) context, context.getString(R.string.notify_guide_title_me),
                context.getString(R.string.notify_guide_message_me));
    }

    /** Whether a guide is up; one whose activity is gone no longer counts. */
    public boolean isShowing() {
        Activity shown = guideActivity == null ? null : guideActivity.get();
        if (showing && (shown == null || shown.isDestroyed())) {
            showing = false;
        }
        return showing;
    }

    /** Shows the guide when notifications are off and no guide is up; nothing otherwise. */
    public void showGuide(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing() || isShowing() || isNotificationEnabled(activity)) {
            return;
        }
        showing = true;
        guideActivity = new WeakReference<>(activity);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.notify_guide_open_me, (d, w) -> openNotification(activity, null))
                .setNegativeButton(R.string.notify_guide_later_me, null)
                .setOnDismissListener(d -> showing = false)
                .show();
    }

    /**
     * Opens the system page for the app's notifications; with a key (a notification channel id)
     * on Android 8 and later, that channel's page.
     */
    public void openNotification(Context context, String key) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(key)) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, key);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
