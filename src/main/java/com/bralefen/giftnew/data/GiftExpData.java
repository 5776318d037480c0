package com.bralefen.giftnew.data;

import com.bralefen.detail.gift.model.GiftModel;

/** The exp indicator's state: whether the panel shows, the gift selected and its repeat number. */
public class GiftExpData {
    public boolean giftViewShowed;
    public GiftModel selectedGift;
    public long repeatNumber = 1;
}
