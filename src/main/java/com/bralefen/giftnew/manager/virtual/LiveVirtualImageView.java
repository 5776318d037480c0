package com.bralefen.giftnew.manager.virtual;

/**
 * The live room's virtual image; its update event tells the room that the user's virtual image
 * changed (show: show it again).
 */
public class LiveVirtualImageView {

    /** Posted on the event bus when the user's virtual image was saved or captured anew. */
    public static class LiveVirtualImageViewUpdateBean {
        public final boolean show;

        public LiveVirtualImageViewUpdateBean(boolean show) {
            this.show = show;
        }
    }
}
