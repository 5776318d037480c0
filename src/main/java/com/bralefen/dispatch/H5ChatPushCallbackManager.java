/*
 * A process-wide singleton holding one web view, one callback name and one type filter. register
 * replaces the previous callback and filter, and clear drops all three. onChatPush wraps each
 * matching message as type plus message and sends it to the page through JSBridgeUtil.buildResult
 * with code 0.
 */
package com.bralefen.dispatch;

import android.text.TextUtils;

import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.webview.CommonWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards the chat messages of a live room to the H5 plugin page that asked for them: the page
 * registers a JS callback and, in params.types, the message types it wants (none: all).
 */
public class H5ChatPushCallbackManager {

    private static final H5ChatPushCallbackManager INSTANCE = new H5ChatPushCallbackManager();

    private CommonWebView webView;
    private String callback;
    private final Set<Integer> types = new HashSet<>();

    public static H5ChatPushCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    public void register(String callback, JSONObject params) {
        this.callback = callback;
        // The filter is reset on every register, so a page that registers again without types
        // receives every type.
        types.clear();
        JSONArray list = params != null ? params.optJSONArray("types") : null;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optInt reads a non-numeric entry as 0, which adds type 0 to the filter.
                types.add(list.optInt(i));
            }
        }
    }

    public void onChatPush(int type, JSONObject json) {
        // Nothing is sent until both setWebView and register have been called. An empty filter
        // passes every type; the filter {1, 3} drops type 2.
        if (webView == null || TextUtils.isEmpty(callback) || (!types.isEmpty() && !types.contains(type))) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("message", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data));
    }

    public void clear() {
        callback = null;
        webView = null;
        types.clear();
    }
}
