// Stand-in for the native, licensed GPU makeup (beauty) library, which is not in this build: its licence check always refuses.
package com.qihoo.makeup.gpu;

import android.content.Context;

/**
 * The beauty filter library of the live recorder, used after a licence check with the app's key.
 * The library is not part of this build, so authorization is refused (ERROR_NOT_AUTHORIZED) and
 * the recorder draws frames without the beauty filter.
 */
public class QhMakeUpApi {
    public static final int ERROR_NOT_AUTHORIZED = -1;

    private static volatile boolean sLogable;

    public static void authorize(Context context, IQhMakeUpAuthorizeCallback callback, String pkgName,
                                 String appKey, String appSecret, String licenseId) {
        if (callback != null) {
            callback.onMakeUpAuthorizeCallback(ERROR_NOT_AUTHORIZED);
        }
    }

    public static boolean isAuthorizeSuccess() {
        return false;
    }

    public static void setLogable(boolean logable) {
        sLogable = logable;
    }
}
