/*
 * Holds one charm-level face effect entry read from a JSON object; fromJson fills the fields in
 * place and returns the same instance, so missing keys leave empty strings or 0.
 */
package com.bralefen.live.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CharmFaceU {
    public String categoryId; //分类id
    public String effectId; //特效id
    public int charmLevel;  //对应的魅力等级
    public int status;

    public CharmFaceU fromJson(JSONObject jsonObject) throws JSONException {
        categoryId = jsonObject.optString("fenlei_id");
        effectId = jsonObject.optString("texiao_id");
        charmLevel = jsonObject.optInt("charm_level");
        status = jsonObject.optInt("status");
        return this;
    }
}
