/*
 * Parses a share tip whose author fields sit at the root of the JSON object. It succeeds only when
 * an author is parsed, and a JSONException is printed and reported as failure.
 */
package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareTips extends BaseChatText {

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuthorBean(jsonObject);
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
