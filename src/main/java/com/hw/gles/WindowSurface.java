package com.hw.gles;

/**
 * Stand-in for an EGL window surface over a Surface (no GPU here): made current with its
 * {@link EglCore}, swapped and given presentation times.
 */
public class WindowSurface {

    /** The EGL surface object handed out by {@link EglCoreProxy#createWindowSurface}. */
    static final class Handle {
        final EglCoreProxy owner;
        final Object surface;
        boolean released;
        long presentationTimeNs;
        long frames;

        Handle(EglCoreProxy owner, Object surface) {
            this.owner = owner;
            this.surface = surface;
        }
    }

    private final EglCore eglCore;
    private final Object eglSurface;
    private final boolean releaseSurface;

    /** releaseSurface: whether release() also releases the given Surface. */
    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surface);
        this.releaseSurface = releaseSurface;
    }

    /** 0 when made current, below 0 on failure. */
    public int makeCurrent() {
        return eglSurface == null ? -1 : eglCore.makeCurrent(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return eglCore.swap(eglSurface) == 0;
    }

    public void release() {
        if (eglSurface != null) {
            eglCore.makeNothingCurrent();
            eglCore.releaseSurface(eglSurface);
            if (releaseSurface && ((Handle) eglSurface).surface instanceof android.view.Surface) {
                ((android.view.Surface) ((Handle) eglSurface).surface).release();
            }
        }
    }
}
