package com.bralefen.comm.chatroom;

/**
 * Log of the chat-room client. Lines go to the writer that the app hands in; message contents
 * are written only while saving of message logs is on.
 */
public class CRLogger {

    public interface LoggerWriterCallback {
        void write(String tag, String msg);
    }

    private static volatile LoggerWriterCallback writer;
    private static volatile boolean saveMessageLog;

    static void setWriter(LoggerWriterCallback callback) {
        writer = callback;
    }

    static void setSaveMessageLog(boolean save) {
        saveMessageLog = save;
    }

    public static void log(String tag, String msg) {
        LoggerWriterCallback callback = writer;
        if (callback != null) {
            callback.write(tag, msg);
        }
    }

    public static void logMessage(String tag, String msg) {
        if (saveMessageLog) {
            log(tag, msg);
        }
    }
}
