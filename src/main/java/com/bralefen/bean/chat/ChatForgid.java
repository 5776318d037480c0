/*
 * Parses a chat message that carries only a sender and succeeds when that sender yields a non-null
 * author. Parse failures are logged and return false.
 */
package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatForgid extends BaseChatText {

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            JSONObject object = jsonObject.optJSONObject("sender");
            if (object != null) {
                mAuthorBean = ChatJsonUtils.parseAuthorBean(object);
            }
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
