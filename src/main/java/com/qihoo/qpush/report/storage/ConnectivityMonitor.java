/*
 * Registers one receiver on the application context for connectivity and screen-on broadcasts and
 * forwards each one to a ConnectivityListener. A screen-on broadcast calls only onScreenOn. A
 * connectivity broadcast calls onConnectivityChanged and then exactly one of onConnected,
 * onDisconnected or onChanged, chosen against the availability remembered from the previous
 * broadcast.
 */
package com.qihoo.qpush.report.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells the report agent's listeners when the network changes and when the screen comes on,
 * through one receiver of the system's broadcasts.
 */
public class ConnectivityMonitor {

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    public interface ConnectivityListener {
        default void onIdle(boolean networkIsAvailable, int networkClass) {
        }

        default void onScreenOn(boolean networkIsAvailable, int networkClass) {
        }

        default void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
        }

        default void onConnected(boolean isWifi, int type) {
        }

        default void onDisconnected(boolean isWifi, int type) {
        }

        default void onChanged(boolean isWifi, int type) {
        }
    }

    public static void register(Context context, final ConnectivityListener listener) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            // Seeded at registration, so the first broadcast compares against the state at that
            // moment; for example, offline at registration and online at the first broadcast gives
            // onConnected.
            private boolean wasAvailable = CommonUtil.isNetworkAvailable(context);

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean available = CommonUtil.isNetworkAvailable(context);
                int networkClass = CommonUtil.getNetworkCategory(context);
                // Returns early, so screen-on neither calls the transition callbacks nor updates
                // wasAvailable.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onScreenOn(available, networkClass);
                    return;
                }
                listener.onConnectivityChanged(available, networkClass);
                boolean wifi = networkClass == -101;
                if (available && !wasAvailable) {
                    listener.onConnected(wifi, networkClass);
                } else if (!available && wasAvailable) {
                    listener.onDisconnected(wifi, networkClass);
                } else {
                    listener.onChanged(wifi, networkClass);
                }
                // Stored after dispatch for the next comparison; two broadcasts in the same state
                // fall through to onChanged.
                wasAvailable = available;
            }
        }, filter);
    }
}
