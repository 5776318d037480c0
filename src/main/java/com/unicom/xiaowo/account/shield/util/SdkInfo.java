package com.unicom.xiaowo.account.shield.util;

/**
 * The app's client id and signing key at the carrier's sign-in platform. The SDK's init, which would
 * set them, has no caller in the app (not in the repo), so both stay empty.
 */
public class SdkInfo {
    private static String clientId = "";
    private static String signKey = "";

    public static String getClientId() {
        return clientId;
    }

    public static String getSignKey() {
        return signKey;
    }
}
