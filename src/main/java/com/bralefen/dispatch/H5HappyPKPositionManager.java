package com.bralefen.dispatch;

import android.text.TextUtils;

import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.webview.CommonWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the H5 plugin page of a live room where the happy-PK area is (top, height, width, in
 * pixels) through the JS callback the page registered.
 */
public class H5HappyPKPositionManager {

    private static final H5HappyPKPositionManager INSTANCE = new H5HappyPKPositionManager();

    private CommonWebView webView;
    private String callback;

    public static H5HappyPKPositionManager getInstance() {
        return INSTANCE;
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    /** The page asks where the area is: the live screen answers through updatePosition. */
    public void register(String callback) {
        this.callback = callback;
        EventBusManager.getInstance().getEventBus().post(new H5HappyPkPositionEventBus());
    }

    public void updatePosition(int top, int height, int width) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("top", top);
            data.put("height", height);
            data.put("width", width);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data));
    }

    public void clear() {
        callback = null;
        webView = null;
    }
}
