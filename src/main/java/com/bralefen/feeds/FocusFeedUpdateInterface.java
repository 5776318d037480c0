package com.bralefen.feeds;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * A linear feed row view: the adapters bind a feed to it with the state the row had before it was
 * recycled, read that state back, and ask which feed it shows.
 */
public interface FocusFeedUpdateInterface {

    /** Shows the feed; state may be null (a fresh row), position is the row's adapter position. */
    void bind(BaseFocusFeed feed, LinearFeedState state, LinearShowConfig config, int position);

    LinearFeedState getFeedState();

    BaseFeed getFeed();
}
