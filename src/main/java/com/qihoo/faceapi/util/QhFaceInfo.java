package com.qihoo.faceapi.util;

import android.graphics.PointF;

/**
 * One face found in a frame: its landmark points, its expression flags (1 = yes) and its head
 * angles (attrs_3D: pitch, yaw, roll).
 */
public class QhFaceInfo {
    public PointF[] points = new PointF[0];
    public int isMouthOpen;
    public int isHeadLR;
    public int isHeadUD;
    public int isEyebrowUp;
    public int isEyeBlink;
    public float[] attrs_3D = new float[3];

    public PointF[] getPointsArray() {
        return points;
    }
}
