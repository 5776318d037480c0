package com.bralefen.video_render.base;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.bribenor.BaseGLRenderer;

/**
 * Hands a TextureView's surface to one screen surface of a GL renderer: attached with its size
 * when it is there, resized with the view, detached when it goes.
 */
public class SurfaceHolderCallback implements TextureView.SurfaceTextureListener {
    private final BaseGLRenderer renderer;
    private final Object screenSurface;

    public SurfaceHolderCallback(BaseGLRenderer renderer, Object screenSurface) {
        this.renderer = renderer;
        this.screenSurface = screenSurface;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (renderer == null) {
            return;
        }
        renderer.setScreenSurface(screenSurface, surface);
        renderer.setScreenSurfaceSize(screenSurface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderer != null) {
            renderer.setScreenSurfaceSize(screenSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderer != null) {
            renderer.setScreenSurface(screenSurface, null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
