package com.bralefen.detail.view;

/**
 * The watch screen's vertical room pager as seen by the views on a room: a view that handles its
 * own drags (a link window, the face view, an H5 panel) stops the pager from scrolling or from
 * taking the touch while the drag lasts.
 */
public interface ScrollController {
    void setScrollEnabled(boolean enabled);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    void setEnabled(boolean enabled);
}
