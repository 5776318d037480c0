/*
 * An off-screen EGL surface of the given size, created at construction and freed by release.
 */
package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

public class QHOffscreenSurface extends QHEglSurfaceBase {

    public QHOffscreenSurface(QHEglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
