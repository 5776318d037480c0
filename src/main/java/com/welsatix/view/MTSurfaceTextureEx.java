package com.welsatix.view;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.welsatix.utils.MTSize;

/**
 * A SurfaceTexture handed to the native engines, with its buffer size, texture id and whether a
 * frame has arrived yet.
 */
public class MTSurfaceTextureEx {
    public interface OnFrameAvailableListener {
        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }

    private SurfaceTexture mSurfaceTexture;
    private final boolean mOwnsTexture;
    private int mTextureId = -1;
    private final MTSize mTextureSize = new MTSize(0, 0);
    private volatile boolean mFirstFrameAvailable;
    private boolean mIsCanMirror;

    /** Wraps a texture made by the caller, who keeps releasing it. */
    public MTSurfaceTextureEx(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        mOwnsTexture = false;
    }

    /** Makes a SurfaceTexture on the GL texture name; release() frees it. */
    public MTSurfaceTextureEx(int textureId) {
        mTextureId = textureId;
        mSurfaceTexture = new SurfaceTexture(textureId);
        mOwnsTexture = true;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public MTSize getTextureSize() {
        return mTextureSize;
    }

    public void setDefaultBufferSize(int width, int height) {
        mTextureSize.mWidth = width;
        mTextureSize.mHeight = height;
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    public boolean isFirstFrameAvailable() {
        return mFirstFrameAvailable;
    }

    /** Returns 0, or -1 when the texture was released. */
    public int setOnFrameAvailableListener(final OnFrameAvailableListener listener, Handler handler) {
        if (mSurfaceTexture == null) {
            return -1;
        }
        mSurfaceTexture.setOnFrameAvailableListener(st -> {
            mFirstFrameAvailable = true;
            if (listener != null) {
                listener.onFrameAvailable(st);
            }
        }, handler);
        return 0;
    }

    public void setIsCanMirror(boolean isCanMirror) {
        mIsCanMirror = isCanMirror;
    }

    public boolean isCanMirror() {
        return mIsCanMirror;
    }

    public void release() {
        if (mSurfaceTexture != null && mOwnsTexture) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;
        mFirstFrameAvailable = false;
    }
}
