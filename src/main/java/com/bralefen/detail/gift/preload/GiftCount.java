package com.bralefen.detail.gift.preload;

/** Posted on the event bus while gift resources preload: how many are still not on disk. */
public class GiftCount {
    public int count;

    public GiftCount(int count) {
        this.count = count;
    }
}
