package com.bralefen.video;

import com.bralefen.bean.feed.BaseFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge between the nearby tab's single-page video list and the full-screen video pages opened
 * from it: the pages report the position they show and hand over the pages of videos they load
 * after it, so the list can follow them when the viewer comes back.
 */
public class NearbySinglePageFragmentHook {
    private static int currentPosition = -1;
    private static final List<BaseFeed> loadedFeeds = new ArrayList<>();

    public NearbySinglePageFragmentHook() {
        synchronized (NearbySinglePageFragmentHook.class) {
            currentPosition = -1;
            loadedFeeds.clear();
        }
    }

    /** The position of the video the full-screen pages now show. */
    public static synchronized void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /** A page of nearby videos loaded by the full-screen pages; kept for the list. */
    public static synchronized void dispatchFeed(VideoListFeed response) {
        if (response == null || response.list == null) {
            return;
        }
        for (BaseFeed feed : response.list) {
            if (feed != null) {
                loadedFeeds.add(feed);
            }
        }
    }
}
