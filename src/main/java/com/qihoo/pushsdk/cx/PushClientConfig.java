package com.qihoo.pushsdk.cx;

/**
 * Settings of the push client.
 */
public class PushClientConfig {
    private static volatile boolean sCloseSdkParseMessage;

    /** true: pushed messages reach the app's service unparsed, and the SDK shows no notification. */
    public static void setCloseSdkParseMessage(boolean close) {
        sCloseSdkParseMessage = close;
    }
}
