package com.bralefen.detail.gift;

/** Told the soft keyboard's height (0 when it closes) and the screen orientation it opened in. */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
