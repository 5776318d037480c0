/*
 * Holds a feed item that is being published, tracking its id, kind, progress and one of four state
 * codes from idle to failed.
 */
package com.bralefen.bean.feed;

public class PublishFeed extends BaseFeed {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PUBLISHING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    public String pubId;
    public int pubType;
    public boolean deleted = false;
    public int progress;
    public int state;

    /**
     * type -2 differs from the 1 that LiveFeed's constructor sets.
     */
    public PublishFeed() {
        type = -2;
    }

    @Override
    public String toString() {
        return "PublishFeed{" +
                "pubId='" + pubId + '\'' +
                ", progress=" + progress +
                ", state=" + state +
                ", deleted=" + deleted +
                '}';
    }
}
