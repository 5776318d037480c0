package com.utils.base;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * How an image of one size is shown in a view of another. The scale is image pixels per view
 * pixel in x and y. Mode 0 stretches the image over the view; mode 1 fills the view, cutting off
 * the image's overflow; mode 2 (the renderers' default) shows the whole image inside the view.
 */
public class SScaleProc {

    public static final int MODE_STRETCH = 0;
    public static final int MODE_FILL = 1;
    public static final int MODE_FIT = 2;

    public static PointF s_sceen_img_scale(int mode, int imgW, int imgH, int viewW, int viewH) {
        if (imgW <= 0 || imgH <= 0 || viewW <= 0 || viewH <= 0) {
            return new PointF(0, 0);
        }
        float sx = imgW / (float) viewW;
        float sy = imgH / (float) viewH;
        switch (mode) {
            case MODE_FILL: {
                float s = Math.min(sx, sy);
                return new PointF(s, s);
            }
            case MODE_FIT: {
                float s = Math.max(sx, sy);
                return new PointF(s, s);
            }
            default:
                return new PointF(sx, sy);
        }
    }

    /** The image's size in view pixels when shown with the mode. */
    public static Point s_sceen_img_size(int mode, int imgW, int imgH, int viewW, int viewH) {
        PointF scale = s_sceen_img_scale(mode, imgW, imgH, viewW, viewH);
        if (scale.x == 0 || scale.y == 0) {
            return new Point(0, 0);
        }
        return new Point(Math.round(imgW / scale.x), Math.round(imgH / scale.y));
    }
}
