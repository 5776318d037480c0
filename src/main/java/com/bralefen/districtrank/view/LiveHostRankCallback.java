package com.bralefen.districtrank.view;

/**
 * The anchor's district rank card: the live page is asked to check whether a gift earns a rank
 * card (onHostRankCheck), and whoever asked for the card's picture hears when it is ready or
 * could not be made. Each side overrides what it handles.
 */
public interface LiveHostRankCallback {
    default void onHostRankCheck() {
    }

    /** path: the picture to share; imgPath: where it is stored. */
    default void onImageReady(String path, String imgPath) {
    }

    default void onImageFailed() {
    }
}
