package com.bralefen.detail.refactor.livefeature.proom.manager;

/** What the order manager asks the watch screen about its link (mic) with the host. */
public interface WatchesLinkStatusGetter {
    boolean isLinking();

    /** Puts the link views back to the not-linked state. */
    void resumeLinkViews();
}
