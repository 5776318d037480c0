package com.bralefen.comm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's background service: InitServiceHandler binds it at the start (message 1) and the
 * keep-alive task binds it again when it is no longer running, so the process stays up while the
 * push link runs.
 */
public class BgService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
