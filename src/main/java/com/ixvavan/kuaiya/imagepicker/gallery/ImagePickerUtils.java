package com.ixvavan.kuaiya.imagepicker.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from MediaStore off the main thread and hands them to the picker's
 * handler: what 100 brings all photo paths (newest first), what 101 the folder list (the
 * all-photos group first, then each bucket), what 102 one folder's paths with the group index in
 * arg1. With needCamera the path lists start with an empty entry standing for the camera tile, so
 * that a grid position is also the index of its path.
 */
public class ImagePickerUtils {

    public static final int MSG_ALL_PHOTOS = 100;
    public static final int MSG_FOLDERS = 101;
    public static final int MSG_FOLDER_PHOTOS = 102;

    private static final String TAG = "ImagePickerUtils";

    private ImagePickerUtils() {
    }

    public static void loadAllPhotos(final Handler handler, final boolean needCamera) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                send(handler, MSG_ALL_PHOTOS, 0, queryPhotos(null, needCamera));
            }
        });
    }

    public static void loadFolderPhotos(final String folderId, final int groupIndex, final Handler handler,
                                        final boolean needCamera) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                send(handler, MSG_FOLDER_PHOTOS, groupIndex, queryPhotos(folderId, needCamera));
            }
        });
    }

    public static void loadFolders(final Handler handler) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                send(handler, MSG_FOLDERS, 0, queryFolders());
            }
        });
    }

    private static void send(Handler handler, int what, int arg1, Object data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    private static Cursor query(String folderId) {
        ContentResolver resolver = AppEnvLite.getContext().getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = MediaStore.Images.Media.SIZE + ">0";
        String[] args = null;
        if (folderId != null) {
            selection += " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
            args = new String[]{folderId};
        }
        try {
            return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            LivingLog.e(TAG, "photos not readable", e);
            return null;
        }
    }

    /** The paths of the existing photos of one bucket (folderId null: of all buckets). */
    static List<String> queryPhotos(String folderId, boolean needCamera) {
        List<String> paths = new ArrayList<>();
        if (needCamera) {
            paths.add("");
        }
        Cursor cursor = query(folderId);
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    static List<FolderBean> queryFolders() {
        List<FolderBean> folders = new ArrayList<>();
        Cursor cursor = query(null);
        if (cursor == null) {
            return folders;
        }
        // bucket id -> {name, cover, count}; photos come newest first, so the first one seen is
        // the cover
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        int allCount = 0;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue;
                }
                String id = cursor.getString(1);
                if (allCover == null) {
                    allCover = path;
                }
                allCount++;
                Object[] bucket = buckets.get(id);
                if (bucket == null) {
                    buckets.put(id, new Object[]{cursor.getString(2), path, 1});
                } else {
                    bucket[2] = (Integer) bucket[2] + 1;
                }
            }
        } finally {
            cursor.close();
        }
        if (allCount == 0) {
            return folders;
        }
        folders.add(new FolderBean(null, StringUtils.getString(R.string.a65), allCover, allCount));
        for (Map.Entry<String, Object[]> e : buckets.entrySet()) {
            Object[] b = e.getValue();
            folders.add(new FolderBean(e.getKey(), (String) b[0], (String) b[1], (Integer) b[2]));
        }
        return folders;
    }
}
