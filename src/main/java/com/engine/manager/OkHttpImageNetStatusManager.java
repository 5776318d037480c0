package com.engine.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;

/**
 * Follows the device's network for the image loader: once started, every connectivity change is
 * read and logged, so image failures can be told apart from being offline.
 */
public class OkHttpImageNetStatusManager {
    private static final String TAG = "OkHttpImageNetStatus";
    private static final OkHttpImageNetStatusManager INSTANCE = new OkHttpImageNetStatusManager();

    private boolean started;
    private volatile boolean connected = true;

    private OkHttpImageNetStatusManager() {
    }

    public static OkHttpImageNetStatusManager getInstance() {
        return INSTANCE;
    }

    /** Registers for connectivity changes once; later calls do nothing. */
    public synchronized void start() {
        if (started) {
            return;
        }
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return;
        }
        started = true;
        update(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update(c);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        if (now != connected) {
            LivingLog.d(TAG, "image network " + (now ? "connected" : "lost"));
        }
        connected = now;
    }
}
