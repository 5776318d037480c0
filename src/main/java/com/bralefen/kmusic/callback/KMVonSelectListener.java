package com.bralefen.kmusic.callback;

/**
 * Told how many rows are selected whenever the selection of a music list changes.
 */
public interface KMVonSelectListener {

    void onSelectChanged(int selectedCount);
}
