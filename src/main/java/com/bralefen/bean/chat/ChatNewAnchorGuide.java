/*
 * A chat type whose parse always reports failure, whatever JSON it gets.
 */
package com.bralefen.bean.chat;

import org.json.JSONObject;

public class ChatNewAnchorGuide extends BaseChatText {
    @Override
    protected boolean parse(JSONObject obj) {
        return false;
    }
}
