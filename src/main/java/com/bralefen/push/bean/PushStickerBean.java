/*
 * Reads sticker text, sticker_id and toast from a push; this parse does not call super.parse.
 */
package com.bralefen.push.bean;

import org.json.JSONObject;

public class PushStickerBean extends BasePushMessage {

    public String mStickerText;
    public String stickerId;
    public String toast;

    @Override
    public void parse(JSONObject json) {
        if (json != null) {
            // mStickerText changes only when the text key exists, so an earlier value survives.
            if (json.has("text"))
                mStickerText = json.optString("text");

            stickerId = json.optString("sticker_id");
            toast = json.optString("toast");
        }
    }
}
