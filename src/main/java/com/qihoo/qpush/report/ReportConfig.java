/*
 * Holds SDK-wide switches in static fields that are read through static getters. setLogFlags and
 * setDebug are the only methods here that write a field. setAppKey and setCustomData hand their
 * values to GlobalConfig2 and CommonUtil instead of storing them here.
 */
package com.qihoo.qpush.report;

import android.content.Context;

import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.storage.ValueCache;

/**
 * sdk配置信息
 */
public class ReportConfig {
    private static String appKey;
    private static String version;
    private static String channel;

    private static boolean logEnabled;//是否启用log

    private static String customData = "";
    private static boolean debug;

    //定义打log类型
    private static int logFlags = 4;


    @Deprecated
    public static String getCustomData() {
        return customData;
    }


    private static boolean crashReport;
    private static boolean survivalEnabled;
    private static int reportPolicy;

    private static boolean overseas;

    private static long sdkState = 0;//(0: 未初始化, 1: 已经初始化)

    //默认是开启的
    private static boolean enabled = true;

    private static boolean testMode;// 调试模式

    private static String unusedText = "";
    private static boolean encrypted;


    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isEncrypted(Context context) {
        return encrypted;
    }

    /**
     * True only when every bit of logFlag is set. With the default 4, hasFlag(4) is true,
     * hasFlag(6) is false because 4 & 6 is 4, and hasFlag(0) is always true.
     */
    public static boolean hasFlag(int logFlag) {
        return (logFlags & logFlag) == logFlag;
    }

    public static void setLogFlags(int logFlags) {
        ReportConfig.logFlags = logFlags;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isCrashReport() {
        return crashReport;
    }

    public static boolean isSurvivalEnabled() {
        return survivalEnabled;
    }


    /**
     * Both isOverseas and isEncrypted ignore their context argument.
     */
    public static boolean isOverseas(Context context) {
        return overseas;
    }


    /**
     * Any failure is logged and swallowed, so callers never see an exception. ValueCache is
     * cleared after the new key is stored. The appKey field that getAppKey reads is not written
     * here.
     */
    public static void setAppKey(Context context, String appKey) {
        try {
            GlobalConfig2.init(context);
            CommonUtil.setAppKey(appKey);
            ValueCache.clear();
        } catch (Throwable e) {
            CommonUtil.logException("QHConfig", "setAppkey", e);
        }

    }
    public static String getChannel() {
        return channel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getVersion() {
        return version;
    }

    public static void setDebug(boolean debug) {
        ReportConfig.debug = debug;
    }

    public static int getReportPolicy() {
        return reportPolicy;
    }


    public static boolean isInitialized(Context context) {
        return sdkState == 1L;
    }


    /**
     * Forwards the value to GlobalConfig2.setDeviceId; customData itself is not changed, so
     * getCustomData keeps returning its initial value.
     */
    public static void setCustomData(String customData) {
        GlobalConfig2.setDeviceId(customData);
    }
}
