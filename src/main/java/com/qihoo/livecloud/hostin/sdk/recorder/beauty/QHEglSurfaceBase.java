package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

/**
 * Stand-in for the host-in beauty recorder's EGL surface base (a device part, no GPU here): an
 * off-screen surface of a {@link QHEglCore}, of the size asked, until released.
 */
public class QHEglSurfaceBase {

    protected QHEglCore mEglCore;
    private Object mEglSurface;

    protected QHEglSurfaceBase(QHEglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEglSurface != null) {
            throw new IllegalStateException("surface already created");
        }
        mEglSurface = mEglCore.createWindowSurface(new int[]{width, height});
    }

    public void releaseEglSurface() {
        if (mEglSurface != null) {
            mEglCore.releaseSurface(mEglSurface);
            mEglSurface = null;
        }
    }
}
