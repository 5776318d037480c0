package com.bralefen.xcrash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash capture: an uncaught exception is written to a file in the log folder (one file per
 * crash) and then handed on to the handler that was there before.
 */
public class BralefenXCrash {
    private static volatile boolean installed;

    public static synchronized void init(Context context, String logDir) {
        if (installed) {
            return;
        }
        installed = true;
        final File dir = new File(logDir);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                dir.mkdirs();
                String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_" + stamp + ".log")))) {
                    out.println("thread: " + thread.getName());
                    error.printStackTrace(out);
                }
            } catch (Exception ignored) {
                // the crash is still handed on below
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
