package com.bralefen.webview.bridge;

import org.json.JSONObject;

/**
 * The common page methods (screen size, stored values, toast, log ...) that every page may call;
 * it answers through the callback it is given.
 */
public interface IJSCallDefault {

    void invoke(String methodName, String callbackName, JSONObject params);

    void setIJSCallback(IJSCallback jsCallback);
}
