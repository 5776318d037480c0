/*
 * Reads a uid and a nickname from a broadcast message. Missing keys read as empty strings, and
 * parseExtends returns true either way.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatPRoomBroadcastBean extends BaseChat {
    public String uid;
    public String nickname;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickname)) {
        }
        return true;
    }
}
