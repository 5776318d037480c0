package com.bralefen.imchat.ui.onclicklistener;

/**
 * Closes every open chat panel at once.
 */
public interface CloseListener {
    void onCloseAll();

    /** This chat alone is closed. */
    void onClose();
}
