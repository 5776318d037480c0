package com.bralefen.profile.me;

public final class NewAnchorLiveGuidePop {

    /**
     * Always throws a NullPointerException when called.
     */
    public final void show() {
        throw null;
    }

    /**
     * The guide keeps no window of its own (show never opens one), so closing it leaves nothing to
     * take down.
     */
    public final void dismiss() {
    }
}
