package com.bralefen.dispatch;

/**
 * Posted on the event bus to close open pages. A forced event closes every page that listens;
 * otherwise only pages opened to react to close events finish.
 */
public class CloseActivityEvent {

    private final boolean force;

    public CloseActivityEvent() {
        this(false);
    }

    public CloseActivityEvent(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
