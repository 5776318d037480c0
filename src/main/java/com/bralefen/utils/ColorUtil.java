package com.bralefen.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtil {

    /** A colour from "#RRGGBB"/"#AARRGGBB" text (the '#' may be left out); -1 for none or bad text. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return -1;
        }
        String c = color.trim();
        try {
            return Color.parseColor(c.startsWith("#") ? c : "#" + c);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
