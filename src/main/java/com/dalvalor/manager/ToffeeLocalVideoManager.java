/*
 * Holds one process-wide video size, 504 by 896 until a setter changes it. The static fields are
 * shared by every caller, and the setters accept any int.
 */
package com.dalvalor.manager;

public class ToffeeLocalVideoManager {
    private static int videoWidth = 504;
    private static int videoHeight = 896;

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static void setVideoHeight(int videoHeight) {
        ToffeeLocalVideoManager.videoHeight = videoHeight;
    }

    public static void setVideoWidth(int videoWidth) {
        ToffeeLocalVideoManager.videoWidth = videoWidth;
    }
}
