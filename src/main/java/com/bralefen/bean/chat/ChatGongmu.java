/*
 * Parses a chat message carrying an author and optional style controls, and succeeds only when the
 * base text is non-empty.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.push.bean.SimuStyleControlBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGongmu  extends BaseChat {
    public AuchorBean mAuchorBean;
    public SimuStyleControlBean styleControl;
    /**
     * Verified name of the parsed author, or an empty string if none.
     */
    public String getTitle(){
        if(mAuchorBean != null){
            return mAuchorBean.getVerifiedName();
        }
        return "";
    }

    /**
     * The author is parsed from the top-level object; styleControl is built only when that key
     * holds an object.
     */
    @Override
    public boolean parseExtends(int resid, JSONObject obj) {
        try {
            mAuchorBean = ChatJsonUtils.parseAuthorBean(obj);
            JSONObject styleObj = obj.optJSONObject("styleControl");
            if (styleObj != null) {
                styleControl = new SimuStyleControlBean();
                styleControl.parse(styleObj);
            }
            if (!TextUtils.isEmpty(text)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
