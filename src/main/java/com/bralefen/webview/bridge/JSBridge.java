package com.bralefen.webview.bridge;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the page's calls to native code. A call is the JSON text
 * {"method": name, "callback": pageFunction, "params": {...}} (sent by prompt() or by the
 * bridge object); a registered method takes it, else the common methods do.
 */
public class JSBridge {

    private static final String TAG = "JSBridge";

    private final Map<String, IJSBridgeMethod> methods = new HashMap<>();
    private IJSCallDefault preloadJSCall;
    private IJSCallback callback;

    public void registerMethod(String name, IJSBridgeMethod method) {
        if (!TextUtils.isEmpty(name) && method != null) {
            methods.put(name, method);
        }
    }

    public void registerMethods(Map<String, IJSBridgeMethod> map) {
        if (map != null) {
            for (Map.Entry<String, IJSBridgeMethod> e : map.entrySet()) {
                registerMethod(e.getKey(), e.getValue());
            }
        }
    }

    /** The common methods, answering through the callback set by registerCallback. */
    public void setPreloadJSCall(IJSCallDefault call) {
        this.preloadJSCall = call;
        if (call != null && callback != null) {
            call.setIJSCallback(callback);
        }
    }

    /** Where answers go (the web view). */
    public void registerCallback(IJSCallback callback) {
        this.callback = callback;
        if (preloadJSCall != null) {
            preloadJSCall.setIJSCallback(callback);
        }
    }

    /**
     * Runs one call of the page. Returns false when the text is not a bridge call (no method).
     */
    public boolean handleJSCall(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        String method;
        String callbackName;
        JSONObject params;
        try {
            JSONObject call = new JSONObject(message);
            method = call.optString("method");
            callbackName = call.optString("callback");
            params = call.optJSONObject("params");
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(method)) {
            return false;
        }
        if (params == null) {
            params = new JSONObject();
        }
        IJSBridgeMethod m = methods.get(method);
        try {
            if (m != null) {
                m.onCall(method, callbackName, params);
            } else if (preloadJSCall != null) {
                preloadJSCall.invoke(method, callbackName, params);
            } else {
                Log.w(TAG, "no handler for " + method);
            }
        } catch (RuntimeException | JSONException e) {
            Log.e(TAG, "call " + method + " failed", e);
        }
        return true;
    }

    public void destroy() {
        methods.clear();
        if (preloadJSCall != null) {
            preloadJSCall.setIJSCallback(null);
        }
        preloadJSCall = null;
        callback = null;
    }
}
