package com.bralefen.detail.refactor.livefeature.share;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bralefen.env.AppEnvLite;

import java.util.Locale;

/**
 * Notices when the user takes a screenshot in a live room: while listening, a new image whose
 * name or path says "screenshot" and that was added within the last few seconds is reported once
 * to the listener (the room then offers to share).
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onScreenShot();
    }

    /** An image added longer ago than this is an old one that just changed, not a new screenshot. */
    static final long MAX_AGE_SECONDS = 10;

    private static final ScreenShotListenManager instance = new ScreenShotListenManager();

    public static ScreenShotListenManager getInstance() {
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener listener;
    private ContentObserver observer;
    private String lastReported;

    private ScreenShotListenManager() {
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                check(uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        };
        try {
            AppEnvLite.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            observer = null;
        }
    }

    public void stopListen() {
        if (observer != null) {
            AppEnvLite.getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void release() {
        stopListen();
        listener = null;
        lastReported = null;
    }

    private void check(Uri uri) {
        ContentResolver resolver = AppEnvLite.getContext().getContentResolver();
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID};
        try (Cursor cursor = resolver.query(uri, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String name = cursor.getString(0);
            long added = cursor.getLong(1);
            String id = cursor.getString(2);
            onImageAdded(name, added, id, System.currentTimeMillis() / 1000);
        } catch (RuntimeException e) {
            // no access to the images: no screenshot can be noticed
        }
    }

    /** Reports a fresh screenshot once; added and now are in seconds. */
    void onImageAdded(String name, long added, String id, long now) {
        if (name == null || !name.toLowerCase(Locale.US).contains("screenshot")) {
            return;
        }
        if (now - added > MAX_AGE_SECONDS || (id != null && id.equals(lastReported))) {
            return;
        }
        lastReported = id;
        if (listener != null) {
            listener.onScreenShot();
        }
    }
}
