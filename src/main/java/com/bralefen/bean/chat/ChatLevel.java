/*
 * Parses a level chat message. It keeps the raw JSON in mJson and succeeds only when an author can
 * be parsed from it; parse does not fill the rank fields.
 */
package com.bralefen.bean.chat;

import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLevel extends BaseChatText {
    public static final String TAG = "ChatLevel";
    public int mRankType;
    public String mDistrictRankDesc;
    public int mDistrictRank;
    private JSONObject mJson;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        LivingLog.logFormat(TAG, "parse:jsonObject:", jsonObject);
        mJson = jsonObject;
        try {
            // A JSONException from the author parse is printed and turned into a false result.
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
