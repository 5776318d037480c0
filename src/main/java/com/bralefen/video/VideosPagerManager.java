package com.bralefen.video;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands a list of videos from the screen that opens the video detail screen to that screen: the
 * opener stores the list under the slot of its source, the detail screen reads the slot of its
 * "videos_from" case and clears everything.
 */
public class VideosPagerManager {

    static final String TAG_SQUARE = "tag_square";
    static final String TAG_MOMENTS = "tag_moments";
    static final String TAG_FOCUS = "tag_focus";
    static final String TAG_NEARBY = "tag_nearby";
    static final String TAG_DYNAMIC = "tag_dynamic";
    static final String TAG_FOLLOW = "tag_follow";
    static final String TAG_MY_WORKS = "tag_my_works";
    static final String TAG_MY_WATCHED = "tag_mywatched";
    static final String TAG_HOT_DYNAMIC = "tag_hot_dynamic";
    static final String TAG_HOT_FEED = "tag_hot_feed";

    private static final VideosPagerManager INSTANCE = new VideosPagerManager();

    private final Map<String, List<Parcelable>> videos = new HashMap<>();

    public static VideosPagerManager getInstance() {
        return INSTANCE;
    }

    /** The list stored under the tag; empty when none. */
    public synchronized List<Parcelable> getVideos(String tag) {
        List<Parcelable> list = videos.get(tag);
        return list == null ? new ArrayList<Parcelable>() : list;
    }

    public synchronized void clear() {
        videos.clear();
    }

    private synchronized void put(String tag, List<? extends Parcelable> list) {
        videos.put(tag, list == null ? new ArrayList<Parcelable>() : new ArrayList<Parcelable>(list));
    }

    /** A user's works, read by the "my works" case. */
    public void setVideos(List<? extends Parcelable> list) {
        put(TAG_MY_WORKS, list);
    }

    /**
     * Videos of a user's page (dynamics, follows, watched): every personal case reads them. The
     * personal cases load no more pages, so the offset is not kept.
     */
    public synchronized void setPersonalVideos(String offset, List<? extends Parcelable> list) {
        put(TAG_DYNAMIC, list);
        put(TAG_FOLLOW, list);
        put(TAG_MY_WATCHED, list);
    }

    public void setTagVideos(String tag, List<? extends Parcelable> list) {
        put(tag, list);
    }

    public void setSelectVideos(String tag, List<? extends Parcelable> list) {
        put(tag, list);
    }

    /** Rank and topic lists share the square slot. */
    public void setRankVideos(List<? extends Parcelable> list) {
        put(TAG_SQUARE, list);
    }

    public void setHotNewVideos(List<? extends Parcelable> list) {
        put(TAG_HOT_DYNAMIC, list);
    }

    public void setHotTabVideos(List<? extends Parcelable> list) {
        put(TAG_HOT_FEED, list);
    }

    public void setFocusVideos(List<? extends Parcelable> list) {
        put(TAG_FOCUS, list);
    }

    public void setNearbyVideos(List<? extends Parcelable> list) {
        put(TAG_NEARBY, list);
    }

    public void setMomentVideos(List<? extends Parcelable> list) {
        put(TAG_MOMENTS, list);
    }
}
