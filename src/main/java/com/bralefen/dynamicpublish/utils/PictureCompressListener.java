package com.bralefen.dynamicpublish.utils;

/** Hears the pictures of a post compressed: their local paths in order, empty for one that failed. */
public interface PictureCompressListener {
    void onPicturesCompressed(String[] urls);
}
