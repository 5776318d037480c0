package com.bralefen.main.feed;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Parsing and washing of feed lists: no feed twice (by relateid, unless the feed allows it) and,
 * where asked, no author twice.
 */
public class FeedBeanHelper {

    private FeedBeanHelper() {
    }

    /** The lives of a JSON array; entries that are no live object are skipped. */
    public static List<LiveFeed> parseLiveFeeds(JSONArray array) {
        List<LiveFeed> lives = new ArrayList<>();
        if (array == null) {
            return lives;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            LiveFeed live = item != null ? LiveFeed.fromJSON(item) : null;
            if (live != null) {
                lives.add(live);
            }
        }
        return lives;
    }

    private static boolean isDuplicable(BaseFeed feed) {
        return feed.allow_relateid_duplicate || TextUtils.isEmpty(feed.relateid);
    }

    /** Takes out of incoming the feeds that held already has (held may hold other items too). */
    public static void removeDuplicates(List<?> held, List<? extends BaseFeed> incoming) {
        if (held == null || incoming == null) {
            return;
        }
        Set<String> ids = new HashSet<>();
        for (Object item : held) {
            if (item instanceof BaseFeed && ((BaseFeed) item).relateid != null) {
                ids.add(((BaseFeed) item).relateid);
            }
        }
        Iterator<? extends BaseFeed> it = incoming.iterator();
        while (it.hasNext()) {
            BaseFeed feed = it.next();
            if (feed == null || (!isDuplicable(feed) && ids.contains(feed.relateid))) {
                it.remove();
            }
        }
    }

    /** Keeps the first of feeds that stand more than once in the list. */
    public static void filterFeeds(List<? extends BaseFeed> feeds) {
        if (feeds == null) {
            return;
        }
        Set<String> ids = new HashSet<>();
        Iterator<? extends BaseFeed> it = feeds.iterator();
        while (it.hasNext()) {
            BaseFeed feed = it.next();
            if (feed == null || (!isDuplicable(feed) && !ids.add(feed.relateid))) {
                it.remove();
            }
        }
    }

    /** Keeps one feed per author (the first). */
    public static void removeAuthorDuplicates(List<? extends BaseFeed> feeds) {
        removeAuthorDuplicates(feeds, new HashSet<String>());
    }

    /**
     * Takes out the feeds whose author is in authors or came before in the list; the authors kept
     * are added to authors.
     */
    public static void removeAuthorDuplicates(List<? extends BaseFeed> feeds, Set<String> authors) {
        if (feeds == null) {
            return;
        }
        Iterator<? extends BaseFeed> it = feeds.iterator();
        while (it.hasNext()) {
            BaseFeed feed = it.next();
            if (feed == null) {
                it.remove();
                continue;
            }
            String author = feed.getAuthorId();
            if (!TextUtils.isEmpty(author) && !authors.add(author)) {
                it.remove();
            }
        }
    }
}
