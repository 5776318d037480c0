// Stand-in for the face-sticker (FaceU) engine surface: takes the effect and listener, detects no
// faces and draws nothing.
package com.bribenor;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;

public class FaceUBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.FaceUBaseSurface";

    /** Landmark count of a detected face. */
    public static final int FACE_POINTS_COUNT = 106;

    /** A face found in the camera frame, in the detector's picture size. */
    public static class FaceUFaceInfo {
        public boolean mDetected;
        public boolean mFrontCamera;
        public int mFaceDetWidth;
        public int mFaceDetHeight;
        public PointF[] mFacePoints = new PointF[FACE_POINTS_COUNT];
        public float mAngleX;
        public float mAngleY;
        public float mAngleZ;
        public boolean mOpenMouth;
        public boolean isEyeBlink;
        public boolean isEyebrowUp;
        public boolean isHeadLR;
        public boolean isHeadUD;

        public FaceUFaceInfo() {
            for (int i = 0; i < mFacePoints.length; i++) {
                mFacePoints[i] = new PointF();
            }
        }
    }

    public interface FaceUBaseSurfaceListener {
        /** The effect's state changed (loaded, playing, ended, failed with a code). */
        void onFaceUStateChanged(FaceUBaseSurface faceUBaseSurface, int state, int code);

        /** Fills the faces seen at the time; returns how many were found. */
        int onGetFaceInfo(FaceUFaceInfo[] faceUFaceInfos, long timeMs);

        /** The instructions the effect asks for by resource name; null when the host has none. */
        String onGetFaceUInstructions(String resources);
    }

    private String mPath;
    private int mType;
    private FaceUBaseSurfaceListener mListener;
    private boolean mIsBralefenCamera;

    public FaceUBaseSurface() {
    }

    /** Loads the effect at the path; 0 on success, -1 when the path is missing. */
    public int init(String path, int type, FaceUBaseSurfaceListener listener,
                    boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        if (path == null || path.isEmpty()) {
            LogDebug.e(TAG, "init() error! (path is empty)");
            return -1;
        }
        if (super.init() < 0) {
            return -1;
        }
        mPath = path;
        mType = type;
        mListener = listener;
        return 0;
    }

    public void setIsBralefenCamera(boolean isBralefenCamera) {
        mIsBralefenCamera = isBralefenCamera;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int getTextureID() {
        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected int onDrawSurface(long tmms) {
        return 0;
    }

    @Override
    protected void onInitGLResource() {
    }

    @Override
    protected void onReleaseGLResource() {
    }
}
