/*
 * Contract for receiving an asynchronous outcome: either a JSON result object or an integer error
 * code with its message.
 */
package com.qihoo.qchat.agent;

import org.json.JSONObject;

interface DispatcherDataCallback {

    void onSuccess(JSONObject result);

    void onError(int errorCode, String errorMsg);
}
