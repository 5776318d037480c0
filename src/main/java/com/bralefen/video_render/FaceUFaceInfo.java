package com.bralefen.video_render;

import android.graphics.PointF;

/** A face the camera's detector found: its landmarks in the detector's picture, and its actions. */
public class FaceUFaceInfo {

    /** What the face does in this frame. */
    public static class FaceAction {
        public boolean isMouthOpen;
        public boolean isEyeBlink;
        public boolean isEyebrowUp;
        /** The head shakes left and right. */
        public boolean isHeadLR;
        /** The head nods up and down. */
        public boolean isHeadUD;
    }

    public PointF[] mFacePoints;
    public FaceAction faceAction = new FaceAction();
    public int mFaceDetWidth;
    public int mFaceDetHeight;
}
