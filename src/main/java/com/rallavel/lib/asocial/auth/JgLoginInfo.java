package com.rallavel.lib.asocial.auth;

/**
 * The end of a one-tap phone login, posted on the default event bus: code 6000 is success and
 * message then holds the login token.
 */
public class JgLoginInfo {

    public static final int CODE_SUCCESS = 6000;

    public final int code;
    public final String message;
    public final AuthManager.AuthChannel channel;

    public JgLoginInfo(int code, String message, AuthManager.AuthChannel channel) {
        this.code = code;
        this.message = message;
        this.channel = channel;
    }
}
