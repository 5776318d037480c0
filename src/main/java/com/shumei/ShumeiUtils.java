package com.shumei;

import android.content.Context;

/**
 * Stand-in for the device-fingerprint service's full start (not in this build); see
 * {@link ShumeiUtilsLite}.
 */
public final class ShumeiUtils {

    private ShumeiUtils() {
    }

    public static void init(Context context) {
        ShumeiUtilsLite.init(context, false);
    }
}
