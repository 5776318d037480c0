/*
 * A singleton that sends happy-PK status to the one page that registered. register stores the JS
 * callback with the landscape and playing flags, and setWebView gives the view. Each notify call
 * then sends {status, isLandscape, isPlaying} with errno 0. Until both are set, and after clear,
 * notifications are dropped.
 */
package com.bralefen.dispatch;

import android.text.TextUtils;

import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.webview.CommonWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the H5 plugin page of a live room when a happy-PK starts, ends or changes, through the JS
 * callback the page registered (with whether the room is landscape and playing).
 */
public class HappyPKStatusChangeManager {

    /**
     * The values of the "status" field the page receives.
     */
    public static final String STATUS_START = "start";
    public static final String STATUS_END = "end";
    public static final String STATUS_CHANGED = "change";

    /**
     * There is one shared instance, so a second page that registers replaces the first page's
     * callback.
     */
    private static final HappyPKStatusChangeManager INSTANCE = new HappyPKStatusChangeManager();

    private CommonWebView webView;
    private String callback;
    /**
     * These flags are taken at register time and sent unchanged with every status; calling
     * register again is the only way to change them.
     */
    private boolean landscape;
    private boolean playing;

    public static HappyPKStatusChangeManager getInstance() {
        return INSTANCE;
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    public void register(String callback, boolean isLandscape, boolean isPlaying) {
        this.callback = callback;
        this.landscape = isLandscape;
        this.playing = isPlaying;
    }

    public void notifyPkStart() {
        notifyStatus(STATUS_START);
    }

    public void notifyPkEnd() {
        notifyStatus(STATUS_END);
    }

    public void notifyStatusChanged() {
        notifyStatus(STATUS_CHANGED);
    }

    private void notifyStatus(String status) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("status", status);
            data.put("isLandscape", landscape);
            data.put("isPlaying", playing);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data));
    }

    /** Forgets the page (it was closed). */
    public void clear() {
        callback = null;
        webView = null;
    }
}
