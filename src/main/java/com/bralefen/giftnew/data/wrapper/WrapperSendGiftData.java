package com.bralefen.giftnew.data.wrapper;

import com.bralefen.detail.gift.model.GiftModel;

import org.json.JSONObject;

/** A gift sent and the gift json it was sent with, as one event's data. */
public class WrapperSendGiftData {
    public final GiftModel giftModel;
    public final JSONObject relative;

    public WrapperSendGiftData(GiftModel giftModel, JSONObject relative) {
        this.giftModel = giftModel;
        this.relative = relative;
    }
}
