package com.rallavel.lib.tabindiactorlib.util;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to whole pixels on the context's screen, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
