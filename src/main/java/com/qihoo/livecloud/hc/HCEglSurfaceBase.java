package com.qihoo.livecloud.hc;

/**
 * Stand-in for the recorder's EGL surface base (a device part, no GPU here): one surface of an
 * {@link HCEglCore}, made current, given presentation times, swapped and released through it.
 */
public class HCEglSurfaceBase {

    protected HCEglCore mEglCore;
    private Object mEglSurface;

    protected HCEglSurfaceBase(HCEglCore eglCore) {
        mEglCore = eglCore;
    }

    /** surface: a Surface or a SurfaceTexture. */
    public void createWindowSurface(Object surface) {
        if (mEglSurface != null) {
            throw new IllegalStateException("surface already created");
        }
        mEglSurface = mEglCore.createWindowSurface(surface);
    }

    public void releaseEglSurface() {
        if (mEglSurface != null) {
            mEglCore.releaseSurface(mEglSurface);
            mEglSurface = null;
        }
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEglSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return mEglCore.swap(mEglSurface) == 0;
    }
}
