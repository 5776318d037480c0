package com.bralefen.webview.bridge;

import org.json.JSONObject;

/**
 * A native method that the page may call by name; callback names the page function that gets
 * the answer (may be empty).
 */
public interface IJSBridgeMethod {
    void onCall(String method, String callback, JSONObject params);
}
