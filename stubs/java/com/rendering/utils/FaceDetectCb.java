// Stand-in for the beauty renderer's face callback (com.rendering, a GL renderer not in this build): the interface the camera views hand it.
package com.rendering.utils;

import android.graphics.PointF;

/** Hands the beauty renderer the face of the frame it draws: fills the face points, false when there is none. */
public interface FaceDetectCb {
    boolean onGetFace(PointF[] facePoints);
}
