package com.bralefen.giftnew.data.wrapper;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.model.GiftModel;

/**
 * A gift sent, for the tip that it is queued for the room's gift animation: the gift, the chat
 * message it made (if any), whether the tip shows, and whether it was sent as a repeat choice.
 */
public class WrapperSendGiftQueueTipsData {
    public final GiftModel giftModel;
    public final ChatGift chatGift;
    public final boolean showTips;
    public final boolean customRepeat;

    public WrapperSendGiftQueueTipsData(GiftModel giftModel, ChatGift chatGift) {
        this(giftModel, chatGift, true, false);
    }

    public WrapperSendGiftQueueTipsData(GiftModel giftModel, ChatGift chatGift, boolean showTips, boolean customRepeat) {
        this.giftModel = giftModel;
        this.chatGift = chatGift;
        this.showTips = showTips;
        this.customRepeat = customRepeat;
    }
}
