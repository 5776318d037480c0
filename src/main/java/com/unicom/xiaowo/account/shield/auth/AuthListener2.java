package com.unicom.xiaowo.account.shield.auth;

import org.json.JSONObject;

/**
 * Hands a sign-in's outcome to the app's callback as one JSON text: resultCode (0 on success, the
 * gateway's or the SDK's error code otherwise), resultMsg and resultData.
 */
class AuthListener2 {
    private final AuthRequest.AuthCallback callback;

    AuthListener2(AuthRequest.AuthCallback callback) {
        this.callback = callback;
    }

    void onSuccess(String msg, String data) {
        result(0, msg, data);
    }

    void onServerError(int code, String msg, String data) {
        result(code, msg, data);
    }

    void onFailure(int code, String msg) {
        result(code, msg, "");
    }

    private void result(int code, String msg, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", code);
            json.put("resultMsg", msg);
            json.put("resultData", data);
        } catch (Exception e) {
            // the keys are fixed strings
        }
        callback.onResult(json.toString());
    }
}
