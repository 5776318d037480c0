package com.bralefen.video.widget;

import android.view.View;

import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * Implemented by a screen whose feed lists (search results, a user's posts) hand it what happens
 * to a feed: an action chosen on it, a voice feed liked, a voice feed started playing.
 */
public interface FeedActivityListener {
    void onFeedAction(BaseFocusFeed feed, View view);

    void onFeedLiked(BaseFocusFeed feed);

    void onVoicePlay(BaseFocusFeed feed);
}
