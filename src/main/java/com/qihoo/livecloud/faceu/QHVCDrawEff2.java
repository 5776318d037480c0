// Stand-in for the native/GL face effect drawer and face tracker of the live recorder: it tracks no face and draws nothing.
package com.qihoo.livecloud.faceu;

import android.content.Context;
import android.graphics.PointF;

import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloud.hc.HCSprite2d;
import com.qihoo.livecloud.hc.HCTexture2dProgram;

import java.io.File;
import java.util.Stack;

/**
 * Draws the chosen face effect on the tracked face. The latest face points (x, y pairs in points)
 * and the recent faces (stack_faces, guarded by stack_lock) are shared with the camera thread
 * that tracks faces.
 */
public class QHVCDrawEff2 {
    public float[] points;
    public final Stack<PointF[]> stack_faces = new Stack<PointF[]>();
    public final Object stack_lock = new Object();

    private boolean mUseEff;
    private boolean mUseFacePoint;
    private boolean mUseEffMask;
    private int mCacheNum;
    private int mPlayTimes;

    /** Finds faces in downscaled camera frames. */
    public static class QhTracker {
        /** The face in the frame, or null when none is found. */
        public QhFaceInfo detectedFace(byte[] data, int width, int height, boolean mirror) {
            return null;
        }
    }

    /** 1 for an effect made of frames (a folder), 0 otherwise. */
    public static int TypeOfRes(String path) {
        return path != null && new File(path).isDirectory() ? 1 : 0;
    }

    public QhTracker getQhTracker(Context context) {
        return new QhTracker();
    }

    public boolean getUseEff() {
        return mUseEff;
    }

    public void setUseEff(boolean useEff) {
        mUseEff = useEff;
    }

    public boolean getUseFacePoint() {
        return mUseFacePoint;
    }

    public void setUseFacePoint(boolean useFacePoint) {
        mUseFacePoint = useFacePoint;
    }

    public void setUseEffMask(boolean useEffMask) {
        mUseEffMask = useEffMask;
    }

    public void SetCacheNum(int num) {
        mCacheNum = num;
    }

    public void setPalyTimes(int times) {
        mPlayTimes = times;
    }

    public void clearCache() {
        mCacheNum = 0;
    }

    public void drawEffect(PointF[] facePoints, int detectWidth, int detectHeight, int width, int height,
                           float[] projection, int scaleX, int scaleY, QHVCEffectManager effectManager,
                           HCTexture2dProgram program, HCSprite2d sprite, boolean flag, boolean mirror,
                           boolean useQhFace) {
    }
}
