package com.bralefen.imchat.imchathelper;

import android.text.TextUtils;

import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.detail.comment.DialogUtils;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONObject;

/**
 * Red packets in private chats. While redPacketEnabled is off, red packet messages show as a
 * plain text line instead of a card.
 */
public class ImRedPacketHelper {
    private static final ImRedPacketHelper INSTANCE = new ImRedPacketHelper();
    public static boolean redPacketEnabled = true;

    public static ImRedPacketHelper getInstance() {
        return INSTANCE;
    }

    /** The red packet of a message's JSON ({"id", "sender", "comment"}); null when empty. */
    public static ImRedPacketBean parseRedPacket(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject data = new JSONObject(json);
        ImRedPacketBean bean = new ImRedPacketBean();
        bean.id = data.optString("id");
        bean.sender = data.optString("sender");
        bean.comment = data.optString("comment");
        return bean;
    }

    /**
     * Asks the server for the packet's detail (its state and who took how much); the listener
     * hears it, or a failure when the request fails or the server refuses it.
     */
    public void checkRedPacketDetail(ImRedPacketBean packet, final CheckRedPacketDetailListener listener) {
        if (packet == null || TextUtils.isEmpty(packet.id)) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        JsonRequest request = new JsonRequest(HttpConstant.NewRedPacket.PACKET_DETAIL, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                DialogPackageInfoBean bean = json == null ? null : DialogUtils.parsePackageInfo(json.toString(), true);
                if (listener == null) {
                    return;
                }
                if (bean == null || bean.errno != 0) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(bean);
                }
            }
        });
        request.addGetParameter("ts_id", packet.id);
        HttpClient.addRequest(request);
    }
}
