package com.bralefen.picturecreate;

import android.content.pm.PackageManager;

import com.bralefen.env.AppEnvLite;
import com.bralefen.picturecreate.manager.PhotoItem;

import java.util.ArrayList;

/**
 * The photos already placed on an open publish screen. The publish screen creates the instance
 * when it opens (init) and drops it when it is left (release); while it holds photos, the picker
 * opened from it only hands its pick back instead of publishing on its own.
 */
public class SelectedPhotoItemsManager {

    private static SelectedPhotoItemsManager instance;

    private final ArrayList<PhotoItem> items = new ArrayList<>();

    private SelectedPhotoItemsManager() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new SelectedPhotoItemsManager();
        }
    }

    public static synchronized void release() {
        instance = null;
    }

    /** The publish screen's instance; null when no publish screen is open. */
    public static synchronized SelectedPhotoItemsManager getInstance() {
        return instance;
    }

    /** Whether an open publish screen already holds photos. */
    public static synchronized boolean hasPendingItems() {
        return instance != null && instance.getSelectedCount() > 0;
    }

    /** Whether adding a photo offers a choice of source (camera or album): only on a device with a camera. */
    public static boolean shouldChooseSource() {
        return AppEnvLite.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public synchronized void add(PhotoItem item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public synchronized void remove(PhotoItem item, PhotoSelectManager.OnPhotoItemSelectedIndexDecrease listener) {
        int at = items.indexOf(item);
        if (at < 0) {
            return;
        }
        items.remove(at);
        if (listener != null) {
            for (int i = at; i < items.size(); i++) {
                listener.onIndexDecrease(items.get(i));
            }
        }
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int getSelectedCount() {
        return items.size();
    }

    public synchronized ArrayList<PhotoItem> getSelectedItems() {
        return new ArrayList<>(items);
    }
}
