/*
 * Parses a room message into liveid, linkid, two income values, a link layout bean, and manager
 * and guest beans. It also keeps the raw "link" object for callers that need fields the bean does
 * not hold. parseExtends always returns true and expects a non-null json. toString lists the ids,
 * link, guest and the inherited base fields.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;

import org.json.JSONObject;

public class ChatPRoomBean extends BaseChat {
    @Override
    public String toString() {
        return "ChatPRoomBean{" +
                "liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", link=" + link +
                ", guest=" + guest +
                ", type=" + type +
                ", time=" + time +
                ", roomId='" + roomId + '\'' +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", text='" + text + '\'' +
                ", sync='" + sync + '\'' +
                ", version=" + version +
                '}';
    }

    public String liveid;
    public String linkid;
    public LiveMicLayoutBean link;
    public PRoomAuthorBean guest;
    public PRoomAuthorBean manager;
    public long income;

    public long getIncome() {
        return income_seven;
    }

    public long income_seven;

    public JSONObject getRawDataLinkObject() {
        return mRawDataLinkObject;
    }

    private JSONObject mRawDataLinkObject;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        liveid = json.optString("liveid");
        linkid = json.optString("linkid");
        income = json.optLong("income");
        income_seven = json.optLong("income_seven");
        // The same "link" value is converted to a bean from its text and also kept as a
        // JSONObject; the raw copy is null when "link" is missing or is not an object.
        link = JSONUtils.fromJson(LiveMicLayoutBean.class, json.optString("link"));//连麦数据
        mRawDataLinkObject = json.optJSONObject("link");
        manager = JSONUtils.fromJson(PRoomAuthorBean.class, json.optString("manager"));
        guest = JSONUtils.fromJson(PRoomAuthorBean.class, json.optString("guest"));
        return true;
    }
}
