/*
 * Reports connectivity through Utils.isNetworkConnected, answering false for a null context
 * without calling it.
 */
package com.bralefen.utils;

import android.content.Context;

public class NetworkDetector {

    public static boolean isNetworkAvailable(Context context) {
        return context != null && Utils.isNetworkConnected(context);
    }
}
