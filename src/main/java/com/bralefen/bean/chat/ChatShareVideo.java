/*
 * Reads a shared-video message: the video id, url and cover url strings, plus the sender object
 * parsed into mAuchorBean.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareVideo extends BaseChat
{
    public String videoid;
    public String url;
    public String coverurl;
    public AuchorBean mAuchorBean;
    public AuchorBean receiver;

    @Override
    public boolean parseExtends(int kind, JSONObject jsonObject) {
        try {
            videoid = jsonObject.optString("videoid");
            url = jsonObject.optString("url");
            coverurl = jsonObject.optString("coverurl");
            JSONObject json = jsonObject.optJSONObject("sender");
            if (json != null) {
                mAuchorBean = ChatJsonUtils.parseAuthorBean(json);
            }
            // Success needs a sender and a non-empty coverurl. videoid and url may be empty, since
            // optString returns "" for a missing key.
            if ((mAuchorBean != null) && !TextUtils.isEmpty(coverurl)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
