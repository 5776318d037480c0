package com.bralefen.dispatch;

import android.text.TextUtils;

import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.webview.CommonWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells an H5 page when its web view is shown or hidden ("visible" / "hidden"), through the JS
 * callback the page registered; before a page registers, nothing is sent.
 */
public class WebViewVisibilityManager {

    private CommonWebView webView;
    private String callback;

    public WebViewVisibilityManager(CommonWebView webView) {
        this.webView = webView;
    }

    public void registerCallback(String callback) {
        this.callback = callback;
    }

    public void notifyVisibility(String state) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data));
    }
}
