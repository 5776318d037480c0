/*
 * Ties a TextureView to one render engine screen by wrapping its SurfaceTexture in a Surface that
 * the view owns. The surface is kept in a field, so setActive can hand it to the screen or
 * withhold it (null) without recreating it. On destruction the screen is cleared before the
 * Surface is released.
 */
package com.bralefen.video_render.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.bralefen.video_render.engine.TargetScreenSurface;

/**
 * A TextureView that is a screen of the render engine. An inactive view keeps its widgets but
 * its surface is not drawn to.
 */
public class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final TargetScreenSurface screen = new TargetScreenSurface("RenderTextureView@" + Integer.toHexString(System.identityHashCode(this)));
    /**
     * Null until the texture is available and again after it is destroyed.
     */
    private Surface surface;
    private boolean active = true;

    public RenderTextureView(Context context) {
        this(context, null);
    }

    public RenderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** The engine screen of this view. */
    public TargetScreenSurface getViewRef() {
        return screen;
    }

    /**
     * This getter and the two below return the same screen object as getViewRef.
     */
    public TargetScreenSurface getTargetSurface() {
        return screen;
    }

    public TargetScreenSurface getRenderTarget() {
        return screen;
    }

    public TargetScreenSurface getSurface() {
        return screen;
    }

    /** The whole view, the layout rect of a widget that fills it. */
    public Rect getTextureRef() {
        return screen.getScreenRect();
    }

    public void setActive(boolean active) {
        this.active = active;
        // Called before the texture exists, this passes null; onSurfaceTextureAvailable then
        // applies the flag.
        screen.setSurface(active ? surface : null);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screen.setSize(w, h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        screen.setSize(width, height);
        // The size is set first, so the screen knows its size when the surface arrives; an
        // inactive view passes null.
        screen.setSurface(active ? surface : null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        screen.setSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Clearing the screen first means it no longer refers to the Surface when that Surface is
        // released.
        screen.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
