package com.bralefen.manager;

import android.text.TextUtils;

import com.bralefen.utils.StringUtilsLite;

/**
 * Picks the image size to ask the image server for, by size level: 1 small (avatars), 2 medium
 * (two-column cards), 3 large (single images and covers).
 */
public class ImageUrlManager {
    private static final int[] LEVEL_PX = {160, 360, 540};

    public static String getImageUrl(String url, int level, boolean square) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int px = LEVEL_PX[Math.max(1, Math.min(level, LEVEL_PX.length)) - 1];
        return StringUtilsLite.resizeImageUrl(url, px, square ? px : px * 4 / 3);
    }

    public static String getSizedUrl(String url, int level, boolean square) {
        return getImageUrl(url, level, square);
    }

    public static String buildImageUrl(String url, int level, boolean square) {
        return getImageUrl(url, level, square);
    }
}
