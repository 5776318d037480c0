/*
 * Process-wide static settings shared by the chat code: fixed limits, mutable flags and the
 * current InitConfig. isDebug also turns on UserManagerImpl's cache-hash logging, and appContext
 * holds the app Context.
 */
package com.qihoo.qchat.config;

import android.content.Context;

public class GlobalConfig {

    public static final int QCHAT_VERSION = 1;
    public static final int GROUP_MEMBER_MAX_SIZE = 400;
    /**
     * 1000 × 30 = 30,000 ms, that is 30 seconds.
     */
    public static final int MSG_SEND_TIMEOUT = 1000 * 30;

    public static boolean isDebug = false;
    public static boolean isLog = false;
    public static Context appContext;
    public static String DEFAULT_USER_ID = "null";
    public static String longLinkDevType = "android";
    public static int longLinkSDKVersion = 1;
    public static long lastMsgTime = 0L;

    private static InitConfig initConfig = null;

    private static String mKeyInitConfig = "InitConfig";

    /**
     * Clears only the InitConfig and the Context; flags and lastMsgTime keep their values.
     */
    public static void destroy() {
        initConfig = null;
        appContext = null;
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static void setInitConfig(InitConfig initConfig) {
        GlobalConfig.initConfig = initConfig;
    }
}
