package com.bralefen.comm.common;

/**
 * The server environment that the chat-room client's http pulls use (0 = release, as in
 * HttpConstant.HTTP_ENV).
 */
public class HttpUtils {

    private static volatile int httpEnv;

    public static void setHttpEnv(int env) {
        httpEnv = env;
    }

    public static int getHttpEnv() {
        return httpEnv;
    }
}
