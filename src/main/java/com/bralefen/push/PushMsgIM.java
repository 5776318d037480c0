package com.bralefen.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.logic.ImConst;

import org.json.JSONObject;

/**
 * Shows a private message that arrived while the app is not in front as a system notification:
 * the sender's name and the message text; a tap opens the app with the sender's uid.
 */
public class PushMsgIM {
    /** Notification kind of a private message. */
    public static final int TYPE_IM = 102;
    public static final String EXTRA_PUSH_TYPE = "push_type";
    public static final String EXTRA_USER_ID = "userid";
    static final String CHANNEL_ID = "im_message";

    private static final PushMsgIM INSTANCE = new PushMsgIM();

    public static PushMsgIM getInstance() {
        return INSTANCE;
    }

    /**
     * message is the IM message JSON: "extends" holds the sender (userid, nickname) and "text" the
     * content JSON ({"type", "text"}). Returns the notification shown, or null for a message
     * without a sender.
     */
    public Notification push(String message, int pushType) {
        Context context = AppEnvLite.getContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return null;
        }
        String userId;
        String title;
        String text;
        try {
            JSONObject json = new JSONObject(message);
            JSONObject sender = json.optJSONObject("extends");
            if (sender == null || TextUtils.isEmpty(sender.optString("userid"))) {
                return null;
            }
            userId = sender.optString("userid");
            title = sender.optString("nickname");
            text = contentText(json.optString("text"));
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        intent.putExtra(EXTRA_PUSH_TYPE, pushType);
        intent.putExtra(EXTRA_USER_ID, userId);
        int id = userId.hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // one notification per sender: a newer message replaces the older one
        manager.notify(id, notification);
        return notification;
    }

    /** The text of a plain message; other kinds show the general new-message line. */
    private static String contentText(String textJson) {
        try {
            JSONObject content = new JSONObject(textJson);
            String text = content.optString("text");
            if (content.optInt("type") == 1 && !TextUtils.isEmpty(text)) {
                return text;
            }
        } catch (Exception e) {
            // not a JSON content
        }
        return ImConst.defaultTipText;
    }
}
