/*
 * Parses a message with an anchor uid, a seven-day income figure and a datetime string. It always
 * returns true, and a null JSON object leaves all three fields at their defaults.
 */
package com.bralefen.bean.chat;

import org.json.JSONObject;

public class ChatAccessDay extends BaseChat{

    public String anchor_uid;
    public long income_p_seven_days;
    public String datetime;

    public ChatAccessDay() {

    }

    @Override
    public boolean parseExtends(int action,JSONObject jsonObject) {
        if (jsonObject != null) {
            anchor_uid = jsonObject.optString("anchor_uid");
            income_p_seven_days = jsonObject.optLong("income_p_seven_days");
            datetime = jsonObject.optString("datetime");
        }
        return true;
    }

}
