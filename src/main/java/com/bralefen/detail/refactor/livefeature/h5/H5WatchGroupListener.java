/*
 * Declares one contract that gathers four kinds of calls an implementer must serve: pushing a
 * named event with a callback id and JSON data toward the H5 page, group state queries and
 * commands, clicks from the wan panel, and requests that the plugin page passes on. It extends
 * NobleInvisibleHelper.InvisibleCallBack, so one object handles both sets. The interface holds no
 * state and fixes no call order; both are left to the implementer.
 */
package com.bralefen.detail.refactor.livefeature.h5;

import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementer can also be used wherever an InvisibleCallBack is expected, because it must
 * provide that parent interface's methods too.
 */
public interface H5WatchGroupListener extends NobleInvisibleHelper.InvisibleCallBack {

    /**
     * This method and the next three share one (name, callback, data) shape, so a caller can send
     * the same triple to whichever channel it needs.
     */
    void callJsEvent(String name, String callback, JSONObject data);

    void callJsCallback(String name, String callback, JSONObject data);

    void notifyH5Event(String name, String callback, JSONObject data);

    void postH5Message(String name, String callback, JSONObject data);

    void applyFeatures(AvailableFeaturesBean availableFeaturesBean);

    JSONObject convertGroupData(JSONObject data);

    /**
     * This method throws the checked JSONException, as do buildGroupParams, handleRequest and
     * handleQuery, so every caller must catch it or pass it on.
     */
    JSONObject parseGroupInfo(JSONObject info) throws JSONException;

    JSONObject buildGroupParams(JSONObject params) throws JSONException;

    boolean isGroupActive();

    boolean isWatching();

    boolean isGroupEnabled();

    boolean hasWatchGroup();

    void resetGroup();

    void refreshGroup();

    void dismissGroupDialog();

    void closeWatchGroup();

    void sendGroupMessage(String key, String value);

    void reportGroupEvent(String event, String value);

    void setGroupFlag(String key, boolean value);

    void onConfigUpdate(JSONObject obj);

    void setGroupMode(int code, boolean mode);

    void updateGroupRect(String tag, int x, int y, int width, int height);

    void showWatchTip(String text, String icon);

    void onGroupReady();

    void onGroupError(int code, String message, boolean fatal);

    void onGroupStatus(JSONObject status);

    void onGroupJoin(JSONObject member);

    void onGroupLeave(JSONObject member);

    void onGroupMessage(JSONObject message);

    void onGroupGift(JSONObject gift);

    void handleGroupUpdate(JSONObject update);

    /**
     * Host-in engine shared with the link flow.
     */
    QHLiveCloudHostInEngine getLiveEngine();

    // Wan panel items: song request, knight and sunshine, with the live and anchor ids.
    void onSongClick(String liveId, String authorId);

    void onKnightClick(String liveId, String authorId);

    void onGetSunClick(String liveId, String authorId);

    boolean isWanClickable();

    void onWanShow();

    void onWanDismiss();

    /** The room's H5 (wan) state came with a link sync pull. */
    void onLinkSyncPulled();

    // The plugin page's requests, passed on from the H5 plugin.
    void onReload();

    boolean isFullScreen();

    boolean isSupported();

    void onLiveInfo(JSONObject data);

    void setLoading(String text, boolean show);

    JSONObject handleRequest(JSONObject request) throws JSONException;

    JSONObject handleQuery(JSONObject query) throws JSONException;

    JSONObject buildResponse(JSONObject object);

    void onStatusChanged(int index, String status, boolean create);

    void onShare(JSONObject data);

    void onPayResult(JSONObject data);

    void onBackPressed();

    void onLoginResult(JSONObject json);

    void setOrientation(int orientation, boolean isFull);

    boolean isPlaying();

    void onNetworkChanged(JSONObject network);

    /**
     * Size comes as separate width and height ints next to orientation and padding, unlike the
     * JSON-based callbacks.
     */
    void onViewportChanged(String name, int width, int height, int screenOrientation, int resizePadding);

    void callJsWithParams(String method, String id, JSONObject params);

    void callJsWithData(String methodName, String methodData, JSONObject jsonObject);

    void onUserInfo(JSONObject userInfo);
}
