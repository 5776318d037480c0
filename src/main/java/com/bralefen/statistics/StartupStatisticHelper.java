package com.bralefen.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * Measures how long a cold start takes: from the first activity being created to the first feed
 * page shown. A start that goes to the background first is not reported, and only one report is
 * sent per process.
 */
public class StartupStatisticHelper {
    private static final String EVENT = "app_startup_time";

    private static long startTime;
    private static boolean loggedIn;
    private static boolean fromCoverLink;
    private static boolean interrupted;
    private static boolean reported;

    /** The first activity of the process marks the start. */
    public static synchronized void onActivityCreated(Activity activity) {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /** The cover saw a logged-in user. */
    public static synchronized void markLoggedIn() {
        loggedIn = true;
    }

    /** The cover opened its link target instead of the home page. */
    public static synchronized void markFromCoverLink() {
        fromCoverLink = true;
    }

    public static synchronized void onAppBackground() {
        interrupted = true;
    }

    /** The first feed page is on screen. */
    public static void reportStartup() {
        report(null, true);
    }

    public static void onFeedLoaded(Context context, boolean success) {
        report(context, success);
    }

    private static void report(Context context, boolean success) {
        HashMap<String, String> params;
        synchronized (StartupStatisticHelper.class) {
            if (reported || interrupted || startTime == 0) {
                return;
            }
            reported = true;
            params = new HashMap<>();
            params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
            params.put("success", success ? "1" : "0");
            params.put("login", loggedIn ? "1" : "0");
            params.put("cover_link", fromCoverLink ? "1" : "0");
        }
        if (context == null) {
            context = com.bralefen.env.AppEnvLite.getContext();
        }
        EventAgentWrapper.onEvent(context, EVENT, params);
    }
}
