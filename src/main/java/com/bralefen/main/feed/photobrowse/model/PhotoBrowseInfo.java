package com.bralefen.main.feed.photobrowse.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos a browser shows: their urls, the screen rect each one opens from (and shrinks back
 * to), and the photo shown first.
 */
public class PhotoBrowseInfo {

    private final List<String> photoUrls;
    private final List<Rect> viewLocalRects;
    private final int currentPhotoPosition;

    private PhotoBrowseInfo(List<String> photoUrls, List<Rect> viewLocalRects, int currentPhotoPosition) {
        this.photoUrls = photoUrls;
        this.viewLocalRects = viewLocalRects;
        this.currentPhotoPosition = currentPhotoPosition;
    }

    /** Null lists count as empty; the first photo is kept inside the list. */
    public static PhotoBrowseInfo create(List<String> photoUrls, List<Rect> viewLocalRects, int currentPhotoPosition) {
        List<String> urls = photoUrls == null ? new ArrayList<String>() : new ArrayList<>(photoUrls);
        List<Rect> rects = viewLocalRects == null ? new ArrayList<Rect>() : new ArrayList<>(viewLocalRects);
        int position = Math.max(0, Math.min(currentPhotoPosition, urls.size() - 1));
        return new PhotoBrowseInfo(urls, rects, position);
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public List<Rect> getViewLocalRects() {
        return viewLocalRects;
    }

    public int getCurrentPhotoPosition() {
        return currentPhotoPosition;
    }

    public int getPhotosCount() {
        return photoUrls.size();
    }
}
