/*
 * Receives a network action's outcome: either an error with code and message, or the raw response
 * string for the receiver to parse.
 */
package com.qihoo.qchatkit.appintf.net;

import org.json.JSONException;

/**
 * action回调监听接口
 */
public interface NetActionListener {

    void onFailure(Throwable e, int errorCode, String errorMsg, Object data);

    void onResponse(String result) throws JSONException;
}
