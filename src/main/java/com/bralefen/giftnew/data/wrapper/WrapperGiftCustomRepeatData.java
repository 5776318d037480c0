package com.bralefen.giftnew.data.wrapper;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;

/** A repeat choice (how many of the gift at once) with the gift it is for, as one event's data. */
public class WrapperGiftCustomRepeatData {
    public final GiftCustomRepeatBean giftCustomRepeatBean;
    public final GiftModel selectGiftBean;

    public WrapperGiftCustomRepeatData(GiftCustomRepeatBean giftCustomRepeatBean, GiftModel selectGiftBean) {
        this.giftCustomRepeatBean = giftCustomRepeatBean;
        this.selectGiftBean = selectGiftBean;
    }
}
