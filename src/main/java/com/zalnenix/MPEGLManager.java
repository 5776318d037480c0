// Stand-in for the EGL manager that MediaPipe's graphs share their GL context through (no GPU here): hands on to the app's EGL stand-in com.hw.gles.EglCoreProxy.
package com.zalnenix;

import com.hw.gles.EglCoreProxy;

public class MPEGLManager extends EglCoreProxy {
    public MPEGLManager(Object sharedContext) {
        super(sharedContext, 0);
    }
}
