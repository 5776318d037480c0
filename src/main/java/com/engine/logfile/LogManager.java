package com.engine.logfile;

import android.content.Context;
import android.util.Log;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The app's log file. Each call appends one time-stamped line to files/log/app.log (and echoes it
 * to logcat); the file is what the feedback screen attaches and what uploadLog packs. It is the
 * LogManagerLite of the lighter modules too, so there is one writer and one file.
 */
public class LogManager extends LogManagerLite {

    private static final String TAG = "LogManager";
    static final String LOG_DIR = "log";
    static final String LOG_FILE = "app.log";

    private static final LogManager sInstance = new LogManager();

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private File mLogFile;

    public static LogManager getInstance() {
        return sInstance;
    }

    public static LogManager getLogger() {
        return sInstance;
    }

    public static LogManagerLite getLite() {
        return LogManagerLite.getInstance();
    }

    /** Finds (and creates) the log folder under the app's files dir. */
    public synchronized void init() {
        mLogFile = null;
        getLogFile();
    }

    /** Params such as app version and channel, written once so every log file says where it came from. */
    public void setCommonParams(Map<String, String> params) {
        writeLine("common", String.valueOf(params));
    }

    public synchronized File getLogFile() {
        if (mLogFile == null) {
            Context context = AppEnvLite.getContext();
            if (context == null) {
                return null;
            }
            File dir = new File(context.getFilesDir(), LOG_DIR);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            mLogFile = new File(dir, LOG_FILE);
        }
        return mLogFile;
    }

    /**
     * Packs the log of the given kind (0 data log, 1 stable log) for the user into a zip next to
     * the log file and returns it; null when there is no log yet. The zip is named for the user
     * and kind so the two kinds do not overwrite each other.
     */
    public File uploadLog(String userId, int type, boolean showProgress) {
        File log = getLogFile();
        if (log == null || !log.exists()) {
            return null;
        }
        File zip = new File(log.getParentFile(), "log_" + userId + "_" + type + ".zip");
        try {
            com.bralefen.utils.FileUtils.zipFiles(zip, new File[]{log});
            writeLine(TAG, "uploadLog packed " + zip.getName());
            return zip;
        } catch (IOException e) {
            Log.w(TAG, "uploadLog", e);
            return null;
        }
    }

    /** Appends "time [tag] msg" to the log file and logcat. */
    synchronized void writeLine(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
        File file = getLogFile();
        if (file == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(mTimeFormat.format(new Date()) + " [" + tag + "] " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static String located(String clazz, String method, int line, String event, String msg) {
        return clazz + "." + method + ":" + line + " " + event + " " + msg;
    }

    static String throwable(Object error) {
        return error instanceof Throwable ? Log.getStackTraceString((Throwable) error) : String.valueOf(error);
    }

    // ---- one message ----

    public void writeDebugLog(String msg) {
        writeLine(TAG, msg);
    }

    public void logInfo(String msg) {
        writeLine(TAG, msg);
    }

    public void error(String msg) {
        writeLine(TAG, msg);
    }

    // ---- tag and message ----

    public void logInfo(String tag, String msg) {
        writeLine(tag, msg);
    }

    public void logWithTag(String tag, String msg) {
        writeLine(tag, msg);
    }

    public void logTagged(String tag, String msg) {
        writeLine(tag, msg);
    }

    public void writeWithTag(String tag, String msg) {
        writeLine(tag, msg);
    }

    // ---- errors ----

    public void logError(String tag, Object error) {
        writeLine(tag, throwable(error));
    }

    public void writeThrowable(String tag, Throwable e) {
        writeLine(tag, throwable(e));
    }

    public void writeException(String tag, Throwable e) {
        writeLine(tag, throwable(e));
    }

    // ---- with a source position: class, method, line, event, message ----

    public void logError(String clazz, String method, int line, String event, String msg) {
        writeLine(clazz, located(clazz, method, line, event, msg));
    }

    public void logWithLine(String clazz, String method, int line, String event, String msg) {
        writeLine(clazz, located(clazz, method, line, event, msg));
    }
}
