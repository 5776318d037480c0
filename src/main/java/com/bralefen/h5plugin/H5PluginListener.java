/*
 * Host-side contract for an embedded web plugin page. Its void methods carry page data and
 * requests: user, network, live, config, payment, login and share data, page and viewport changes,
 * clip rectangles, orientation, loading state and error codes. Other methods let the host call
 * page JavaScript by callback or event name. Some methods return host state, such as playing,
 * support and full-screen flags, named view rectangles and the live engine. handleRequest and
 * handleQuery turn a message into a reply object.
 */
package com.bralefen.h5plugin;

import android.graphics.Rect;

import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface H5PluginListener {

    void onUserInfo(JSONObject config);

    void onNetworkChanged(JSONObject config);

    void onReload();

    void onRefresh();

    void onLiveInfo(JSONObject config);

    void openWebApp(WebAppData webAppData, String title, String arguements, String singlets);

    void showWatchLiveList(List<WebAppWatchLiveItemBean> watchLists, String tttle, String arguements, String singlets);

    void onClose();

    void setOrientation(int orientation, boolean reverse);

    boolean isPlaying();

    boolean isSupported();

    boolean isFullScreen();

    void callJsCallback(String url, String callbackName, JSONObject jsonObject);

    void callJsEvent(String eventName, String params, JSONObject jsonObject);

    void setLoading(String loadingUrl, boolean isTransparent);

    void onStatusChanged(int code, String picStr, boolean status);

    void callJsWithParams(String callbackName, String paramsKey, JSONObject JSONObject);

    void callJsWithData(String callbackName, String dataKey, JSONObject data);

    void onPageChanged(String path);

    void setClipRects(ArrayList<Rect> rects);

    /**
     * The viewport arrives as an origin plus a size, not as right and bottom edges, and is tied to
     * the caller's callback id.
     */
    void onViewportChanged(String callbackId, int left, int top, int width, int height);

    void onPayResult(JSONObject data);

    void onLoginResult(JSONObject data);

    void applyFeatures(AvailableFeaturesBean availableFeaturesBean);

    void onConfigUpdate(JSONObject config);

    void onErrorCode(int code, String msg);

    HashMap<String, Rect> getViewRects();

    HashMap<String, Rect> parseViewRects(JSONObject data);

    JSONObject buildResponse(JSONObject msg);

    void onWebAppEvent(String name, String args);

    void onShare(JSONObject jsonObject);
    /**
     * Both may throw JSONException, so callers must be ready for a malformed message to abort the
     * reply.
     */
    JSONObject handleRequest(JSONObject msg) throws JSONException;
    JSONObject handleQuery(JSONObject msg) throws JSONException;
    void onBackPressed();

    QHLiveCloudHostInEngine getLiveEngine();
}
