/*
 * Parses the "proom" object of a chat message into a ProomBean, and reports failure when the
 * message is null or no bean results.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.ProomBean;

import org.json.JSONObject;

public class ChatProomShift extends BaseChat {

    public ProomBean proom;

    public ChatProomShift() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        if (jsonObject != null) {
            proom = ProomBean.fromJSON(jsonObject.optJSONObject("proom"));
            return proom != null;
        }
        return false;
    }
}
