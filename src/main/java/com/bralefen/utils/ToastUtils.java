/*
 * Shows short text messages as toasts, each new one replacing the one before it through the shared
 * sToast. Every public method reaches showNow, either directly or through showRes, which first
 * turns a string resource into text; the methods differ only in the two flags they pass. showNow
 * drops the call when the context is null or the text is empty, then runs the display step at once
 * on the main thread or posts it there from any other thread, so sToast is only read and written
 * on the main thread. cancelToast also posts to the main thread and clears sToast.
 */
package com.bralefen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the app's toasts. A new toast replaces the one on screen; calls from worker threads are
 * posted to the main thread. Where a call passes flags, the first asks for the toast in the middle
 * of the screen and the second for the long duration.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posts from any thread land on the UI
     * thread, where the toasts are made and where sToast is kept.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The toast last shown and not yet cleared. It is kept so the next call can cancel it and
     * replace it rather than queue behind it, and it is touched only on the main thread.
     */
    private static Toast sToast;

    private static void showNow(Context context, CharSequence text, boolean center, boolean longDuration) {
        // A null or empty text is ignored before any thread switch, so nothing is posted for it.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so a toast that outlives its screen holds no reference
        // to the activity; the passed context is the fallback when it has none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> {
            // Cancelling first means a burst of calls shows only the newest text rather than a
            // queue of toasts shown one after another.
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(appContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // Gravity is set only when asked for; otherwise the system's default position is kept.
            if (center) {
                sToast.setGravity(Gravity.CENTER, 0, 0);
            }
            sToast.show();
        };
        // On the main thread the toast is shown at once, in call order; from a worker thread it is
        // posted and shows when the main looper reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }

    /**
     * The resource is resolved with getString on the caller's thread, so an id that is not a
     * string resource throws here rather than on the main thread; the text then takes the same
     * path as plain text.
     */
    private static void showRes(Context context, int resId, boolean center, boolean longDuration) {
        if (context == null) {
            return;
        }
        showNow(context, context.getString(resId), center, longDuration);
    }

    /** Hides the toast on screen, if any. */
    public static void cancelToast() {
        // Always posted, even from the main thread, so the cancel runs after the main thread's
        // current task. Setting sToast to null leaves the next show nothing to cancel.
        sMainHandler.post(() -> {
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }
        });
    }

    // ---- text ----
    public static void showToast(Context context, CharSequence text) {
        // The text overloads from here on all reach showNow; the plain ones pass neither flag, so
        // their toast is short and at the default position.
        showNow(context, text, false, false);
    }

    public static void showToast(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showToast(Context context, CharSequence text, boolean center, boolean longDuration) {
        showNow(context, text, center, longDuration);
    }

    public static void show(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void show(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showShort(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showShortToast(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showText(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showToastText(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showTextToast(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showTextToast(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showMessage(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showMessage(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showTip(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showTip(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        showNow(context, text, false, false);
    }

    public static void showCenterToast(Context context, CharSequence text) {
        // Always centered and short, whatever the caller.
        showNow(context, text, true, false);
    }

    public static void showCustomToast(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showToastWithFlag(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showToastWithOption(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, false);
    }

    public static void showToastWithOptions(Context context, CharSequence text, boolean center, boolean longDuration) {
        showNow(context, text, center, longDuration);
    }

    /**
     * The long variants pass the second flag, which picks Toast.LENGTH_LONG.
     */
    public static void showLong(Context context, CharSequence text) {
        showNow(context, text, false, true);
    }

    public static void showToastLong(Context context, CharSequence text) {
        showNow(context, text, false, true);
    }

    public static void showLongToast(Context context, CharSequence text, boolean center) {
        showNow(context, text, center, true);
    }

    /** Shown only in a debuggable build. */
    public static void showDebugToast(Context context, CharSequence text) {
        // LivingLog.isDebug decides; when it is false the call does nothing at all, not even the
        // null checks in showNow.
        if (LivingLog.isDebug()) {
            showNow(context, text, false, false);
        }
    }

    // ---- string resources ----
    public static void showToast(Context context, int resId) {
        // The resource-id overloads all go through showRes with both flags off; an int argument
        // selects these over the CharSequence ones at compile time.
        showRes(context, resId, false, false);
    }

    public static void show(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showShort(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showToastRes(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showResToast(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showToastById(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showRes(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showShortToastRes(Context context, int resId) {
        showRes(context, resId, false, false);
    }

    public static void showTextRes(Context context, int resId) {
        showRes(context, resId, false, false);
    }
}
