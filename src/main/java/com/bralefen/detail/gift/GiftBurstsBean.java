package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * The repeat-send state of the gift chosen in the gift panel: which gift, the id of the current
 * run of sends, how many were sent in it and when the last one went.
 */
public class GiftBurstsBean {
    public String giftid;
    public GiftModel giftBean;
    public String repeatId;
    public int repeatCount;
    public long lastSendTime;
    public boolean hadFinish;
    public int addRepeatNum;
}
