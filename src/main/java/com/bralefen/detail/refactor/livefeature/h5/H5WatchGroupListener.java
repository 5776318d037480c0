package com.bralefen.detail.refactor.livefeature.h5;

import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback surface between the watch-group H5 page and the live room; it also receives
 * noble-invisibility callbacks through the inherited interface.
 */
public interface H5WatchGroupListener extends NobleInvisibleHelper.InvisibleCallBack {

    void callJsEvent(String name, String callback, JSONObject data);

    void callJsCallback(String name, String callback, JSONObject data);

    void callJsWithParams(String name, String callback, JSONObject data);

    void callJsWithData(String name, String callback, JSONObject data);

    void applyFeatures(AvailableFeaturesBean availableFeaturesBean);

    JSONObject buildResponse(JSONObject data);

    /**
     * May throw JSONException when the info object lacks expected fields, so callers must handle
     * it.
     */
    JSONObject handleRequest(JSONObject info) throws JSONException;

    /**
     * May throw JSONException while building the params object.
     */
    JSONObject handleQuery(JSONObject params) throws JSONException;

    boolean isFullScreen();

    boolean isPlaying();

    boolean isSupported();

    boolean isWanClickable();

    void onLinkSyncPulled();

    void onReload();

    void onWanDismiss();

    void onBackPressed();

    void onSongClick(String liveId, String uid);

    void onKnightClick(String liveId, String uid);

    void setLoading(String text, boolean show);

    void onConfigUpdate(JSONObject data);

    void setOrientation(int orientation, boolean isFull);

    void onViewportChanged(String tag, int x, int y, int width, int height);

    void onGetSunClick(String liveId, String uid);

    void onWanShow();

    void onStatusChanged(int code, String message, boolean fatal);

    void onLiveInfo(JSONObject data);

    void onShare(JSONObject data);

    void onPayResult(JSONObject data);

    void onLoginResult(JSONObject data);

    void onNetworkChanged(JSONObject data);

    void onUserInfo(JSONObject data);

    /**
     * Host-in engine shared with the link flow, which exposes the same accessor.
     */
    QHLiveCloudHostInEngine getEngine();
}
