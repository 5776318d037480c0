/*
 * Push message that also stores the JSON text field in mText.
 */
package com.bralefen.fansgroup.bean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class FansGroupTaskOpen extends BasePushMessage {

    @Override
    public void parse(JSONObject data) {
        // This runs before the null guard, so the base class receives null data too.
        super.parse(data);
        if (data == null) {
            return;
        }
        mText = data.optString("text");
    }
}
