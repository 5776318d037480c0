package com.qihoo.qchat.utils;

import android.content.Context;

/**
 * The application context that the chat SDK's utilities use for resources and storage; the
 * application sets it at start.
 */
public class AppEnv {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
