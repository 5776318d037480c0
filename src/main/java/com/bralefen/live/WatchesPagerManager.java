package com.bralefen.live;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the list of lives around a tapped one from the list screen to the watch screen, which
 * pages through it by swiping: the list is kept under the tag of its source (only its lives; other
 * feeds of a mixed list are left out). The main screen clears it.
 */
public class WatchesPagerManager {

    private static final WatchesPagerManager INSTANCE = new WatchesPagerManager();

    private final Map<String, List<LiveFeed>> feeds = new HashMap<>();

    public static WatchesPagerManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the lives of the list under the tag, replacing what the tag held; null clears the tag. */
    public synchronized void setFeedList(String tag, List<? extends BaseFeed> list) {
        if (list == null) {
            feeds.remove(tag);
            return;
        }
        List<LiveFeed> lives = new ArrayList<>();
        for (BaseFeed feed : list) {
            if (feed instanceof LiveFeed) {
                lives.add((LiveFeed) feed);
            }
        }
        feeds.put(tag, lives);
    }

    /** A copy of the lives kept under the tag; empty when none. */
    public synchronized List<LiveFeed> getFeedList(String tag) {
        List<LiveFeed> lives = feeds.get(tag);
        return lives == null ? new ArrayList<LiveFeed>() : new ArrayList<>(lives);
    }

    public synchronized void clear() {
        feeds.clear();
    }
}
