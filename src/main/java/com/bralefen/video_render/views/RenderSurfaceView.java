/*
 * Ties a SurfaceView's lifecycle to one render engine screen. The holder callbacks pass the
 * current surface and its reported size to the screen, and layout size changes reach it through
 * onSizeChanged. When the surface is destroyed the screen's surface is cleared. When the view
 * leaves the window, the screen is released in the engine.
 */
package com.bralefen.video_render.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;

/** A SurfaceView that is a screen of the render engine: widgets added to its screen show in it. */
public class RenderSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The name is unique per view instance because it carries the identity hash of this view.
     */
    private final TargetScreenSurface screen = new TargetScreenSurface("RenderSurfaceView@" + Integer.toHexString(System.identityHashCode(this)));

    public RenderSurfaceView(Context context) {
        this(context, null);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this callback the screen would never receive a surface, so nothing would be
        // drawn.
        getHolder().addCallback(this);
    }

    /** The engine screen of this view. */
    public TargetScreenSurface getTargetScreenSurface() {
        return screen;
    }

    /**
     * Each getter from here down to getSurfaceTarget returns the same screen object; they differ
     * only in name.
     */
    public TargetScreenSurface getTargetSurface() {
        return screen;
    }

    public TargetScreenSurface getSurface() {
        return screen;
    }

    public TargetScreenSurface getRenderTarget() {
        return screen;
    }

    public TargetScreenSurface getTarget() {
        return screen;
    }

    public TargetScreenSurface getSurfaceTarget() {
        return screen;
    }

    /** The whole screen, in the view's pixels. */
    public Rect getScreenRect() {
        return screen.getScreenRect();
    }

    /**
     * Same rect as getScreenRect.
     */
    public Rect getRenderRect() {
        return screen.getScreenRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screen.setSize(w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        screen.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        screen.setSurface(holder.getSurface());
        // The size the holder reports here replaces the size set in onSizeChanged.
        screen.setSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The screen keeps its size; only the surface is dropped until surfaceCreated runs again.
        screen.setSurface(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super, so the view is already off the window when its screen is released.
        VideoRenderEngine.releaseSurface(screen, false);
    }
}
