/*
 * Registers the app's side of the chat kit's notification action and builds the notification that
 * action shows. registAll must run once at start-up so the kit can reach showNotification through
 * AppCommonHelper; each call then posts or replaces one notification, keyed by the caller's id.
 */
package com.qihoo.qchatkit.appintf.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The chat kit's app-side actions (AppCommonHelper's, which the app implements and registers):
 * ShowNotification puts a group chat's pushed message into the status bar under its notification
 * id (QPushHandlerService cancels it by that id); a tap opens the app.
 */
public final class AppCommonActions {
    /**
     * Channel the notifications use on Android 8.0 and later; the user's per-channel settings are
     * stored under this id.
     */
    static final String CHANNEL_ID = "group_chat";

    private AppCommonActions() {
    }

    public static void registAll(Context context) {
        // The application context is kept instead of the caller's, so the registered action does
        // not hold on to an Activity.
        final Context app = context.getApplicationContext();
        AppCommonHelper.registAction(AppCommonHelper.ActionType.ShowNotification, new AppCommonAction() {
            @Override
            public Object run(Object... args) {
                // The arguments must come as an Integer id, then the title, then the content; any
                // other types make the casts throw.
                showNotification(app, (Integer) args[0], (String) args[1], (String) args[2]);
                return null;
            }
        });
    }

    static void showNotification(Context context, int notifyId, String title, String content) {
        // Falls back to an intent limited to this package when the package has no launcher
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        // The notify id is also the request code, so each notification keeps its own
        // PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pending = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves the user's settings for it unchanged,
            // so this can run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Group chats", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Notifying again with the same id replaces the earlier notification. Auto-cancel removes
        // it once it is tapped.
        manager.notify(notifyId, builder.setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
