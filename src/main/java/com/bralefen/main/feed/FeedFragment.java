package com.bralefen.main.feed;

/** Feed pages ask their activity to switch to another home tab through JumpTab. */
public class FeedFragment {

    public interface JumpTab {
        /** Shows the home tab whose tag is given (e.g. "live"). */
        void jumpToTab(String tag);
    }
}
