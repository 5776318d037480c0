package com.bralefen.bean;

/**
 * New counts for a feed row's footer after the user acted on it (liked, commented, forwarded).
 */
public class FeedUpdateInfo {
    public String relateid;
    public long praises;
    public long replies;
    public long reposts;
    public boolean favorited;
}
