package com.libra;

import android.content.res.Resources;

/**
 * Size units of the page templates.
 */
public final class Utils {

    private Utils() {
    }

    /** A template length in dp, in pixels of this screen. */
    public static float a(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
