// Stand-in for the face-sticker (FaceU) engine's head-mask surface: takes the mask effect, its
// size and the face listener, finds no head and draws nothing.
package com.bribenor;

import com.nativecore.utils.LogDebug;

public class FaceUMaskBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.FaceUMaskBaseSurface";

    private String mPath;
    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

    /** Loads the mask effect at the path for a picture of width x height; 0 on success, -1 when the path or listener is missing. */
    public int init(String path, FaceUBaseSurface.FaceUBaseSurfaceListener listener, int width, int height) {
        if (path == null || path.isEmpty() || listener == null) {
            LogDebug.e(TAG, "init() error! (path is empty || listener == null)");
            return -1;
        }
        if (super.init() < 0) {
            return -1;
        }
        mPath = path;
        mListener = listener;
        setSurfaceSize(width, height);
        return 0;
    }

    @Override
    public int getTextureID() {
        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected int onDrawSurface(long tmms) {
        return 0;
    }

    @Override
    protected void onInitGLResource() {
    }

    @Override
    protected void onReleaseGLResource() {
    }
}
