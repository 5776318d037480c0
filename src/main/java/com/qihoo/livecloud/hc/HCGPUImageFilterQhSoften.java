// Stand-in for the GL beauty filter of the live recorder (smoothing, whitening, face slimming, eye enlarging), a GL part: it draws nothing.
package com.qihoo.livecloud.hc;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * Beauty filter applied to the camera texture before it is shown and encoded, with four levels
 * from 0 to 1.
 */
public class HCGPUImageFilterQhSoften {
    private float mSoftenLevel;
    private float mMeibaiLevel;
    private float mShouLianLevel;
    private float mDayanLevel;

    public HCGPUImageFilterQhSoften(Context context) {
    }

    /** How far apart the eyes are against the frame width; 0 when the face points do not tell. */
    public static float getEyesRatio(float[] points, int width) {
        return 0f;
    }

    public void setSoftenLevel(float level) {
        mSoftenLevel = level;
    }

    public void setMeibaiLevel(float level) {
        mMeibaiLevel = level;
    }

    public void setShouLianLevel(float level) {
        mShouLianLevel = level;
    }

    public void setDayanLevel(float level) {
        mDayanLevel = level;
    }

    public void _onDraw(int textureId, int width, int height, int x, int mirror, int y, int surfaceWidth,
                        int surfaceHeight, FloatBuffer vertex, FloatBuffer texCoord, int rotation, float[] points,
                        float[] texMatrix, float eyesRatio) {
    }

    public void onDestroy() {
    }
}
