/*
 * Mic-removal push message. It parses all PRoomLinkBean fields, then stores "toast" again in its
 * own field, which hides the inherited toast.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import org.json.JSONObject;

public class PRRoomMicRemoveBean extends PRoomLinkBean {

    public String toast;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        this.toast = json.optString("toast");
    }
}
