package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user became (or renewed as) the anchor's guard; the sender is that user.
 */
public class ChatGuard extends BaseChatText {

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            JSONObject sender = jsonObject.optJSONObject("sender");
            mAuthorBean = ChatJsonUtils.parseAuthorBean(sender != null ? sender : jsonObject);
        } catch (JSONException e) {
            return false;
        }
        return mAuthorBean != null;
    }
}
