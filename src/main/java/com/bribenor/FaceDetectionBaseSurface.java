package com.bribenor;

/**
 * Stand-in for the face-detection surface of the camera renderer (not in this build: its
 * detector runs on the GPU and a native face model): it keeps the last face found in the camera
 * frames; nothing is detected here, so there is none (null).
 */
public class FaceDetectionBaseSurface {

    /** A face found: 95 points as x,y pairs scaled 0..1 to the frame, mouth open (1), and its 3D angles x, y, z. */
    public static class FaceInfo {
        public float[] points = new float[190];
        public int isMouthOpen;
        public float[] attrs_3D = new float[3];
    }

    public FaceInfo faceInfo;
}
