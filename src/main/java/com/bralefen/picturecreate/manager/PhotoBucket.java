/*
 * Groups media items under one bucket id and name, with a modification time. sortByDateModified
 * reorders the item list in place, newest first, using the private comparator. Equality and
 * hashing use only bucketId and name, so two buckets with the same id and name are equal even when
 * they hold different items.
 */
package com.bralefen.picturecreate.manager;

import com.engine.logfile.LogManagerLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoBucket {
    public final String name;

    public final String bucketId;

    public final long dateModified;

    /**
     * The initial empty list is replaced by the list passed to either constructor, and the
     * reference is stored as is.
     */
    public ArrayList<PhotoItem> photoItems = new ArrayList<>();

    public PhotoBucket(String name, String bucketId, ArrayList<PhotoItem> photoItems, long dateModified) {
        this.name = name;
        this.bucketId = bucketId;
        this.photoItems = photoItems;
        this.dateModified = dateModified;
    }

    /**
     * The new bucket shares the source bucket's list object, so sorting or adding through either
     * bucket changes both.
     */
    public PhotoBucket(PhotoBucket bucket) {
        this.name = bucket.name;
        this.bucketId = bucket.bucketId;
        this.photoItems = bucket.photoItems;
        this.dateModified = bucket.dateModified;

    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    // Newest first
    public void sortByDateModified() {
        // Sorts the shared list in place, so any other holder of the same list sees the new order.
        Collections.sort(photoItems, new DateModifiedSort());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || PhotoBucket.class != o.getClass())
            return false;
        PhotoBucket bucket = (PhotoBucket) o;
        if (bucketId != null ? !bucketId.equals(bucket.bucketId) : bucket.bucketId != null)
            return false;
        return name != null ? name.equals(bucket.name) : bucket.name == null;
    }

    @Override
    public int hashCode() {
        // Combines bucketId and then name, the same fields equals checks; a null field contributes
        // 0.
        int result = bucketId != null ? bucketId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Orders by dateModified descending: an item at 200 against one at 100 returns -1, so 200
     * comes first. A null on either side is logged and counted as equal rather than throwing.
     */
    private class DateModifiedSort implements Comparator<PhotoItem> {
        @Override
        public int compare(PhotoItem o1, PhotoItem o2) {
            if (o1 != null && o2 != null) {
                if (o1.dateModified > o2.dateModified) {
                    return -1;
                } else if (o1.dateModified < o2.dateModified) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                LogManagerLite.getInstance().e("photo_check", "getGalleryData", 96, "photo_check",
                        "o1==null?" + (o1 == null) + ",o2 == null?" + (o2 == null));
                return 0;
            }
        }
    }
}
