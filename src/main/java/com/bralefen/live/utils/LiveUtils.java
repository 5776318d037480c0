package com.bralefen.live.utils;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsGroupBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Requests of the host's live: the voice live's background, the co-host layout mode, replays. */
public class LiveUtils {

    static final String URL_CHANGE_MODE = "https://" + HttpConstant.HOST + "/multilink/changeMode";
    static final String URL_DELETE_REPLAY = "https://" + HttpConstant.HOST + "/replay/delete";

    public interface onBackGroundgetListener {
        /** The room's background to show; null when the server has none for it. */
        void onBackgroundLoaded(PRoomBackgroundBean background);
    }

    /**
     * Asks the common backgrounds of a voice live (of the room, or of a new live when roomId is
     * empty) and reports the default one, else the first; null when there is none or it failed.
     */
    public static void loadBackground(String roomId, final onBackGroundgetListener listener) {
        JsonRequest request = new JsonRequest(HttpConstant.VoiceLive.pliveCommonBackgrounds, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                LivingLog.logInfo("LiveUtils", "loadBackground failed: " + errno + " " + errmsg);
                if (listener != null) {
                    listener.onBackgroundLoaded(null);
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                if (listener != null) {
                    listener.onBackgroundLoaded(pickBackground(parseBackgrounds(json)));
                }
            }
        });
        request.addGetParameter("roomid", roomId == null ? "" : roomId);
        HttpClient.addRequest(request);
    }

    /** The backgrounds of every group of the answer ("data.groups[].backgrounds"), in order. */
    static List<PRoomBackgroundBean> parseBackgrounds(JSONObject json) {
        List<PRoomBackgroundBean> result = new ArrayList<>();
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONArray groups = data == null ? null : data.optJSONArray("groups");
        if (groups == null) {
            return result;
        }
        for (int i = 0; i < groups.length(); i++) {
            JSONObject item = groups.optJSONObject(i);
            if (item == null) {
                continue;
            }
            PRoomBackgroundsGroupBean group = JSONUtils.fromJson(PRoomBackgroundsGroupBean.class, item.toString());
            if (group != null && group.getBackgrounds() != null) {
                result.addAll(group.getBackgrounds());
            }
        }
        return result;
    }

    static PRoomBackgroundBean pickBackground(List<PRoomBackgroundBean> backgrounds) {
        if (backgrounds == null || backgrounds.isEmpty()) {
            return null;
        }
        for (PRoomBackgroundBean bean : backgrounds) {
            if (bean != null && bean.isDefault()) {
                return bean;
            }
        }
        return backgrounds.get(0);
    }

    /** Switches the layout mode of a co-host (multi-link) room the host leads. */
    public static void changeMode(String liveId, String roomId, String mode) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, URL_CHANGE_MODE, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {
            }

            @Override
            public void onResponse(BaseBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean bean) {
                LivingLog.logInfo("LiveUtils", "changeMode failed: " + errno + " " + errmsg);
            }
        });
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("roomid", roomId);
        request.addPostParameter("mode", mode);
        HttpClient.addRequest(request);
    }

    /** Deletes the replay of an ended live. */
    public static void deleteReplay(String liveId, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, URL_DELETE_REPLAY, listener);
        request.addPostParameter("liveid", liveId);
        HttpClient.addRequest(request);
    }
}
