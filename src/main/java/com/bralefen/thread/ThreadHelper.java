package com.bralefen.thread;

/** The older name for main-thread posting and worker hand-off; see ThreadUtils. */
public class ThreadHelper {

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        ThreadUtils.post(runnable);
    }

    public static void execute(Runnable runnable) {
        ThreadUtils.execute(runnable);
    }
}
