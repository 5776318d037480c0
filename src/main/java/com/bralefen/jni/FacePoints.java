package com.bralefen.jni;

/**
 * Stand-in for the native face-point library (not in this build), which moves the face key
 * points for the face-shaping effect by the face's size, centre and rotation: without it no
 * points are produced (an empty array), so the effect has nothing to reshape.
 */
public class FacePoints {

    public static float[] TransformPonits(float faceWidthRadio, float faceHeightRadio, float faceCenterX, float faceCenterY,
                                          float movePixelRatio, float keepPointCount, float rotateZ, float rotateY, float rotateX) {
        return new float[0];
    }
}
