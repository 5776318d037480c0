package com.rallavel.lib.asocial.constant;

/**
 * The app's keys at the sign-in and share services, set by the application at start.
 */
public final class Config {

    public static String qqAppId = "";
    public static String weiboAppKey = "";
    public static String wechatAppId = "";
    public static String wechatAppSecret = "";

    private Config() {
    }
}
