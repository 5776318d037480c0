package com.bralefen.pk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.bralefen.env.WidgetZorder;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.BitmapWidget;

/**
 * The picture behind the videos of a multi-link room: a bitmap widget at the back of the room's
 * render target, filling it. The link layout may give the vertices of each seat over it; a reset
 * or clear takes the picture away.
 */
public class LiveBackgroundManager {

    private static final String TAG = "LiveBackgroundManager";

    private TargetScreenSurface target;
    private BitmapWidget widget;
    private String path;
    private int[] vertexIds;
    private float[] vertices;

    /** The render target changed (a new surface): the picture moves to it. */
    public void updateTarget(TargetScreenSurface newTarget) {
        if (newTarget == null || newTarget == target) {
            return;
        }
        BitmapWidget old = widget;
        target = newTarget;
        if (old != null) {
            VideoRenderEngine.INSTANCE.removeWidget(old, true);
            widget = null;
            String last = path;
            path = null;
            setBackground(newTarget, last);
        }
    }

    /** The picture in the file at path; the same file again changes nothing. */
    public void setBackground(TargetScreenSurface surface, String path) {
        if (surface == null || TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.equals(path, this.path) && surface == target && widget != null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            LivingLog.e(TAG, "background not readable: " + path);
            return;
        }
        showBackground(bitmap, surface);
        this.path = path;
    }

    public void showBackground(Bitmap bitmap, TargetScreenSurface surface) {
        if (bitmap == null || surface == null) {
            return;
        }
        if (widget != null && surface == target) {
            widget.updateBitmap(bitmap, true);
        } else {
            clearBackground();
            target = surface;
            widget = new BitmapWidget(bitmap, true, true, false, true, WidgetZorder.normal_video.ordinal());
            VideoRenderEngine.INSTANCE.addWidget(widget, surface, surface.getScreenRect(), DisplayMode.CLIP);
        }
        path = null;
    }

    /** The seats' places over the picture (ids with four x,y pairs each), as the layout gives them. */
    public void setBackgroundVertices(TargetScreenSurface surface, int[] ids, float[] vertices) {
        if (surface != target) {
            return;
        }
        this.vertexIds = ids;
        this.vertices = vertices;
    }

    /** Back to no picture on the target (the link layout ended). */
    public void resetBackground(TargetScreenSurface surface) {
        if (surface == null || surface == target) {
            clearBackground();
        }
    }

    public void clearBackground() {
        if (widget != null) {
            VideoRenderEngine.INSTANCE.removeWidget(widget, true);
            widget = null;
        }
        path = null;
        vertexIds = null;
        vertices = null;
    }

    // The watch page draws the room through its render view, which shows one background picture.

    /** The picture in the file at path behind the render view's videos. */
    public void setBackground(IVideoRenderViewInterface view, String path) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            LivingLog.e(TAG, "background not readable: " + path);
            return;
        }
        view.setBackgroundImage(bitmap);
    }

    public void clearBackground(IVideoRenderViewInterface view) {
        if (view != null) {
            view.removeBackgroundImage();
        }
    }

    /**
     * A top-to-bottom gradient of colors (at the weights, 0..1 down the view) as the render view's
     * background; without colors or a measured view nothing changes.
     */
    public void setBackgroundColors(IVideoRenderViewInterface view, int[] colors, float[] weights) {
        if (view == null || colors == null || colors.length == 0) {
            return;
        }
        int width = view.getViewWidth();
        int height = view.getViewHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (colors.length == 1) {
            bitmap.eraseColor(colors[0]);
        } else {
            float[] positions = weights != null && weights.length == colors.length ? weights : null;
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP));
            new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        }
        view.setBackgroundImage(bitmap);
    }

    public void release() {
        clearBackground();
        target = null;
    }
}
