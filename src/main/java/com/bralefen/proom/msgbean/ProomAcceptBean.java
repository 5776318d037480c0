package com.bralefen.proom.msgbean;

import org.json.JSONObject;

/** The host accepted a seat link (push 239): the accepted link and the seat it takes. */
public class ProomAcceptBean extends ProomLinkMsgBean {
    public String seat;
    /** "audio" or "video". */
    public String mode;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        seat = json.optString("seat");
        mode = json.optString("mode");
    }
}
