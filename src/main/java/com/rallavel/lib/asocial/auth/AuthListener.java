package com.rallavel.lib.asocial.auth;

/**
 * The end of a third-party sign-in (WeChat, Weibo, QQ, one-tap phone login).
 */
public interface AuthListener {

    /** Signed in: the account id and token (or code) the service gave. */
    void onAuthSuccess(String openId, String token, AuthManager.AuthChannel channel);

    void onAuthFailed(String code, String message, AuthManager.AuthChannel channel);

    void onCancel();
}
