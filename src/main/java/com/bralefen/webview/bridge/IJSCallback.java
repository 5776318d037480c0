package com.bralefen.webview.bridge;

import org.json.JSONObject;

/**
 * Hands a result back to the page: calls the page's function named callbackName with result.
 */
public interface IJSCallback {
    void callbackJS(String callbackName, JSONObject result);
}
