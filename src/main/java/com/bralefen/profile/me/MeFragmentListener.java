package com.bralefen.profile.me;

/**
 * Callbacks a host sends to the "me" page.
 */
public interface MeFragmentListener {
    void onRefresh();
    void onLoginStateChanged(boolean isLoginSucc);
    void onResume2();

    /** Pages with a list scroll it back to the top; a page with nothing to scroll keeps still. */
    default void scrollToTop() {
    }

    /** The host's header stuck (true) or came loose; pages that don't follow the header ignore it. */
    default void onStickStateChanged(boolean isSticky) {
    }

    /** The page's list came back empty; pages with an empty view show it. */
    default void showEmptyView() {
    }
}
