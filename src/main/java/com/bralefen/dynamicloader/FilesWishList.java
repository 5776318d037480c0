package com.bralefen.dynamicloader;

/**
 * The downloaded plugin files that features wait for before they start (DynamicLoaderMgr
 * isFilesDownloadFinished): the camera's native libraries (the ones CameraHardRender loads) are
 * needed to go live at all; the full set adds the face-mesh/hand tracking and the 3D render engine.
 */
public class FilesWishList {

    public static final String[] BASIC_FILES = {
            "libyuv2.so", "libopencv_java3.so", "libaisoften.so"
    };

    public static final String[] FULL_FILES = {
            "libyuv2.so", "libopencv_java3.so", "libaisoften.so", "libmediapipe_jni.so", "libRenderEngine.so"
    };

    /** What the camera preview of a party room needs. */
    public static final String[] REQUIRED_FILES = BASIC_FILES;
}
