package com.bralefen.base;

import android.os.Process;

/** Whether the application's full set-up may run in this process. */
final class BaseApplicationHook {
    private BaseApplicationHook() {
    }

    /** An isolated process has no rights to files, network or services: nothing is set up there. */
    static boolean shouldInit() {
        return !Process.isIsolated();
    }
}
