/*
 * Chat tip message that copies type, time, liveid and from out of the JSON, then takes msg from
 * the nested "ext" object; parseExtends fails when ext is absent or msg is empty.
 */
package com.bralefen.lashou.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class LiveCustomActivityTipBean extends BaseChat {
    public int type;
    public String from;
    public String liveid;
    public long time;
    public String msg;

    @Override
    public boolean parseExtends(int age, JSONObject json) {
        if (json == null) {
            return false;
        }
        // Assigned before ext is checked, so these fields stay set even when parseExtends returns
        // false.
        type = json.optInt("type");
        time = json.optLong("time");
        liveid = json.optString("liveid");
        from = json.optString("from");
        JSONObject extJson = json.optJSONObject("ext");
        if (extJson == null) {
            return false;
        }
        msg = extJson.optString("msg");
        // optString gives an empty string for a missing key, so a missing msg also fails here.
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LiveCustomActivityBean{" +
                "type=" + type +
                ", from='" + from + '\'' +
                ", liveid='" + liveid + '\'' +
                ", time=" + time +
                ", msg=" + msg +
                '}';
    }
}
