/*
 * Push message carrying the number of waiting applicants for a live room. parse reads liveid,
 * version as a string, and waitpeople; missing keys give "" or 0.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class PRoomMicNumBean extends BasePushMessage {
    public String liveid;
    public String version;
    public int waitpeople;// 申请人数

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        this.liveid = json.optString("liveid");
        this.version = json.optString("version");
        this.waitpeople = json.optInt("waitpeople");
    }
}
