package com.bralefen.effvideo;

/**
 * Design canvas size used for scaling watermark margins. The defaults are 504 x 896, and the
 * values are static and shared by all callers.
 */
public class LocalVideoManagerLite {
    protected static int designWidth = 504;
    protected static int designHeight = 896;

    public static int getDesignHeight() {
        return designHeight;
    }

    public static int getDesignWidth() {
        return designWidth;
    }

    public static void setDesignHeight(int value) {
        designHeight = value;
    }

    public static void setDesignWidth(int value){
        designWidth = value;
    }

    /** The side, in pixels, of a square video cover as it is saved: the design width. */
    public static int getCoverSize() {
        return designWidth;
    }
}
