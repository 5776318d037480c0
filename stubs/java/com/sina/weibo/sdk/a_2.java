// Stand-in for the Weibo SDK's readiness check (com.sina.weibo.sdk.a_2): throws until the served SDK is initialised.
package com.sina.weibo.sdk;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class a_2 {
    private a_2() {
    }

    /** The app's AuthInfo; the served SDK class throws a RuntimeException before it is installed. */
    public static AuthInfo e() {
        return a.b();
    }
}
