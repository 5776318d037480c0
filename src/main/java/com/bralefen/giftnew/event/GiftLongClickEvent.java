package com.bralefen.giftnew.event;

/** A gift of the panel was long-pressed: the page its long-press tag leads to (url), and the gift. */
public class GiftLongClickEvent {
    public String url;
    public String giftId;
}
