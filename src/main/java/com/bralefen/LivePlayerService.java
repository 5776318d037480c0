package com.bralefen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.ixvavan.kuaiya.R;

/**
 * Keeps a live going while the screen is off: the live screen binds it, and while bound it runs
 * in the foreground with a "live in progress" notification so the process is not stopped.
 */
public class LivePlayerService extends Service {
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** The watched host's (or room's) name, shown in the notification. */
    public static final String KEY_NAME = "name";
    private static final String CHANNEL_ID = "live_player";
    private static final int NOTIFICATION_ID = 0x11e;

    private final Binder binder = new Binder();
    private String accessToken;

    @Override
    public IBinder onBind(Intent intent) {
        accessToken = intent == null ? null : intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        startForeground(NOTIFICATION_ID, buildNotification(intent == null ? null : intent.getStringExtra(KEY_NAME)));
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopForeground(true);
        accessToken = null;
        return false;
    }

    private Notification buildNotification(String name) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.base_live_running), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.base_live_running))
                .setContentText(name)
                .setOngoing(true)
                .build();
    }
}
