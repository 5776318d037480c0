/*
 * Fills the render target with a flat-shaded shape whose vertices each carry their own colour. The
 * constructor packs interleaved vertex data into a native-order direct float buffer.
 * onInitGLResource builds the shader program and looks up its attribute locations. Each
 * onDrawTargetSurface then binds both attributes from that single buffer and draws mSize vertices.
 * setPointsAndColors can replace the data later on the work thread, but only with the same vertex
 * count.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BackgroundBaseRender extends BaseRender {

    private static final String TAG = "BaseRender.BackgroundBaseRender";

    private static final String VERTEX_SHADER = "attribute vec4 a_Position;\n" +
                                                "attribute vec4 a_Color;\n" +
                                                "varying vec4 v_Color;\n" +
                                                "void main() {\n" +
                                                "    gl_Position = a_Position;\n" +
                                                "    v_Color = a_Color;\n" +
                                                "}";

    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
                                                  "varying vec4 v_Color;\n" +
                                                  "void main() {\n" +
                                                  "    gl_FragColor = v_Color;\n" +
                                                  "}";

    private int mProgram;
    private int mPositionLocation;
    private int mColorLocation;
    private FloatBuffer mPointsAndColors;
    /**
     * Number of vertices; it is set even when the buffer is not allocated.
     */
    private int mSize;

    // Each vertex is 6 floats: x, y followed by r, g, b, a
    public BackgroundBaseRender(float[] pointsAndColors) {
        if ((pointsAndColors != null) && ((pointsAndColors.length % 6) == 0)) {
            // For example, 18 floats give 3 vertices. A length that is not a multiple of 6 leaves
            // both mSize and the buffer unset.
            int size = pointsAndColors.length / 6;
            mSize = size;
            // With fewer than 3 vertices the buffer stays null, which makes onConfigGLResource
            // return -1.
            if (size >= 3) {
                mPointsAndColors = ByteBuffer.allocateDirect(pointsAndColors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                mPointsAndColors.put(pointsAndColors);
            }
        }
    }

    @Override
    protected boolean isGLResourceInited() {
        // The program handle doubles as the flag for whether GL resources exist, and
        // onReleaseGLResource clears it back to 0.
        return mProgram != 0;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sourceSurfaceArray) {
        if (mPointsAndColors == null) {
            return -1;
        }
        return 0;
    }

    @Override
    protected void preDrawTargetSurface(long nanosecond) { }

    @Override
    protected void onDrawTargetSurface(long nanosecond) {
        BaseGLUtils.useProgram(mProgram);
        mPointsAndColors.position(0);
        // The stride is 24 bytes, which is 6 floats of 4 bytes each. Positions take the first 2
        // floats of each vertex.
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, 24, mPointsAndColors);
        // Moving to position 2 makes the colour pointer start at the r component, so it reads the
        // 4 floats after each x, y pair.
        mPointsAndColors.position(2);
        BaseGLUtils.vertexAttribPointer(mColorLocation, 4, 24, mPointsAndColors);
        BaseGLUtils.drawArrays(false, null, mSize);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) { }

    @Override
    protected void onInitGLResource() {
        // The guard keeps a second call from leaking an existing program.
        if (mProgram == 0) {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Position");
            mColorLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Color");
        }
    }

    @Override
    protected void onReleaseGLResource() {
        if (mProgram != 0) {
            BaseGLUtils.deleteProgram(mProgram);
            mProgram = 0;
        }
    }

    public int setPointsAndColors(float[] pointsAndColors) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setPointsAndColors() error!" +
                            " (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        // The buffer's capacity is fixed at construction, so a replacement must hold exactly mSize
        // vertices. Replacing data also fails when no buffer was allocated.
        if ((mPointsAndColors == null) || (pointsAndColors == null) ||
            ((pointsAndColors.length % 6) != 0) ||
            ((pointsAndColors.length / 6) != mSize)) {
            LogDebug.e(TAG, "setPointsAndColors() error!" +
                            " (pointsAndColors == null" +
                            " || pointsAndColors.length % 6 != 0" +
                            " || pointsAndColors.length / 6 / 6 != mSize)");
            return -1;
        }
        // Rewinding to 0 makes put overwrite the existing data in place instead of writing from
        // wherever the last draw left the position.
        mPointsAndColors.position(0);
        mPointsAndColors.put(pointsAndColors);
        return 0;
    }
}
