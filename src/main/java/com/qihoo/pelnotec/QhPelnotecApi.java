/*
 * Declares JNI bindings to a native face detection library that is loaded when the class is first
 * used. They cover init with a model path, YUV or RGBA detection that fills an int array, version
 * and logging controls, and destroy.
 */
package com.qihoo.pelnotec;

public class QhPelnotecApi {
    public static final int FACE_UP = 0;
    public static final int FACE_RIGHT = 1;
    public static final int FACE_DOWN = 2;
    public static final int FACE_LEFT = 3;

    static {
        // Throws UnsatisfiedLinkError during class initialization if the library cannot be found.
        System.loadLibrary("qhfabbysdk");
    }

    public static native int init(String modelPath);

    public static native void destroy();

    public static native String getVersion();

    public static native void setLogable(boolean enable);

    /**
     * Detect Faces in YUV data.
     */
    public static native int detectYUV(byte[] data, int width, int height, int format, int rotation,
                                       int[] pointData, int maxFace, int minFace, float threshold);

    /**
     * Detect Faces in RGBA data.
     */
    public static native int detectRGBA(byte[] data, int width, int height, int format, int rotation,
                                        int[] pointData, int maxFace, int minFace, float threshold);
}
