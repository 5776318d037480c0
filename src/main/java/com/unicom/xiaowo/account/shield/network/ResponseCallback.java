package com.unicom.xiaowo.account.shield.network;

/** The pre-check's answer: code 0 with the gateway's body, or an error code with its message. */
public interface ResponseCallback {

    void onResponse(int code, String content);
}
