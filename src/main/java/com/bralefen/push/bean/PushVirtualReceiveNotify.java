/*
 * Copies title, msgType and liveId from a push JSON object as strings; a null object leaves them
 * unchanged.
 */
package com.bralefen.push.bean;

import org.json.JSONObject;

public class PushVirtualReceiveNotify extends BasePushMessage {
    public String title;
    public String msgType;
    public String liveId;

    @Override
    public void parse(JSONObject jPush) {
        if(jPush != null){
            this.title = jPush.optString("title");
            this.msgType = jPush.optString("msgType");
            this.liveId = jPush.optString("liveId");

        }
    }

}
