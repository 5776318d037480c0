/*
 * Fills tip messages of type 73 and 80 from JSON, and the return value tells whether the message
 * is usable; every other type is rejected.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTips extends BaseChat {
    public int rank;
    public int position;
    public AuchorBean mAuchorBean;
    public int send_gift_rank;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        switch (type) {
            case 73:
                position = json.optInt("position");

                // position is stored first, but the message is valid only if the inherited text is
                // non-empty.
                return !TextUtils.isEmpty(text);
            case 80://送礼榜变化
                send_gift_rank = json.optInt("send_gift_rank");
                JSONObject object = json.optJSONObject("sender");
                try {
                    if (object != null) {
                        // A JSONException is printed and swallowed, so whether this succeeds rests
                        // on the null check below.
                        mAuchorBean = ChatJsonUtils.parseAuthorBean(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mAuchorBean != null) {
                    return true;
                }
                break;

        }

        return false;
    }
}
