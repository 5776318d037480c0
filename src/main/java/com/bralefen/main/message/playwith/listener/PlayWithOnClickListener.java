package com.bralefen.main.message.playwith.listener;

/** What the play-with cards need from the screen that shows them. */
public interface PlayWithOnClickListener {
    String getAuthorId();

    String getLiveId();

    void onPlayWithClick();

    boolean isInLive();

    /** The cards should load again (an order changed). */
    default void onRefresh() {
    }
}
