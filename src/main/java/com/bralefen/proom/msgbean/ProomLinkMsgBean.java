package com.bralefen.proom.msgbean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A party room's seat-link push (236 a user applied, 237 the host invites, 238 a user quit, 240 the
 * link list changed): the live, the user and the link it is about.
 */
public class ProomLinkMsgBean extends BasePushMessage {
    public String live_id;
    public String uid;
    public String link_id;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        live_id = json.optString("live_id");
        uid = json.optString("uid");
        link_id = json.optString("link_id");
    }

    @Override
    public String toString() {
        return "ProomLinkMsgBean{type=" + mType + ", live_id=" + live_id + ", uid=" + uid + ", link_id=" + link_id + "}";
    }
}
