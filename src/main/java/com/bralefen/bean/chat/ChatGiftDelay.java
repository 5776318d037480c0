/*
 * Parses a gift-delay notice holding only sender and receiver ids; parseExtends succeeds only when
 * both are non-empty strings.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatGiftDelay extends BaseChat {

    public String senderid;
    public String receiverid;

    @Override
    public boolean parseExtends(int resid, JSONObject obj) {
        senderid = obj.optString("sender");
        receiverid = obj.optString("receiver");
        if (TextUtils.isEmpty(senderid) || TextUtils.isEmpty(receiverid)) {
            return false;
        }
        return true;
    }
}
