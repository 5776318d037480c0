package com.bralefen.imchat.imchathelper;

import android.text.TextUtils;

import com.bralefen.imchat.model.ImRedPacketBean;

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
}
