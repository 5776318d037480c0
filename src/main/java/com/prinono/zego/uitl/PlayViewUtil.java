/*
 * Reads display metrics from the app context, or from the system resources when there is no
 * context, and converts between dp and px by density with rounding.
 */
package com.prinono.zego.uitl;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;

/** Screen size and dp/px conversions for placing views over the played video (H5 layers). */
public class PlayViewUtil {

    private static DisplayMetrics metrics() {
        Resources res = AppEnvLite.getContext() != null ? AppEnvLite.getContext().getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(int dp) {
        // Example: 16 dp at density 3 gives 48 px.
        return Math.round(dp * metrics().density);
    }

    public static int px2dp(int px) {
        // Float division happens before rounding: 50 px at density 3 gives 16.67, rounded to 17.
        return Math.round(px / metrics().density);
    }

    public static int pxToDp(int px) {
        return px2dp(px);
    }
}
