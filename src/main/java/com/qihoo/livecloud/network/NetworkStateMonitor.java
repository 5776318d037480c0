/*
 * Keeps one shared list of listeners, guarded by locking on the list, and one broadcast receiver
 * for connectivity changes. The first registration creates the receiver and registers it on the
 * application context. The unregistration that empties the list removes it again. On each
 * broadcast, dispatch() takes a snapshot of the list, reads the active network once and calls both
 * forms of onNetworkChange on every listener.
 */
package com.qihoo.livecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity broadcasts for the SDK and tells the registered listeners the new network
 * (types: 0 none, 1 wifi, 2 mobile, 3 other). The receiver is registered with the first listener
 * and removed with the last.
 */
public class NetworkStateMonitor {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /** Receives network changes; each user overrides the form it needs. */
    public interface NetworkChangeListener {
        default void onNetworkChange(NetworkInfo info, String type) {
        }

        default void onNetworkChange(int currentNetworkType) {
        }
    }

    /**
     * Created eagerly, so getInstance() needs no locking.
     */
    private static final NetworkStateMonitor instance = new NetworkStateMonitor();
    private final List<NetworkChangeListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static NetworkStateMonitor getInstance() {
        return instance;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also counts as TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }

    public static String getNetworkType(int type) {
        switch (type) {
            case TYPE_NONE:
                return "none";
            case TYPE_WIFI:
                return "wifi";
            case TYPE_MOBILE:
                return "mobile";
            // Any value outside 0 to 2 is reported as "other", the same as TYPE_OTHER itself.
            default:
                return "other";
        }
    }

    public void registerNetworkChangeListener(Context context, NetworkChangeListener listener) {
        if (context == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            // A listener that is already registered is not added twice, so it gets each change
            // only once.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        dispatch(ctx);
                    }
                };
                // The receiver is registered on the application context, and unregistering also
                // goes through the application context, so the two calls match.
                context.getApplicationContext().registerReceiver(receiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public void unRegisterNetworkChangeListener(Context context, NetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            // When the list empties but no context is given, the receiver stays registered; a
            // later registration then reuses it without registering again.
            if (listeners.isEmpty() && receiver != null && context != null) {
                // An IllegalArgumentException from a receiver that is no longer registered is
                // ignored, and the field is cleared either way.
                try {
                    context.getApplicationContext().unregisterReceiver(receiver);
                } catch (IllegalArgumentException ignored) {
                }
                receiver = null;
            }
        }
    }

    public void registerNetReceiver(Context context, NetworkChangeListener listener) {
        registerNetworkChangeListener(context, listener);
    }

    /** Drops every listener and the receiver. */
    public void unRegisterNetReceiver(Context context) {
        List<NetworkChangeListener> copy;
        synchronized (listeners) {
            // The list is copied first because each unRegisterNetworkChangeListener call removes
            // from it and takes the lock itself.
            copy = new ArrayList<>(listeners);
        }
        for (NetworkChangeListener l : copy) {
            unRegisterNetworkChangeListener(context, l);
        }
    }

    private void dispatch(Context context) {
        List<NetworkChangeListener> copy;
        synchronized (listeners) {
            // The snapshot lets a listener register or unregister during its callback without
            // changing the list being iterated, and the callbacks run outside the lock.
            copy = new ArrayList<>(listeners);
        }
        NetworkInfo info = activeNetwork(context);
        String name = NetUtil.getNetworkTypeName(context);
        int type = getNetworkType(context);
        for (NetworkChangeListener l : copy) {
            l.onNetworkChange(info, name);
            l.onNetworkChange(type);
        }
    }

    /**
     * Returns null when the context is null, the service is missing or the lookup throws;
     * getNetworkType then reports TYPE_NONE.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
