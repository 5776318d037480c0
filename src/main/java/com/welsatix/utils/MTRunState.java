package com.welsatix.utils;

/**
 * The run states the engine wrappers keep: 0 none, 1 initialised, 2 ready, 3 starting, 4 running,
 * 5 paused, 6 stopped.
 */
public class MTRunState {
    /** Set up and not stopped. */
    public static boolean isInit(int state) {
        return state >= 1 && state <= 5;
    }

    public static boolean isRunning(int state) {
        return state == 4;
    }

    public static boolean isPause(int state) {
        return state == 5;
    }

    public static boolean isStop(int state) {
        return state == 0 || state == 6;
    }
}
