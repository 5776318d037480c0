package com.qihoo.livecloud.tools;

import android.text.TextUtils;

import org.json.JSONObject;

/** Transport part of the cloud-control config: the authentication switch and its delay in seconds. */
public class CloudControlTrans {
    public int enable_authenticate;
    public int authenticate_delay = 120;

    /** Null for empty or malformed text. */
    public static CloudControlTrans fromJsonString(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            CloudControlTrans trans = new CloudControlTrans();
            trans.enable_authenticate = json.optInt("enable_authenticate", 0);
            trans.authenticate_delay = json.optInt("authenticate_delay", 120);
            return trans;
        } catch (Exception e) {
            return null;
        }
    }
}
