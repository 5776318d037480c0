package com.qihoo.livecloud.tools;

// Stand-in for the native log module of the live-cloud SDK: loggers and levels are kept in Java and lines go to the callback, no native library.

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogEntry {
    private static final int TRANSPORT_ID = 0;
    private static final int PLAYER_ID = 1;

    private static final List<String> names = new ArrayList<>();
    private static final Map<Integer, Integer> levels = new HashMap<>();
    private static volatile LogPrintCallBack callBack;
    private static volatile boolean started;
    private static volatile int keyLogLevel;

    static {
        names.add("transport");
        names.add("player");
    }

    /** Id of a new named logger (same name gives the same id). */
    public static synchronized int createLogger(String name) {
        int index = names.indexOf(name);
        if (index >= 0) {
            return index;
        }
        names.add(name);
        return names.size() - 1;
    }

    public static int logGetTransportId() {
        return TRANSPORT_ID;
    }

    public static int logGetPlayerId() {
        return PLAYER_ID;
    }

    public static void logStart(Context context) {
        started = true;
    }

    public static void userLogStart() {
        started = true;
    }


    public static void setKeyLogLevel(int level) {
        keyLogLevel = level;
    }

    public static synchronized void logSetLogLevel(int loggerId, int level) {
        levels.put(loggerId, level);
    }

    public static void logSetLogCb(LogPrintCallBack cb) {
        callBack = cb;
    }

    /** Hands a line to the callback once the log is started and the line reaches the logger's level. */
    static void write(int loggerId, int level, String tag, String line) {
        LogPrintCallBack cb = callBack;
        if (!started || cb == null) {
            return;
        }
        Integer min;
        synchronized (LogEntry.class) {
            min = levels.get(loggerId);
        }
        if (min != null && level < min) {
            return;
        }
        cb.logPrint(loggerId, level, tag + ": " + line);
    }
}
