package com.bralefen.statistics;

import android.content.Context;

/**
 * Page-view statistics for screens and fragments: a page starts when it is shown and ends when it
 * is left, and EventAgentWrapper reports both.
 */
public class FragmentTracer {

    public static void onPageStart(Context context, String pageName) {
        EventAgentWrapper.onPagestart(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        EventAgentWrapper.onPageEnd(context, pageName);
    }

    public static void onResume(Context context, Class<?> page) {
        onPageStart(context, page.getName());
    }

    public static void onPause(Context context, Class<?> page) {
        onPageEnd(context, page.getName());
    }

    public static void traceResume(Context context, Class<?> page) {
        onResume(context, page);
    }

    public static void tracePause(Context context, Class<?> page) {
        onPause(context, page);
    }

    public static void onFragmentPause(Context context, Class<?> fragment) {
        onPause(context, fragment);
    }
}
