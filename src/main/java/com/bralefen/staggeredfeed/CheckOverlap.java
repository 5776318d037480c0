package com.bralefen.staggeredfeed;

import android.view.View;

/** A page that moves the small live window (the given view) off its content when they overlap. */
public interface CheckOverlap {
    void checkOverlap(View view);
}
