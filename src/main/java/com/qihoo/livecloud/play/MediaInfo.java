package com.qihoo.livecloud.play;

/**
 * What the player reads from a media file: its length in milliseconds and its picture size.
 */
public class MediaInfo {
    public long duration;
    public int width;
    public int height;

    public long getDuration() {
        return duration;
    }
}
