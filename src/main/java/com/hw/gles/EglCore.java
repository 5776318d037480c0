package com.hw.gles;

/**
 * Stand-in for the native EGL core (no GPU here): the context that window surfaces are made
 * current with; see {@link EglCoreProxy}.
 */
public class EglCore extends EglCoreProxy {

    public EglCore(Object sharedContext, int flags) {
        super(sharedContext, flags);
    }
}
