/*
 * Abstract base for GL texture drawers. Its static helpers register drawers into two process-wide
 * lists, one for encoding and one for preview, and pass face positions to every drawer in the
 * chosen list. Subclasses implement the three draw calls, release, and setFacePositions from
 * GPFaceable.
 */
package org.webrtc;

import android.graphics.PointF;

public abstract class GPDrawer implements GPFaceable {
    public final static void setEncoderFacePosition(PointF[] humanPoints, float[] humanPointsWeight, int numberOfHuman) {
        GPEncoderDrawerManager.getInstance().setFacePosition(humanPoints, humanPointsWeight, numberOfHuman);
    }

    public final static void setPreviewFacePosition(PointF[] humanPoints, float[] humanPointsWeight, int numberOfHuman) {
        GPPreviewDrawerManager.getInstance().setFacePosition(humanPoints, humanPointsWeight, numberOfHuman);
    }

    /**
     * Nothing prevents adding the same drawer twice, and it would then receive each face update
     * twice.
     */
    public final static void addAsEncoder(GPDrawer encoder) {
        GPEncoderDrawerManager.getInstance().addDrawer(encoder);
    }

    public final static void addAsPreview(GPDrawer preview) {
        GPPreviewDrawerManager.getInstance().addDrawer(preview);
    }

    /**
     * True as soon as any drawer has been added, and false again only after the manager's
     * removeAllDrawer empties the list.
     */
    public final static boolean hasPreview() {
        return GPPreviewDrawerManager.getInstance().getList().size() > 0;
    }

    public final static boolean hasEncoder() {
        return GPEncoderDrawerManager.getInstance().getList().size() > 0;
    }

    /**
     * The YUV variant takes an array of texture names, while the RGB and OES variants take a
     * single texture.
     */
    public abstract void drawYUVTexture(int[] textures, float[] matrix, int width, int height,
                                        int x, int y, int viewportWidth, int viewportHeight);

    public abstract void drawRGBTexture(int texture, float[] matrix, int width, int height,
                                        int x, int y, int viewportWidth, int viewportHeight);

    public abstract void drawOESTexture(int texture, float[] matrix, int width, int height,
                                        int x, int y, int viewportWidth, int viewportHeight);

    public abstract void release();
}
