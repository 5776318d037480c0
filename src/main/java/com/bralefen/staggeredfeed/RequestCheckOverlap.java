package com.bralefen.staggeredfeed;

/**
 * The main screen, asked by its pages to check again whether the small live window covers their
 * content (after a scroll or a page change).
 */
public interface RequestCheckOverlap {
    void requestCheckOverlap();
}
