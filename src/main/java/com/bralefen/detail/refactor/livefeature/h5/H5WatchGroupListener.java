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

    void sendH5Event(String name, String callback, JSONObject data);

    void sendH5Callback(String name, String callback, JSONObject data);

    void notifyH5Event(String name, String callback, JSONObject data);

    void postH5Message(String name, String callback, JSONObject data);

    void applyFeatures(AvailableFeaturesBean availableFeaturesBean);

    JSONObject convertGroupData(JSONObject data);

    /**
     * May throw JSONException when the info object lacks expected fields, so callers must handle
     * it.
     */
    JSONObject parseGroupInfo(JSONObject info) throws JSONException;

    /**
     * May throw JSONException while building the params object.
     */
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

    void applyGroupConfig(JSONObject obj);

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
     * Host-in engine shared with the link flow, which exposes the same accessor.
     */
    QHLiveCloudHostInEngine getEngine();
}
