/*
 * Parses an earnings message of type 29, keeping a balance and two description strings. A
 * share_heart action marks the message as share earnings and reads an optional sender; any other
 * action requires both descriptions.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link #type} 29
 */
public class ChatEarnings extends BaseChatText {

    // 明星累计获得的钻石数
    public long balance;
    /**
     * 对主播的描述
     */
    public String anchorDescribe;
    /**
     * 对观众的描述
     */
    public String audienceDescribe;

    /**
     * 是否是分享者收益
     */
    public boolean isShareEarnings;

    @Override
    protected boolean parse(JSONObject json) {
        // Any other type is refused before a field is read.
        if (type != 29)
            return false;
        // optLong reads the value as a long to match the long field.
        balance = json.optLong("balance");
        anchorDescribe = json.optString("anchor_describe");
        audienceDescribe = json.optString("audience_describe");

        String action = json.optString("action");

        try {

            // For share_heart a missing sender, or one that parses to a null mAuthorBean, still
            // returns true.
            if (TextUtils.equals(action, "share_heart")) {
                isShareEarnings = true;
                JSONObject senderJson = json.optJSONObject("sender");
                if (senderJson != null) {
                    mAuthorBean = ChatJsonUtils.parseAuthorBean(senderJson);
                    if (mAuthorBean == null) {
                        return true;
                    }
                }
            } else {
                isShareEarnings = false;
                // Ordinary earnings are refused when either description is missing or empty.
                if (TextUtils.isEmpty(anchorDescribe) || TextUtils.isEmpty(audienceDescribe)) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
