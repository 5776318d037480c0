package com.bralefen.main;

import com.bralefen.bean.feed.BaseFeed;

/** A list cell that shows one feed (display statistics read the feed from the cell). */
public interface FeedView {
    BaseFeed getFeed();
}
