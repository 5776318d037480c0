package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import com.hw.gles.EglCore;

/**
 * Stand-in for the host-in beauty recorder's EGL core (a device part, no GPU here): the app's EGL
 * core stand-in under the name its off-screen surface uses.
 */
public class QHEglCore extends EglCore {

    public QHEglCore(Object sharedContext, int flags) {
        super(sharedContext, flags);
    }
}
