package com.bralefen.picturecreate.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.env.AppEnvLite;
import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.utils.JobWorker;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photos and videos from the media store, grouped into their folders (buckets),
 * for the photo picker. The bucket's display name serves as its id, so the camera folder is found
 * by name. Folders come newest first, and so do the items in each.
 */
public class PhotoBucketManager {

    /** The picker's videos-only show type (PhotoPickActivity's INTENT_SHOW_VIDEO). */
    private static final String SHOW_VIDEO = "INTENT_SHOW_VIDEO";

    public interface CompleteListener {
        void onComplete(@NonNull List<PhotoBucket> buckets);
    }

    /** Hears the photos read from file paths (loadPhotos), or that none could be read. */
    public interface GetPhotoListCallBack {
        void onPhotosLoaded(List<PhotoItem> list);

        void onLoadFailed();
    }

    private static final PhotoBucketManager instance = new PhotoBucketManager();

    public static PhotoBucketManager getInstance() {
        return instance;
    }

    private PhotoBucketManager() {
    }

    /** Reads on a worker thread; the listener hears on the main thread. */
    public void loadBuckets(final String showType, final CompleteListener listener) {
        JobWorker.submit(new JobWorker.Task<List<PhotoBucket>>() {
            @Override
            public List<PhotoBucket> doInBackground() {
                return queryBuckets(showType);
            }

            @Override
            public void onComplete(List<PhotoBucket> result) {
                if (listener != null) {
                    listener.onComplete(result != null ? result : new ArrayList<PhotoBucket>());
                }
            }
        });
    }

    /** The photo the media store holds at uri (a camera shot saved there), or null when it holds none. */
    public static PhotoItem getPhotoItem(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new PhotoItem(cursor.getString(0), cursor.getString(1), uri, cursor.getString(2), cursor.getLong(3));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Photos from local files (the camera's shots), read on a worker thread: the paths that name a
     * file become photos, their copy being the file itself; the callback hears on the main thread,
     * onLoadFailed when no path names a file.
     */
    public static void loadPhotos(Context context, final List<String> paths, final GetPhotoListCallBack callback) {
        JobWorker.submit(new JobWorker.Task<List<PhotoItem>>() {
            @Override
            public List<PhotoItem> doInBackground() {
                List<PhotoItem> photos = new ArrayList<>();
                for (String path : paths == null ? new ArrayList<String>() : paths) {
                    File file = new File(path);
                    if (file.isFile()) {
                        PhotoItem item = new PhotoItem(path, file.getName(), Uri.fromFile(file), file.getParent(), file.lastModified());
                        item.copyPath = path;
                        photos.add(item);
                    }
                }
                return photos;
            }

            @Override
            public void onComplete(List<PhotoItem> result) {
                if (result == null || result.isEmpty()) {
                    callback.onLoadFailed();
                } else {
                    callback.onPhotosLoaded(result);
                }
            }
        });
    }

    private List<PhotoBucket> queryBuckets(String showType) {
        LinkedHashMap<String, PhotoBucket> buckets = new LinkedHashMap<>();
        ContentResolver resolver = AppEnvLite.getContext().getContentResolver();
        if (!TextUtils.equals(showType, SHOW_VIDEO)) {
            queryMedia(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, buckets);
        }
        // videos are listed for the picture picker too: the picker shows them while no photo is picked
        queryMedia(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, buckets);
        ArrayList<PhotoBucket> result = new ArrayList<>();
        for (PhotoBucket bucket : buckets.values()) {
            bucket.sortByDateModified();
            result.add(new PhotoBucket(bucket.name, bucket.bucketId, bucket.photoItems, newest(bucket)));
        }
        java.util.Collections.sort(result, (a, b) -> Long.compare(b.dateModified, a.dateModified));
        return result;
    }

    private static long newest(PhotoBucket bucket) {
        return bucket.photoItems.isEmpty() ? 0 : bucket.photoItems.get(0).dateModified;
    }

    private static void readBounds(ContentResolver resolver, PhotoItem item) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(item.imageUri)) {
            BitmapFactory.decodeStream(in, null, bounds);
            item.width = Math.max(bounds.outWidth, 0);
            item.height = Math.max(bounds.outHeight, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryMedia(ContentResolver resolver, Uri uri, boolean video, LinkedHashMap<String, PhotoBucket> buckets) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String fileName = cursor.getString(1);
                String bucketName = cursor.getString(2);
                long dateModified = cursor.getLong(3);
                if (TextUtils.isEmpty(bucketName)) {
                    continue;
                }
                Uri itemUri = ContentUris.withAppendedId(uri, id);
                PhotoItem item = video
                        ? new PhotoItem(String.valueOf(id), bucketName, fileName, itemUri, cursor.getLong(4), dateModified)
                        : new PhotoItem(String.valueOf(id), fileName, itemUri, bucketName, dateModified);
                if (!video) {
                    // the photo's size goes with its post; where the media store holds none, the image's own
                    item.width = cursor.getInt(4);
                    item.height = cursor.getInt(5);
                    if (item.width <= 0 || item.height <= 0) {
                        readBounds(resolver, item);
                    }
                }
                PhotoBucket bucket = buckets.get(bucketName);
                if (bucket == null) {
                    bucket = new PhotoBucket(bucketName, bucketName, new ArrayList<PhotoItem>(), dateModified);
                    buckets.put(bucketName, bucket);
                }
                bucket.photoItems.add(item);
            }
        } catch (Exception e) {
            // no permission to read the media store: the picker shows no photos
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
