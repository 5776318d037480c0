/*
 * Chat message whose parseExtends turns the JSON into a typed subscript bean via
 * parseSubscriptBean, succeeding only when a bean of a known type is built.
 */
package com.bralefen.lashou.bean;

import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

public class LashouActivityBean extends BaseChat {
    public LashouSubscriptDefaultBean mScriptBean;

    @Override
    public boolean parseExtends(int age, JSONObject json) {
        if (json == null) {
            return false;
        }

        // Passes the inherited time field as the serverTime stamped on the bean and its before
        // chain.
        mScriptBean = LashouSubscriptDefaultBean.parseSubscriptBean(json, time);
        if (mScriptBean != null) {
            return true;
        }
        return false;
    }
}
