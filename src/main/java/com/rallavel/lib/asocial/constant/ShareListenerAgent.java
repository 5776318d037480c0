package com.rallavel.lib.asocial.constant;

import com.rallavel.lib.asocial.share.ShareListener;

/**
 * The listener of the share under way, for the screens that receive the social apps' answers.
 */
public final class ShareListenerAgent {

    private static ShareListener listener;
    private static ShareListener weiboListener;

    private ShareListenerAgent() {
    }

    public static synchronized ShareListener getListener() {
        return listener;
    }

    public static synchronized void setListener(ShareListener l) {
        listener = l;
    }

    public static synchronized ShareListener getWeiboListener() {
        return weiboListener;
    }

    public static synchronized void setWeiboListener(ShareListener l) {
        weiboListener = l;
    }
}
