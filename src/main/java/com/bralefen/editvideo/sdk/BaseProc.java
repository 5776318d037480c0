package com.bralefen.editvideo.sdk;

/**
 * Stand-in for the native video-editing engine (not in this build): its one-time start is noted
 * and reports success.
 */
public final class BaseProc {

    private static volatile boolean started;

    private BaseProc() {
    }

    /** Starts the engine once; 0 on success. */
    public static synchronized int init() {
        started = true;
        return 0;
    }
}
