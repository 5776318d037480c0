package com.bralefen.video.callback;

import android.view.View;

import com.bralefen.detail.view.DetailGuideView;

/**
 * What the page view of the video detail screen asks of its screen: paging (scroll lock, next
 * page, page count), the swipe guide, closing, and the overlays the screen may lay over the page.
 * Screens without overlays keep the defaults.
 */
public interface PageCallback {

    /** Playback of the current page began. */
    void onPageStart();

    void pauseScroll();

    void resumeScroll();

    boolean isScrolling();

    int getPageCount();

    /** Moves to the next page, or closes at the end when the screen should. */
    void playNext();

    /** Whether the screen closes once the last video ended. */
    boolean shouldCloseAtEnd();

    void close();

    void hideIndicatorsIfSingle();

    void setGuideView(DetailGuideView guide);

    DetailGuideView getGuideView();

    boolean hasGuideView();

    void showGuideDelayed();

    void cancelGuide();

    /** Whether the screen supports the page's extra features (full-screen switch and the like). */
    boolean isSupported();

    /** A video started playing; screens count it. */
    default void onVideoPlayed() {
    }

    default void onFirstFrame() {
    }

    default void showLoadError() {
    }

    /** Whether an overlay of the screen lies over the page (back closes it first). */
    default boolean hasTopOverlay() {
        return false;
    }

    /** The close control of the top overlay. */
    default View getCloseView() {
        return null;
    }

    default boolean isCommentsShown() {
        return false;
    }

    /** A popup opened over the page: the screen hides its own overlays. */
    default void dismissOverlays() {
    }

    default void restoreOverlays() {
    }
}
