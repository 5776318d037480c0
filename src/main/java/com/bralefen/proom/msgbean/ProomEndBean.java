package com.bralefen.proom.msgbean;

import org.json.JSONObject;

/** A seat link ended (push 243): whose, and the reason the room shows. */
public class ProomEndBean extends ProomLinkMsgBean {
    public String reason;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        reason = json.optString("reason");
    }
}
