/*
 * Builds three direct float buffers in native byte order from fixed coordinate tables, for the
 * renderer to pass to GL. The shape argument is never read, so every instance gets the rectangle.
 */
package com.qihoo.livecloud.hc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape drawn by the GL renderer; the rectangle fills the
 * viewport, and its mirrored texture coordinates flip it left to right.
 */
public class HCDrawable2d {

    public enum Prefab {
        RECTANGLE
    }

    /**
     * Four corners as x,y pairs in clip space from -1 to 1, in the order bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] RECTANGLE_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] RECTANGLE_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * The u values are swapped against RECTANGLE_TEX_COORDS: the bottom-left vertex samples u=1,
     * which flips the image horizontally.
     */
    private static final float[] RECTANGLE_TEX_MIRROR_COORDS = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};

    private final FloatBuffer mVertexArray;
    private final FloatBuffer mTexCoordArray;
    private final FloatBuffer mTexMirrorCoordArray;

    public HCDrawable2d(Prefab shape) {
        mVertexArray = buffer(RECTANGLE_COORDS);
        mTexCoordArray = buffer(RECTANGLE_TEX_COORDS);
        mTexMirrorCoordArray = buffer(RECTANGLE_TEX_MIRROR_COORDS);
    }

    private static FloatBuffer buffer(float[] coords) {
        // Allocates 4 bytes per float, so 8 coordinates need 32 bytes. Native order matches what
        // GL reads.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        // Rewinds after put; otherwise the position would sit at the end and a reader would find
        // no floats remaining.
        fb.position(0);
        return fb;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public FloatBuffer getTexMirroCoordArray() {
        return mTexMirrorCoordArray;
    }
}
