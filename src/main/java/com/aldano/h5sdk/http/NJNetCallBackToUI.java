/*
 * Listener that NJNetUtils calls with a status code and a message or data string.
 */
package com.aldano.h5sdk.http;

public interface NJNetCallBackToUI {
    void fail(int code, String msg);

    void success(int code, String msg);
}
