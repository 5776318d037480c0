package com.bralefen.dynamicpublish.utils;

import com.bralefen.picturecreate.manager.PhotoItem;

import java.util.List;

/**
 * Hears the pictures of a post compressed: their local paths in order, empty for one that failed
 * (PictureUtils.compressPictures), or the pictures themselves with their compressed copies as
 * copyPath (PictureUtils.compress). Each listener hears the form it asked for.
 */
public interface PictureCompressListener {
    default void onPicturesCompressed(String[] urls) {
    }

    default void onCompressed(List<PhotoItem> items) {
    }
}
