package com.bralefen.giftnew.data;

import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;

/** The gift title bar's state: the gift it describes, the room it is in, and whether it shows. */
public class GiftTitleData {
    public GiftModel giftModel;
    public String feedId;
    public String authorId;
    public int visibility = View.GONE;
}
