package com.qihoo.qchat.s3.tools;

/**
 * Where the chat SDK keeps its log files; set once from the init config.
 */
public class LogUtil {
    private static volatile String sLogDir;

    public static void setLogDir(String logDir) {
        sLogDir = logDir;
    }

}
