/*
 * Mirrors each message to two sinks: the matching Logger level method, and Logger.log under a
 * logger id created once on first use.
 */
package com.qihoo.livecloud.recorder.logUtil;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

public class RecorderLogger{

    public static final String TAG = "LiveCloudRecorder";

    /**
     * A negative value means the logger has not been created yet; all methods share this id.
     */
    private static int sLogPlayerId = -1;

    /**
     * Creates the logger on the first call and returns the cached id after that; if createLogger
     * returns a negative id, the next call tries again.
     */
    private static int logGetAndroidRecorderId()
    {
        if(sLogPlayerId < 0)
        {
            sLogPlayerId = LogEntry.createLogger("android_recorder");
        }
        return sLogPlayerId;
    }

    // 文件日志级别: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    public static void v(String tag, String msg)
    {
        Logger.v(tag, msg);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 0, tag, msg);
    }

    public static void d(String tag, String msg)
    {
        Logger.d(tag, msg);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 1, tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Logger.i(tag, msg);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 2, tag, msg);
    }

    public static void w(String tag, String msg)
    {
        Logger.w(tag, msg);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 3, tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Logger.e(tag, msg);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 4, tag, msg);
    }

    /**
     * The varargs overloads pass msg and args unchanged to both sinks, with the same level numbers
     * as the plain overloads.
     */
    public static void v(String tag, String msg, Object... args)
    {
        Logger.v(tag, msg, args);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 0, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args)
    {
        Logger.d(tag, msg, args);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 1, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args)
    {
        Logger.i(tag, msg, args);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 2, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args)
    {
        Logger.w(tag, msg, args);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 3, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args)
    {
        Logger.e(tag, msg, args);

        int logId = logGetAndroidRecorderId();
        Logger.log(logId, 4, tag, msg, args);
    }
}
