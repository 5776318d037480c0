/*
 * Holds the values a module needs at start-up and round-trips them through a JSON object keyed by
 * the mKey* constants; restore reads what toJson writes. The constructor also passes logDirPath to
 * LogUtil, so creating or restoring one changes the log directory as a side effect.
 */
package com.qihoo.qchat.config;

import com.qihoo.qchat.s3.tools.LogUtil;

import org.json.JSONObject;

/**
 * 用于初始化功能模块的参数，可以序列化为JSON。
 *
 */
public class InitConfig {

    /**
     * The default of 1 is always overwritten, because the single constructor assigns every field.
     */
    public int appID = 1;
    public String appPackageName = null;
    public String deviceID = null;
    public String logDirPath = null;

    private static String mKeyAppID = "InitConfig_AppID";
    private static String mKeyAppPackageName = "InitConfig_AppPackageName";
    private static String mKeyDeviceID = "InitConfig_DeviceID";
    private static String mKeyLogDirPath = "InitConfig_LogDirPath";

    public InitConfig(int appID, String appPackageName, String deviceID, String logDirPath) {
        this.appID = appID;
        this.appPackageName = appPackageName;
        this.deviceID = deviceID;
        this.logDirPath = logDirPath;

        LogUtil.setLogDir(logDirPath);
    }

    /**
     * Returns null when parsing fails, for example on malformed text. Missing keys do not fail:
     * they give optInt's 0 and optString's empty string instead of null.
     */
    public static InitConfig restore(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            int appID = jsonObject.optInt(mKeyAppID);
            String appPackageName = jsonObject.optString(mKeyAppPackageName);
            String deviceID = jsonObject.optString(mKeyDeviceID);
            String logDirPath = jsonObject.optString(mKeyLogDirPath);

            return new InitConfig(appID, appPackageName, deviceID, logDirPath);
        } catch (Throwable t) {

        }

        return null;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null deviceID is left out and comes
     * back from restore as an empty string.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(mKeyAppID, appID);
            json.put(mKeyAppPackageName, appPackageName);
            json.put(mKeyDeviceID, deviceID);
            json.put(mKeyLogDirPath, logDirPath);
        } catch (Throwable t) {
            // ignore
        }

        return json.toString();
    }

    @Override
    public String toString() {
        // With %s, appID prints in decimal like the string fields.
        String format = "InitConfig --> appID:%s, appPackageName:%s, deviceID:%s, logDirPath:%s";
        return String.format(format, appID, appPackageName, deviceID, logDirPath);
    }
}
