package com.bralefen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.bralefen.env.AppEnvLite;

/**
 * The app's logcat front end. Callers pass a tag and one or more message parts; the parts are
 * joined into one line (or formatted, when the first part holds a format pattern), and a trailing
 * Throwable is logged as the line's stack trace.
 */
public class LivingLog {

    private static final String DEFAULT_TAG = "LivingLog";

    /** Whether log lines are written at all. */
    public static boolean sLogEnabled = true;

    private static Boolean sDebug;

    public static boolean isLogEnabled() {
        return sLogEnabled && isDebug();
    }

    /** True for a debuggable build of the app: it gates debug-only toasts and texts. */
    public static boolean isDebug() {
        if (sDebug == null) {
            Context context = AppEnvLite.getContext();
            if (context == null) {
                return false;
            }
            sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return sDebug;
    }

    // ---- verbose ----
    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void logTrace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, Object... parts) {
        write(Log.VERBOSE, tag, parts);
    }

    // ---- debug ----
    public static void d(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void logFormat(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void debugFormat(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void debugObjects(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void debugObject(String tag, Object obj) {
        write(Log.DEBUG, tag, obj);
    }

    public static void print(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void printArgs(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void logTagged(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void logEvent(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg);
    }

    // ---- info ----
    public static void i(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logNotice(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    // ---- warn ----
    public static void w(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    // ---- error ----
    public static void e(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    private static void write(int priority, String tag, Object... parts) {
        if (!sLogEnabled) {
            return;
        }
        Throwable tr = null;
        int count = parts == null ? 0 : parts.length;
        if (count > 0 && parts[count - 1] instanceof Throwable) {
            tr = (Throwable) parts[count - 1];
            count--;
        }
        String msg = message(parts, count);
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg);
    }

    /**
     * Joins the first count parts. When the first part is a pattern with '%' and more parts
     * follow, they are formatted into it; a pattern that does not fit falls back to joining.
     */
    static String message(Object[] parts, int count) {
        if (count <= 0) {
            return "";
        }
        if (count > 1 && parts[0] instanceof String && ((String) parts[0]).indexOf('%') >= 0) {
            Object[] args = new Object[count - 1];
            System.arraycopy(parts, 1, args, 0, count - 1);
            try {
                return String.format((String) parts[0], args);
            } catch (RuntimeException ignored) {
                // not a pattern for these values: joined below
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
