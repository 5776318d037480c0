package com.bralefen.dynamicpublish.utils;

import com.bralefen.picturecreate.manager.PhotoItem;

import java.util.List;

/** Hears the pictures of a post being uploaded: the upload starting and how many are done of all. */
public interface PictureUploadListener {
    void onPicturesUploadStart(List<PhotoItem> photos);

    void onPictureUploadProgress(int current, int total);
}
