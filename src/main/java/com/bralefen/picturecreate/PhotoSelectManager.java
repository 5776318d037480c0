package com.bralefen.picturecreate;

import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked on the photo picker, in the order picked (the badge shows 1, 2, 3 ...), and
 * the buckets (albums) the picker loaded. One instance is shared by the picker and its grid cells.
 */
public class PhotoSelectManager {

    /** Extras of the preview screen: the picked photos, and the photo tapped for preview. */
    public static final String EXTRA_SELECTED = "selected_list";
    public static final String EXTRA_PREVIEW = "preview_list";

    /** Told of each picked photo whose number went down because an earlier one was unpicked. */
    public interface OnPhotoItemSelectedIndexDecrease {
        void onIndexDecrease(PhotoItem selected);
    }

    private static final PhotoSelectManager INSTANCE = new PhotoSelectManager();

    private final ArrayList<PhotoItem> selected = new ArrayList<>();
    private List<PhotoBucket> buckets = new ArrayList<>();

    public static PhotoSelectManager getInstance() {
        return INSTANCE;
    }

    public boolean isEmpty() {
        return selected.isEmpty();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public boolean isSelected(PhotoItem item) {
        return selected.contains(item);
    }

    /** The photo's number in the picking order, from 1; 0 when it is not picked. */
    public int getSelectedIndex(PhotoItem item) {
        return selected.indexOf(item) + 1;
    }

    /** Picks the photo (once) and returns its number. */
    public int select(PhotoItem item) {
        if (!selected.contains(item)) {
            selected.add(item);
        }
        int index = getSelectedIndex(item);
        item.setSelected(true);
        item.setSelectedIndex(index);
        return index;
    }

    public void unselect(PhotoItem item, OnPhotoItemSelectedIndexDecrease listener) {
        int at = selected.indexOf(item);
        if (at < 0) {
            return;
        }
        selected.remove(at);
        item.setSelected(false);
        item.setSelectedIndex(0);
        for (int i = at; i < selected.size(); i++) {
            PhotoItem later = selected.get(i);
            later.setSelectedIndex(i + 1);
            if (listener != null) {
                listener.onIndexDecrease(later);
            }
        }
    }

    /** Picks the photos handed back by another screen, after those already picked. */
    public void addAll(List<PhotoItem> items) {
        for (PhotoItem item : items) {
            select(item);
        }
    }

    public void clear() {
        for (PhotoItem item : selected) {
            item.setSelected(false);
            item.setSelectedIndex(0);
        }
        selected.clear();
    }

    public ArrayList<PhotoItem> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    public void setBuckets(List<PhotoBucket> buckets) {
        this.buckets = buckets == null ? new ArrayList<PhotoBucket>() : buckets;
    }

    /** The loaded bucket with this id; null when there is none. */
    public PhotoBucket getBucket(String bucketId) {
        for (PhotoBucket bucket : buckets) {
            if (TextUtils.equals(bucket.bucketId, bucketId)) {
                return bucket;
            }
        }
        return null;
    }

    public void putSelectedItems(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_SELECTED, getSelectedItems());
    }

    /** The picked photos and the one tapped, which the preview opens on. */
    public void putPreviewItems(Intent intent, PhotoItem item) {
        putSelectedItems(intent);
        ArrayList<PhotoItem> preview = new ArrayList<>();
        preview.add(item);
        intent.putParcelableArrayListExtra(EXTRA_PREVIEW, preview);
    }
}
