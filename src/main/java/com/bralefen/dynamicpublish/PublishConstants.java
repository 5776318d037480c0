package com.bralefen.dynamicpublish;

/**
 * State of the publish flow shared between its screens: whether the last publish screen finished,
 * and whether the picker may offer the camera.
 */
public class PublishConstants {

    private static volatile boolean publishFinished;
    private static volatile boolean canShowCamera = true;

    public static void setPublishFinished(boolean finished) {
        publishFinished = finished;
    }

    public static void setCanShowCamera(boolean canShow) {
        canShowCamera = canShow;
    }
}
