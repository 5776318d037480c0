/*
 * Wraps PK information parsed from a chat message and exposes its topic, fast-start and stop
 * flags, which fall back to an empty string or false when no bean was parsed.
 */
package com.bralefen.bean.chat;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.json.JSONObject;

public class ChatPk extends BaseChat {

    public LinkPkGetPkInfoBean pkInfoBean;

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        // Parsing fails, returning false, when ChatJsonUtils yields no bean. On success, both time
        // and mTime of the bean receive this message's time.
        pkInfoBean = ChatJsonUtils.parseLinkPkInfoBean(jsonObject);
        if (pkInfoBean != null) {
            pkInfoBean.time = pkInfoBean.mTime = this.time;
            return true;
        }
        return false;
    }

    /**
     * PK标题（话题）
     */
    public String getTopic() {
        if (pkInfoBean != null) {
            return pkInfoBean.getTopic();
        }
        return "";
    }

    /**
     * 快速PK开始
     */
    public boolean isFastStart() {
        if (pkInfoBean != null) {
            return pkInfoBean.isFastStart();
        }
        return false;
    }

    /**
     * PK结束
     */
    public boolean isStopPk() {
        if (pkInfoBean != null) {
            return pkInfoBean.isStopPk();
        }
        return false;
    }
}
