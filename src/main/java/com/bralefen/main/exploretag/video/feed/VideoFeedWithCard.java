/*
 * Pairs one feed page with the card list that loadPage fetched alongside it.
 */
package com.bralefen.main.exploretag.video.feed;

import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

public class VideoFeedWithCard {
    public VideoFeedData data;
    public List<CardInfo> cards;

    public VideoFeedWithCard(VideoFeedData data, List<CardInfo> cards) {
        this.data = data;
        this.cards = cards;
    }
}
