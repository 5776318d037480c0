package com.hw.gles;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native EGL core (no GPU here): keeps a context's state and which surfaces it
 * made, and which context is current on each thread, so the render threads run their steps.
 */
public class EglCoreProxy implements IEGLProxy {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final ThreadLocal<EglCoreProxy> CURRENT = new ThreadLocal<>();

    private final long handle = NEXT_HANDLE.getAndIncrement();
    private final Object sharedContext;
    private final int flags;
    private boolean released;

    /** A context sharing with sharedContext (may be null); flags as for EglCore. */
    public EglCoreProxy(Object sharedContext, int flags) {
        this.sharedContext = sharedContext;
        this.flags = flags;
    }

    /** Whether an EGL context is current on the calling thread. */
    public static boolean haveEGLContext() {
        EglCoreProxy current = CURRENT.get();
        return current != null && !current.released;
    }

    @Override
    public int makeCurrent(Object eglSurface) {
        if (released || (eglSurface != null && !isValid(eglSurface))) {
            return -1;
        }
        CURRENT.set(this);
        return 0;
    }

    @Override
    public void makeNothingCurrent() {
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    @Override
    public Object createWindowSurface(Object surface) {
        if (released || surface == null) {
            return null;
        }
        return new WindowSurface.Handle(this, surface);
    }

    @Override
    public boolean isValid(Object eglSurface) {
        return eglSurface instanceof WindowSurface.Handle
                && ((WindowSurface.Handle) eglSurface).owner == this
                && !((WindowSurface.Handle) eglSurface).released;
    }

    @Override
    public void releaseSurface(Object eglSurface) {
        if (eglSurface instanceof WindowSurface.Handle) {
            ((WindowSurface.Handle) eglSurface).released = true;
        }
    }

    @Override
    public void setPresentationTime(Object eglSurface, long nsecs) {
        if (isValid(eglSurface)) {
            ((WindowSurface.Handle) eglSurface).presentationTimeNs = nsecs;
        }
    }

    @Override
    public int swap(Object eglSurface) {
        if (!isValid(eglSurface)) {
            return -1;
        }
        ((WindowSurface.Handle) eglSurface).frames++;
        return 0;
    }

    @Override
    public Object getEGLContext() {
        return released ? null : this;
    }

    @Override
    public long getNativeContext() {
        return released ? 0 : handle;
    }

    @Override
    public void release() {
        makeNothingCurrent();
        released = true;
    }
}
