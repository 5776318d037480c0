package com.qihoo.livecloud.tools;

/** Receives every log line written through LogEntry: module id, level and text. */
public interface LogPrintCallBack {
    void logPrint(int module, int level, String logStr);
}
