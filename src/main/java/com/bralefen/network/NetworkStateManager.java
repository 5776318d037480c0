/*
 * Keeps one shared connectivity receiver alive only while the observer set is non-empty. The first
 * register creates and registers the receiver, and the last unregister removes it. Each broadcast
 * reduces the active network to 0, 1 or 4, compares it with the stored previous state, and posts a
 * NetWorkBean only when the state changed. Observers are just counted here and are never called
 * directly.
 */
package com.bralefen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralefen.env.AppEnvLite;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches connectivity while at least one screen is registered and posts a NetWorkBean on the
 * event bus at each change (the screens subscribe to it there).
 */
public class NetworkStateManager {

    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    /**
     * This is a HashSet, so registering the same object twice counts once, and a single unregister
     * removes it.
     */
    private final Set<Object> observers = new HashSet<>();
    private BroadcastReceiver receiver;
    private Context receiverContext;
    private int lastState = -1;

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object observer) {
        observers.add(observer);
        // With no app context yet, the observer is stored but nothing listens; a later register
        // tries again.
        if (receiver == null && AppEnvLite.getContext() != null) {
            receiverContext = AppEnvLite.getContext();
            // The state is seeded from the current network, so a first broadcast that reports the
            // same state posts nothing.
            lastState = getNetworkState(receiverContext).state;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityChanged(context);
                }
            };
            receiverContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void addObserver(Object observer) {
        register(observer);
    }

    public synchronized void unregister(Object observer) {
        observers.remove(observer);
        if (observers.isEmpty() && receiver != null) {
            try {
                // IllegalArgumentException is ignored so that teardown still clears the fields.
                receiverContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver = null;
            receiverContext = null;
        }
    }

    public void removeObserver(Object observer) {
        unregister(observer);
    }

    public void removeListener(Object observer) {
        unregister(observer);
    }

    /** The current state: 0 no network, 1 mobile, 4 Wi-Fi (the switch states come only as events). */
    public NetWorkBean getNetworkState(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException ignored) {
        }
        if (info == null || !info.isConnected()) {
            return new NetWorkBean(0);
        }
        // Any connected network that is not Wi-Fi, mobile or otherwise, counts as 1.
        return new NetWorkBean(info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1);
    }

    public NetWorkBean getNetworkInfo(Context context) {
        return getNetworkState(context);
    }

    private void onConnectivityChanged(Context context) {
        int now = getNetworkState(context).state;
        int event;
        synchronized (this) {
            // The state is compared and updated under the lock; the post happens outside it. For
            // example, going from Wi-Fi (4) to mobile (1) posts 2, and mobile to Wi-Fi posts 3.
            // Going from none (0) to Wi-Fi posts 4, and going from Wi-Fi to none posts 0.
            if (now == lastState) {
                return;
            }
            if (lastState == 4 && now == 1) {
                event = 2;
            } else if (lastState == 1 && now == 4) {
                event = 3;
            } else {
                event = now;
            }
            lastState = now;
        }
        EventBus.getDefault().post(new NetWorkBean(event));
    }
}
