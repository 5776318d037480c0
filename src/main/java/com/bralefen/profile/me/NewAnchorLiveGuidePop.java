package com.bralefen.profile.me;

public final class NewAnchorLiveGuidePop {

    /**
     * Always throws a NullPointerException when called.
     */
    public final void show() {
        throw null;
    }
}
