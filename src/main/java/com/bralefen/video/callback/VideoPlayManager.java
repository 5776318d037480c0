package com.bralefen.video.callback;

/**
 * The player side of the video detail page: the screen suspends, resumes and stops the current
 * page's player through it.
 */
public interface VideoPlayManager {

    VideoPlayCallback getPlayCallback();

    boolean isPlayerReady();

    void setPlayerReady(boolean ready);

    void onPlayerResume();

    void onPlayerSuspend();

    void onPlayerStop();

    /** Whether the pager may move to another page now. */
    boolean isPagerEnabled();
}
