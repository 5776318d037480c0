// Stand-in for the link-mic surface thread's EGL core (no GPU here): hands on to the app's EGL stand-in com.hw.gles.EglCoreProxy; its surfaces have no size.
package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

public class EglCoreProxy extends com.hw.gles.EglCoreProxy {

    public EglCoreProxy(Object sharedContext, int flags) {
        super(sharedContext, flags);
    }

    public int getSurfaceWidth(Object eglSurface) {
        return 0;
    }

    public int getSurfaceHeight(Object eglSurface) {
        return 0;
    }
}
