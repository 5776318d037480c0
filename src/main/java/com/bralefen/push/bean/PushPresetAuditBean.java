/*
 * Keeps the push's "data" object as a raw JSONObject for callers to read themselves; it stays null
 * when json or that key is absent or not an object.
 */
package com.bralefen.push.bean;

import org.json.JSONObject;

public class PushPresetAuditBean extends BasePushMessage{
    public JSONObject dataJSON;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) return;
        dataJSON = json.optJSONObject("data");
    }
}
