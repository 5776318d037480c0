package com.bralefen.env;

/**
 * Client identity handed to the chat/push code: the version name the client reports, taken from
 * AppEnvLite once the application has initialised it.
 */
public class AppEnv {

    private static String sClientVersion = "";

    /** Called by BaseApplication after AppEnvLite.init, in the UI process. */
    public static void init() {
        sClientVersion = AppEnvLite.getVersionName();
    }

    public static String getClientVersion() {
        if (sClientVersion == null || sClientVersion.isEmpty()) {
            return AppEnvLite.getVersionName();
        }
        return sClientVersion;
    }
}
