/*
 * Reads a room status message: close type and status id, charm values, an optional room, a reason
 * string and an optional ext bean. parseExtends always reports success.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.ProomBean;

import org.json.JSONObject;

public class ChatStatus extends BaseChat {

    public int closeType;
    public int statusid;
    public ProomBean proom;

    public long charmexp;
    public int charmlevel;

    public String reason;
    public PushLiveForbiddenExtBean liveForbiddenExtBean;

    @Override
    public boolean parseExtends(int kind, JSONObject jsonObject) {
        // The JSON key "type" is stored in closeType, not in the inherited type field; toString
        // prints both.
        closeType = jsonObject.optInt("type");
        statusid = jsonObject.optInt("statusid");

        charmexp = jsonObject.optLong("charmexp");
        charmlevel = jsonObject.optInt("charmlevel");
        JSONObject jsonProom = jsonObject.optJSONObject("proom");
        if (jsonProom != null) {
            this.proom = ProomBean.fromJSON(jsonProom);
        }
        reason = jsonObject.optString("reason");
        // The ext bean is created only when ext is a JSON object, and is then filled by its own
        // parse.
        JSONObject jsonExt = jsonObject.optJSONObject("ext");
        if (jsonExt != null) {
            this.liveForbiddenExtBean = new PushLiveForbiddenExtBean();
            this.liveForbiddenExtBean.parse(jsonExt);
        }
        return true;
    }

    /**
     * Prints the inherited message fields with closeType, statusid and proom, but not the charm
     * values, reason or ext bean.
     */
    @Override
    public String toString() {
        return "ChatStatus{" +
                "closeType=" + closeType +
                ", statusid=" + statusid +
                ", proom=" + proom +
                ", action=" + action +
                ", type=" + type +
                ", time=" + time +
                ", roomId='" + roomId + '\'' +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", memberCount=" + memberCount +
                ", text='" + text + '\'' +
                ", sync='" + sync + '\'' +
                ", version=" + version +
                ", _id=" + _id +
                ", prasetime=" + prasetime +
                ", eventtime=" + eventtime +
                '}';
    }
}
