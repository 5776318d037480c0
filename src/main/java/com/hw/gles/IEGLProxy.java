package com.hw.gles;

/**
 * An EGL context that render threads make current on window surfaces and swap.
 */
public interface IEGLProxy {

    /** Makes the context current on the surface (null: no surface); below 0 on failure. */
    int makeCurrent(Object eglSurface);

    void makeNothingCurrent();

    /** An EGL surface for a Surface/SurfaceTexture, or null. */
    Object createWindowSurface(Object surface);

    boolean isValid(Object eglSurface);

    void releaseSurface(Object eglSurface);

    void setPresentationTime(Object eglSurface, long nsecs);

    /** Shows what was drawn on the surface; below 0 on failure. */
    int swap(Object eglSurface);

    Object getEGLContext();

    long getNativeContext();

    void release();
}
