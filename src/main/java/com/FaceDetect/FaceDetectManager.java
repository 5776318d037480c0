package com.FaceDetect;

/**
 * Stand-in for the native face detector of the camera: no detection model or native library runs
 * in this host, so it keeps the frames it is handed and finds no face in them.
 */
public class FaceDetectManager {
    private String modelUrl;
    private int width;
    private int height;
    private int faceScale;
    private byte[] frame;

    /** Sets the model and frame size; -1 without a model or with an empty size. */
    public int set_param(String modelUrl, int width, int height, int faceScale) {
        if (modelUrl == null || width <= 0 || height <= 0) {
            return -1;
        }
        this.modelUrl = modelUrl;
        this.width = width;
        this.height = height;
        this.faceScale = faceScale;
        return 0;
    }

    /** Takes a camera frame (NV21) for the next detection. */
    public void setFaceData(byte[] data) {
        frame = data;
    }

    /** Detects in the last frame; no model runs here, so no face is found. */
    public int detect2(int displayOrientation, int imageRotation, boolean facingFront) {
        return frame == null ? -1 : 0;
    }

    public void release() {
        frame = null;
        modelUrl = null;
    }
}
