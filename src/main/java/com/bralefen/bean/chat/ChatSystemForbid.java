/*
 * Parses a system forbid notice with a single sysname field. optString returns "" for a missing
 * key, so parse succeeds only when sysname is non-empty.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatSystemForbid extends BaseChatText {

    public String sysname;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        sysname = jsonObject.optString("sysname");
        if (!TextUtils.isEmpty(sysname)) {
            return true;
        }
        return false;
    }
}
