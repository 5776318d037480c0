package com.bralefen.proom.msgbean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/** The user's role in the party room changed (push 297): "admin" makes them a party admin. */
public class ProomRoleChangeBean extends BasePushMessage {
    public String live_id;
    public String role;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        live_id = json.optString("live_id");
        role = json.optString("role");
    }

    public boolean isPartyAdmin() {
        return "admin".equals(role);
    }
}
