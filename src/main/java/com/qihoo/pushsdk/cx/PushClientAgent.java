// Stand-in for the push service client (its push server cannot be had): it keeps the registration and alias, connects nowhere and delivers no message.
package com.qihoo.pushsdk.cx;

import android.content.Context;

/**
 * Client of the push service: the app registers the service that handles pushed messages, starts
 * the client and binds the user as an alias. No push server is reachable, so nothing arrives.
 */
public class PushClientAgent {
    private static final PushClientAgent sInstance = new PushClientAgent();

    private Class<?> mIntentService;
    private boolean mStarted;
    private String mAlias;

    public static PushClientAgent getInstance() {
        return sInstance;
    }

    /** The service that pushed messages are handed to. */
    public void registerPushIntentService(Class<?> serviceClass) {
        mIntentService = serviceClass;
    }

    public void start(Context context) {
        mStarted = context != null;
    }

    public void setAlias(Context context, String alias) {
        mAlias = alias;
    }

    public void unsetAlias(Context context) {
        mAlias = null;
    }
}
