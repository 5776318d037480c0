package com.qihoo.livecloud.hc;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Recordable EGL window surface.
 * <p/>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
public class HCWindowSurface extends HCEglSurfaceBase {
    private Surface mSurface = null;
    private boolean mReleaseSurface;

    /**
     * Associates an EGL surface with the native window surface.
     * <p/>
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.  This is convenient, but can interfere with framework classes that expect to
     * manage the Surface themselves (e.g. if you release a SurfaceView's Surface, the
     * surfaceDestroyed() callback won't fire).
     */
    public HCWindowSurface(HCEglCore eglCore, Surface surface, boolean releaseSurface) {
        // The EGL surface is created before the Surface is stored. If creation throws, no
        // reference is kept for release().
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    public HCWindowSurface(HCEglCore eglCore, SurfaceTexture surfaceTexture) {
        // No Surface is stored for this form, so release() frees only the EGL surface, and
        // recreate() throws for it.
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     * <p/>
     * Does not require that the surface's EGL context be current.
     */
    public void release() {
        releaseEglSurface();
        // mSurface is cleared even when it is not released, so a second release() leaves the
        // Surface alone.
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    /**
     * Recreate the EGLSurface, using the new HCEglCore.  The caller should have already
     * freed the old EGLSurface with releaseEglSurface().
     * <p/>
     * This is useful when we want to update the EGLSurface associated with a Surface.
     * For example, if we want to share with a different EGLContext, which can only
     * be done by tearing down and recreating the context.  (That's handled by the caller;
     * this just creates a new EGLSurface for the Surface we were handed earlier.)
     * <p/>
     * If the previous EGLSurface isn't fully destroyed, e.g. it's still current on a
     * context somewhere, the create call will fail with complaints from the Surface
     * about already being connected.
     */
    public void recreate(HCEglCore eglCore) {
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // Replaces the core used by the base class before the new EGL surface is built on it.
        mEglCore = eglCore;
        createWindowSurface(mSurface);
    }
}
