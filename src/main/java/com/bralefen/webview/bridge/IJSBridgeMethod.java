package com.bralefen.webview.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native method that the page may call by name; callback names the page function that gets
 * the answer (may be empty). A method may give up on parameters it cannot read (JSONException).
 */
public interface IJSBridgeMethod {
    void onCall(String method, String callback, JSONObject params) throws JSONException;
}
