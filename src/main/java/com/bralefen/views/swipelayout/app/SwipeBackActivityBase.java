package com.bralefen.views.swipelayout.app;

/**
 * Marks a screen that closes by a swipe from its left edge (through SwipeBackActivityHelper).
 */
public interface SwipeBackActivityBase {
}
