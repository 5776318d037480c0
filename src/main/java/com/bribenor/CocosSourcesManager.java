package com.bribenor;

import android.graphics.SurfaceTexture;

import com.nativecore.utils.LogDebug;

/**
 * The sources of the cocos2d game layers: one texture-backed source per layer, sized to the game's
 * region, which the game engine draws into. The listener hears once every layer's texture is made
 * (all textures at once, in layer order), once every layer has had its first frame, and when the
 * textures go away.
 */
public class CocosSourcesManager extends SourceBaseSurfacesManager {

    private static final String TAG = "BaseRender.CocosSourcesManager";

    public interface CocosSurfaceTexturesManagerListener {
        void onSurfaceTexturesCreated(SurfaceTexture[] surfaceTextures);

        void onFirstFramesAvailable();

        boolean onSurfaceTexturesDestroyed();
    }

    private CocosSurfaceTexturesManagerListener mListener;
    private SurfaceTexture[] mSurfaceTextures;
    private boolean[] mFirstFrames;
    private boolean mFirstFramesReported;
    private boolean mReleaseTextures = true;

    /** Returns 0, or a negative value when the count or listener is missing or init ran before. */
    public int init(int layerCount, int width, int height, CocosSurfaceTexturesManagerListener listener) {
        if (layerCount <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! (layerCount <= 0 || listener == null)");
            return -1;
        }
        if (super.init() < 0) {
            return -1;
        }
        mListener = listener;
        mSurfaceTextures = new SurfaceTexture[layerCount];
        mFirstFrames = new boolean[layerCount];
        mFirstFramesReported = false;
        mSourceBaseSurfaces = new SourceBaseSurface[layerCount];
        for (int i = 0; i < layerCount; i++) {
            SurfaceTextureBaseSurface surface = new SurfaceTextureBaseSurface();
            if (surface.init(null, new LayerListener(i)) < 0) {
                release();
                return -1;
            }
            surface.setSurfaceSize(width, height);
            mSourceBaseSurfaces[i] = surface;
        }
        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        super.release();
        mListener = null;
        mSurfaceTextures = null;
        mFirstFrames = null;
    }

    private class LayerListener implements SurfaceTextureBaseSurface.SurfaceTextureListener {
        private final int index;

        LayerListener(int index) {
            this.index = index;
        }

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            if (mSurfaceTextures == null) {
                return;
            }
            mSurfaceTextures[index] = surfaceTexture;
            for (SurfaceTexture texture : mSurfaceTextures) {
                if (texture == null) {
                    return;
                }
            }
            if (mListener != null) {
                mListener.onSurfaceTexturesCreated(mSurfaceTextures.clone());
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (mFirstFrames == null || mFirstFramesReported) {
                return;
            }
            mFirstFrames[index] = true;
            for (boolean first : mFirstFrames) {
                if (!first) {
                    return;
                }
            }
            mFirstFramesReported = true;
            if (mListener != null) {
                mListener.onFirstFramesAvailable();
            }
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
        }

        /** The first layer's texture going away tells the listener; the textures are released unless it keeps them. */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mSurfaceTextures == null || mSurfaceTextures[index] == null) {
                return true;
            }
            boolean first = true;
            for (int i = 0; i < mSurfaceTextures.length; i++) {
                if (i != index && mSurfaceTextures[i] == null) {
                    first = false;
                }
            }
            mSurfaceTextures[index] = null;
            mFirstFrames[index] = false;
            mFirstFramesReported = false;
            if (first) {
                mReleaseTextures = mListener == null || mListener.onSurfaceTexturesDestroyed();
            }
            return mReleaseTextures;
        }
    }
}
