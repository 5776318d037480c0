/*
 * Provides a source surface whose picture is drawn by the 3D engine. init wraps the caller's
 * texture listener so the engine render window follows the surface's SurfaceTexture, attached when
 * it is created and detached when it is destroyed. The window itself is made lazily, on the first
 * createOgreBaseLayer, and the layers made in it are kept in a list. mSurfaceTexture,
 * mRenderWindow and mLayers are changed under this object's lock, and release tears down the
 * layers, then the window, then the parent surface.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.nativecore.utils.LogDebug;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.view.MTSurfaceTextureEx;

import java.util.ArrayList;
import java.util.List;

/**
 * A source surface whose frames come from the 3D engine: the engine draws its layers into a render
 * window made on this surface's SurfaceTexture, and the surface shows them on its targets.
 */
public class EngineSurfaceTextureBaseSurface extends SurfaceTextureBaseSurface {
    private static final String TAG = "BaseRender.EngineSurfaceTextureBaseSurface";

    private final int mWidth;
    private final int mHeight;
    private final BaseEngineRenderer mEngineRenderer;
    private final List<MTOgreBaseLayer> mLayers = new ArrayList<>();
    /**
     * A placeholder with no texture for the render window to be created on, so the window can
     * exist before the real SurfaceTexture does.
     */
    private final MTSurfaceTextureEx mWindowSurface = new MTSurfaceTextureEx((SurfaceTexture) null);
    private MTOgreRenderWindow mRenderWindow;
    private SurfaceTexture mSurfaceTexture;

    public EngineSurfaceTextureBaseSurface(int width, int height, BaseEngineRenderer engineRenderer) {
        mWidth = width;
        mHeight = height;
        mEngineRenderer = engineRenderer;
    }

    @Override
    public int init(Handler listenerHandler, final SurfaceTextureListener listener) {
        // The wrapper acts before the caller's listener, so the window already has a new texture
        // when the caller hears of it, and is detached from a destroyed one before the caller
        // decides whether to keep it.
        int ret = super.init(listenerHandler, new SurfaceTextureListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (listener != null) listener.onFrameAvailable(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                attachWindow(surfaceTexture);
                if (listener != null) listener.onSurfaceTextureCreated(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
                if (listener != null) listener.onSurfaceTextureUpdating(surfaceTexture);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                attachWindow(null);
                return listener == null || listener.onSurfaceTextureDestroyed(surfaceTexture);
            }
        });
        if (ret < 0) {
            return ret;
        }
        // A negative code from the parent is returned as is; otherwise the result is that of
        // sizing the surface to the width and height given at construction.
        return setSurfaceSize(mWidth, mHeight);
    }

    /**
     * Records the texture even when no window exists yet, so renderWindow can attach it later; a
     * null texture detaches the window.
     */
    private synchronized void attachWindow(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        MTSurfaceTextureEx surface = new MTSurfaceTextureEx(surfaceTexture);
        surface.setDefaultBufferSize(mWidth, mHeight);
        if (mRenderWindow != null) {
            mRenderWindow.setSurfaceTexture(surfaceTexture == null ? null : surface);
        }
    }

    private synchronized MTOgreRenderWindow renderWindow() {
        if (mRenderWindow == null && mEngineRenderer != null) {
            mWindowSurface.setDefaultBufferSize(mWidth, mHeight);
            // A window is made only when the engine renderer is set; a failed creation leaves the
            // field null, so the next call tries again.
            mRenderWindow = mEngineRenderer.createRenderWindow(mWindowSurface);
            if (mRenderWindow != null && mSurfaceTexture != null) {
                attachWindow(mSurfaceTexture);
            }
        }
        return mRenderWindow;
    }

    /** Makes a layer of the style in the engine window of this surface; null when it cannot. */
    public MTOgreBaseLayer createOgreBaseLayer(String layerStyle, String layerConfig, MTOgreBaseListener listener) {
        // A non-null window means mEngineRenderer is set, since renderWindow only creates a window
        // then.
        MTOgreRenderWindow window = renderWindow();
        if (window == null) {
            LogDebug.e(TAG, "createOgreBaseLayer() error! (no render window)");
            return null;
        }
        MTOgreBaseLayer layer = mEngineRenderer.createOgreBaseLayer(layerStyle, layerConfig, window, listener);
        if (layer != null) {
            layer.setEngineSurfaceTextureBaseSurface(this);
            layer.start();
            synchronized (this) {
                mLayers.add(layer);
            }
        }
        return layer;
    }

    public void destroyOgreBaseLayer(MTOgreBaseLayer layer) {
        if (layer == null) {
            return;
        }
        // Only the list change needs the lock; the engine call runs outside it.
        synchronized (this) {
            mLayers.remove(layer);
        }
        if (mEngineRenderer != null) {
            mEngineRenderer.destroyOgreBaseLayer(layer);
        }
        layer.setEngineSurfaceTextureBaseSurface(null);
    }

    public synchronized int getLayersSize() {
        return mLayers.size();
    }

    @Override
    public void release() {
        List<MTOgreBaseLayer> layers;
        synchronized (this) {
            // The list is copied because destroyOgreBaseLayer removes each layer from mLayers,
            // which would break iterating mLayers itself.
            layers = new ArrayList<>(mLayers);
        }
        for (MTOgreBaseLayer layer : layers) {
            destroyOgreBaseLayer(layer);
        }
        synchronized (this) {
            if (mRenderWindow != null && mEngineRenderer != null) {
                mEngineRenderer.destroyRenderWindow(mRenderWindow);
            }
            mRenderWindow = null;
        }
        super.release();
    }
}
