/*
 * Holds the author name, author id and live id of the room being watched in one process-wide
 * instance from getInstance. put and setAuthorInfo both overwrite authorId, so the later call
 * wins, and clear sets all three to null.
 */
package com.prinono.zego;

public class WatchAuthorInfoCache {
    private String authorName;
    private String authorId;
    private String liveId;

    private WatchAuthorInfoCache() {

    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance only once.
     */
    private static class Holder {
        private static WatchAuthorInfoCache instance = new WatchAuthorInfoCache();
    }


    public static WatchAuthorInfoCache getInstance() {
        return Holder.instance;
    }

    public void clear() {
        authorId = null;
        authorName = null;
        liveId = null;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorId() {
        return authorId;
    }

    /** The room being watched: its anchor's id and the live id; the name is left as it is. */
    public void put(String authorId, String liveId) {
        this.authorId = authorId;
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setAuthorInfo(String authorName, String authorId) {
        this.authorName = authorName;
        this.authorId = authorId;
    }
}
