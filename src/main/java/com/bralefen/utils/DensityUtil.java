package com.bralefen.utils;

/** dp to px; the same math as DisplayUtils. */
public class DensityUtil {

    public static int dip2px(float dp) {
        return DisplayUtils.dip2px(dp);
    }

    public static int dp2px(float dp) {
        return DisplayUtils.dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dip2px(dp);
    }
}
