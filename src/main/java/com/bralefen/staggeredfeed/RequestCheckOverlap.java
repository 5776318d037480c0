package com.bralefen.staggeredfeed;

import android.view.View;

/**
 * The main screen, asked by its pages to check again whether the small live window covers their
 * content (after a scroll, a page change or a margin change).
 */
public interface RequestCheckOverlap {
    void requestCheckOverlap();

    /** margin 1: the page's bottom margin changed under the given view. */
    void onMarginChanged(int margin, View view);
}
