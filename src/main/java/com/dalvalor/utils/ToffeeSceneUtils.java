package com.dalvalor.utils;

import android.content.res.Resources;

/** Sizes of the short-video scenes. */
public class ToffeeSceneUtils {

    /** The width of the scene strip, the screen's width in pixels (a panel slides by it to hide). */
    public static float getStripWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
