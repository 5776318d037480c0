package com.bralefen.mytask.view;

import com.bralefen.env.AppEnvLite;
import com.bralefen.proom.link.ProomLinkGroup;

/**
 * The user's mic link in the live room: linked (as the party room's link state reports it, or the
 * app's link state), or asked for and still waiting for the anchor. A task's double reward (a video
 * ad) is refused while either holds.
 */
public class LinkStateGetter {

    private static final LinkStateGetter INSTANCE = new LinkStateGetter();

    private volatile boolean linked;

    public static LinkStateGetter getInstance() {
        return INSTANCE;
    }

    /** The party room's link state: the user is linked (true) or not. */
    public void setLinked(Boolean linked) {
        this.linked = Boolean.TRUE.equals(linked);
    }

    public boolean isLinking() {
        return linked || AppEnvLite.isLinking();
    }

    /** A seat link asked for in a party room and not yet answered by its host. */
    public boolean isLinkPending() {
        return ProomLinkGroup.isApplyingInAnyRoom();
    }
}
