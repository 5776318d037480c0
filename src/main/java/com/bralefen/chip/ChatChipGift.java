package com.bralefen.chip;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.BaseChatText;

import org.json.JSONObject;

/** Chat message 144: a chip gift dropped into the room; its extends object is the gift. */
public class ChatChipGift extends BaseChatText {
    public ChipGiftBean chipGiftBean;

    @Override
    protected boolean parse(JSONObject data) {
        try {
            chipGiftBean = JSONUtils.fromJson(ChipGiftBean.class, data.toString());
        } catch (Exception e) {
            chipGiftBean = null;
        }
        return chipGiftBean != null;
    }

    /** One line for the message log. */
    public String getChatChipMessageLog() {
        return "chipgift---type:" + type + ",roomId:" + roomId + ",time:" + time + ",gift:" + chipGiftBean;
    }
}
