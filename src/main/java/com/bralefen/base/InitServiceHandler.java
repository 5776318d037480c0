package com.bralefen.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the app connected to its background service. Message 1 asks for the connection (the
 * keep-alive timer sends it again and again); it binds the service unless bound already, and
 * hands the message on to the application's handler.
 */
public class InitServiceHandler {
    static final int MSG_CONNECT = 1;
    private static final String BG_SERVICE = "com.bralefen.comm.service.BgService";

    private final Context context;
    private final ServiceConnection connection;
    private final Handler handler;
    private volatile boolean bound;
    private volatile IBinder service;

    public InitServiceHandler(Context context, ServiceConnection connection, Handler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connection = connection;
        this.handler = handler;
    }

    public void sendMessage(int what, Object obj) {
        if (what == MSG_CONNECT) {
            connect();
        }
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private synchronized void connect() {
        if (bound) {
            return;
        }
        Intent intent = new Intent().setClassName(context, BG_SERVICE);
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        Log.i(InitService.TAG, "bind " + BG_SERVICE + ": " + bound);
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
    }

    /** The service died: the next message 1 binds it again. */
    public synchronized void onServiceDisconnected() {
        service = null;
        if (bound) {
            try {
                context.unbindService(connection);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        bound = false;
    }
}
