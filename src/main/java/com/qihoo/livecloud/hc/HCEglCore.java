package com.qihoo.livecloud.hc;

import com.hw.gles.EglCore;

/**
 * Stand-in for the recorder's EGL core (a device part, no GPU here): the app's EGL core stand-in
 * under the name the recorder's surfaces use.
 */
public class HCEglCore extends EglCore {

    public HCEglCore(Object sharedContext, int flags) {
        super(sharedContext, flags);
    }
}
