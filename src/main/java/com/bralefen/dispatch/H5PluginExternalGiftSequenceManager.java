package com.bralefen.dispatch;

import android.text.TextUtils;

import com.bralefen.webview.CommonWebView;

import org.json.JSONObject;

/**
 * Hands the results of the external gift sequence (the gift row outside the panel) to the H5
 * plugin page of a live room, through the JS callback the page registered.
 */
public class H5PluginExternalGiftSequenceManager {

    private static final H5PluginExternalGiftSequenceManager INSTANCE = new H5PluginExternalGiftSequenceManager();

    private CommonWebView webView;
    private String callback;

    public static H5PluginExternalGiftSequenceManager getInstance() {
        return INSTANCE;
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    public void register(String callback) {
        this.callback = callback;
    }

    public void notifyResult(JSONObject result) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        webView.callbackJS(callback, result);
    }

    public void clear() {
        callback = null;
        webView = null;
    }
}
