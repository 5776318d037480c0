package com.bralefen.dispatch;

import com.bralefen.env.AppEnvLite;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.webview.CommonWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers an H5 page's "getParameters": the app's version and channel, the signed-in user, whether
 * hardware acceleration is on, and (in a room) whether the screen is cleared or recording.
 */
public class H5ParamsManager {

    /** The room's state a plugin page may ask about. */
    public static class RoomStatus {
        public boolean isClearScreen;
        public boolean isRecording;
    }

    private CommonWebView webView;
    private boolean hardwareEnabled = true;

    public H5ParamsManager(CommonWebView webView) {
        this.webView = webView;
    }

    public void setHardwareEnabled(boolean enabled) {
        this.hardwareEnabled = enabled;
    }

    public void getParameters(String callback, JSONObject params, RoomStatus roomStatus) {
        if (webView == null) {
            return;
        }
        webView.callbackJS(callback, JSBridgeUtil.buildResult(0, "", buildParameters(roomStatus)));
    }

    JSONObject buildParameters(RoomStatus roomStatus) {
        JSONObject data = new JSONObject();
        try {
            data.put("version", AppEnvLite.getVersionName());
            data.put("channel", AppEnvLite.getChannel());
            data.put("uid", UserUtilsLite.getUid());
            data.put("isLogin", UserUtilsLite.isLogin());
            data.put("hardwareEnabled", hardwareEnabled);
            if (roomStatus != null) {
                data.put("isClearScreen", roomStatus.isClearScreen);
                data.put("isRecording", roomStatus.isRecording);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void destroy() {
        webView = null;
    }
}
