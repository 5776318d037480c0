package com.rallavel.lib.asocial.constant;

import com.rallavel.lib.asocial.auth.AuthListener;

/**
 * The listener of the WeChat sign-in under way, for the WeChat answer screen (WXEntryActivity)
 * to report to.
 */
public final class WXAuthListener {

    private static AuthListener listener;

    private WXAuthListener() {
    }

    public static synchronized void set(AuthListener l) {
        listener = l;
    }

    public static synchronized AuthListener get() {
        return listener;
    }

    public static synchronized void clear() {
        listener = null;
    }
}
