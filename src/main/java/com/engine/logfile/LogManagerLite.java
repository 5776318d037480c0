/*
 * Turns request results into log lines, and sends every logging method, whatever its name or
 * arity, to LogManager.writeLine, the one synchronized writer of the shared file. Tagless methods
 * log under this class's tag, the http method under "http", and the positioned ones under the
 * caller's class name.
 */
package com.engine.logfile;

import android.text.TextUtils;

/**
 * The log-file writer of the lighter modules (network requests, IM, push). Its instance is the
 * LogManager, so one file holds the whole story.
 */
public class LogManagerLite {

    private static final String TAG = "LogManagerLite";

    /**
     * Protected, so outside this package instances come only from subclasses; getInstance hands
     * out LogManager's singleton.
     */
    protected LogManagerLite() {
    }

    public static LogManagerLite getInstance() {
        return LogManager.getInstance();
    }

    /**
     * Private, static and two-argument, so it never clashes with the public one-argument
     * write(String) below.
     */
    private static void write(String tag, String msg) {
        LogManager.getInstance().writeLine(tag, msg);
    }

    /** One line for a finished request: what was asked, and the data or the error that came back. */
    public String buildRequestLog(Object requestData, Object data, int errno, String errmsg) {
        StringBuilder sb = new StringBuilder("request:").append(requestData);
        // The error part appears when either field is set: errno 0 with errmsg "busy" still adds
        // it. For example, request "login", errno 500, errmsg "busy" and no data give
        // "request:login --- errno:500 errmsg:busy".
        if (errno != 0 || !TextUtils.isEmpty(errmsg)) {
            sb.append(" --- errno:").append(errno).append(" errmsg:").append(errmsg);
        }
        // Null data is left out; other objects go in through their toString.
        if (data != null) {
            sb.append(" --- data:").append(data);
        }
        return sb.toString();
    }

    public String formatHttpLog(Object requestData, Object data, int errno, String errmsg) {
        return buildRequestLog(requestData, data, errno, errmsg);
    }

    public void log(String msg) {
        write(TAG, msg);
    }

    public void d(String msg) {
        write(TAG, msg);
    }

    public void debug(String msg) {
        write(TAG, msg);
    }

    public void info(String msg) {
        write(TAG, msg);
    }

    public void writeLog(String msg) {
        write(TAG, msg);
    }

    public void write(String msg) {
        write(TAG, msg);
    }

    public void appendLog(String msg) {
        write(TAG, msg);
    }

    public void writeHttpLog(String msg) {
        write("http", msg);
    }

    public void logError(String msg) {
        write(TAG, msg);
    }

    public void i(String tag, String msg) {
        write(tag, msg);
    }

    public void log(String tag, String msg) {
        write(tag, msg);
    }

    public void info(String tag, String msg) {
        write(tag, msg);
    }

    public void writeLog(String tag, String msg) {
        write(tag, msg);
    }

    public void writeTagLog(String tag, String msg) {
        write(tag, msg);
    }

    public void writeTaggedLog(String tag, String msg) {
        write(tag, msg);
    }

    public void logTag(String tag, String msg) {
        write(tag, msg);
    }

    public void e(String tag, Throwable e) {
        // A Throwable is written with its full stack trace; a null e writes the text "null".
        write(tag, LogManager.throwable(e));
    }

    public void error(String tag, Throwable e) {
        write(tag, LogManager.throwable(e));
    }

    public void logException(String tag, Throwable e) {
        write(tag, LogManager.throwable(e));
    }

    public void logThrowable(String tag, Throwable e) {
        write(tag, LogManager.throwable(e));
    }

    public void e(String clazz, String method, int line, String event, String msg) {
        write(clazz, LogManager.located(clazz, method, line, event, msg));
    }

    public void logRecord(String clazz, String method, int line, String event, String msg) {
        write(clazz, LogManager.located(clazz, method, line, event, msg));
    }

    public void logEvent(String clazz, String method, int line, String event, String msg) {
        write(clazz, LogManager.located(clazz, method, line, event, msg));
    }
}
