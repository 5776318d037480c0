package com.bralefen.detail.refactor.livefeature.share;

import com.bralefen.bean.feed.LiveFeed;

/**
 * What the share group of a live room asks of the room.
 */
public interface WatchShareGroupListener {
    boolean isWatchLand();

    /** The live being shared. */
    LiveFeed getLiveFeed();

    /** The viewer chose to share a screenshot instead of the link. */
    void onScreenShot();
}
