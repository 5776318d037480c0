/*
 * Reads text files, names the app's folders, downloads images into a cache folder, copies files
 * into the shared media album through MediaStore, and zips files; one private copy loop backs
 * reading, downloading, album writes and zipping. downloadImage runs the network fetch on
 * JobWorker's IO pool and hands the result to the main thread through a single shared main-looper
 * Handler. savePicture chains downloadImage into insertIntoAlbum and then shows a toast.
 */
package com.bralefen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bralefen.env.AppEnvLite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** File helpers: reading text files, app folders, image downloads, the album and zips. */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /** Error code of downloadImage when the url gives no image. */
    public static final int ERROR_DOWNLOAD = -1;

    public interface ImageDownloadListener {
        void onSuccess(String path);

        void onFailed(int errorCode);
    }

    /**
     * Every downloadImage callback is posted through this handler, so listeners always run on the
     * main thread, except for the empty-url failure below.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    // ---- reading ----
    /** The whole file as UTF-8 text; null if it cannot be read. */
    public static String readFile(String path) {
        // A null path returns null before touching the disk and logs nothing.
        if (path == null) {
            return null;
        }
        // The whole file is loaded into memory and decoded as UTF-8. Any IOException, including a
        // missing file, is logged and turned into null.
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LivingLog.logWarning(TAG, "readFile " + path + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * readFileToString and readFileContent both return exactly what readFile returns.
     */
    public static String readFileToString(String path) {
        return readFile(path);
    }

    public static String readFileContent(String path) {
        return readFile(path);
    }

    /**
     * Buffers the entire stream in memory, so its size is bounded only by the heap.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. It closes neither stream; each caller owns
     * both streams and closes them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // With a non-empty buffer, read blocks until it gets at least one byte or returns -1 at
        // end of stream, so "> 0" stops only at the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // ---- folders ----
    /** The app's files folder, ending in a separator. */
    public static String getFilesDirPath() {
        // The trailing separator lets callers append a file name directly, e.g. getFilesDirPath()
        // + "a.txt".
        return AppEnvLite.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getRootDirPath() {
        return getFilesDirPath();
    }

    private static File imageCacheDir() {
        // This lives under the cache dir, which Android may clear, and then downloadImage simply
        // fetches again.
        return new File(AppEnvLite.getContext().getCacheDir(), "images");
    }

    /** Creates the folders the share and download screens write into. */
    public static void initDirs() {
        // mkdirs returns false when the folder already exists and the result is ignored, so
        // repeated calls are harmless.
        new File(getFilesDirPath()).mkdirs();
        imageCacheDir().mkdirs();
    }

    // ---- downloads and the album ----
    /**
     * Fetches the image at url into the cache folder on a worker thread and reports the local
     * path (or ERROR_DOWNLOAD) on the main thread. An image fetched before is not fetched again.
     */
    public static void downloadImage(String url, ImageDownloadListener listener) {
        // This failure is reported at once on the calling thread; every other result arrives later
        // on the main thread.
        if (url == null || url.isEmpty()) {
            if (listener != null) {
                listener.onFailed(ERROR_DOWNLOAD);
            }
            return;
        }
        // The file name is the MD5 of the url, so the same url always maps to the same cache file.
        // That is what lets a second call skip the network.
        final File target = new File(imageCacheDir(), MD5Util.md5(url));
        JobWorker.submit_IO(() -> {
            // The check short-circuits: an existing file is used as is. download only renames a
            // finished .tmp into place, so an existing target is a complete one.
            String path = target.exists() || download(url, target) ? target.getAbsolutePath() : null;
            // The post happens even with a null listener; the null check runs on the main thread.
            sMainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (path != null) {
                    listener.onSuccess(path);
                } else {
                    listener.onFailed(ERROR_DOWNLOAD);
                }
            });
        });
    }

    /**
     * Returns true only for an HTTP 200 response whose body was fully copied and renamed into
     * place. Any other status returns false without a log.
     */
    static boolean download(String url, File target) {
        HttpURLConnection conn = null;
        File tmp = new File(target.getPath() + ".tmp");
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout surfaces as an IOException and is handled by the catch below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out);
            }
            // The target appears only through this rename, never half-written.
            return tmp.renameTo(target);
        } catch (IOException e) {
            LivingLog.logWarning(TAG, "download " + url + ": " + e.getMessage());
            // Removes the partly written .tmp so the next attempt starts clean.
            tmp.delete();
            return false;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Downloads the picture and adds it to the phone's album; a toast tells the result. */
    public static void savePicture(Context context, String picUrl) {
        // The application context is used because the listener outlives this call and must not
        // hold on to an Activity.
        final Context appContext = context.getApplicationContext();
        downloadImage(picUrl, new ImageDownloadListener() {
            @Override
            public void onSuccess(String path) {
                // The album entry is named by System.currentTimeMillis() plus ".jpg" under
                // Pictures, whatever the cached file is called.
                boolean saved = insertIntoAlbum(appContext, new File(path), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/jpeg", Environment.DIRECTORY_PICTURES, System.currentTimeMillis() + ".jpg");
                ToastUtils.showToast(appContext, StringUtilsLite.getString(saved
                        ? com.ixvavan.kuaiya.R.string.utils_picture_saved : com.ixvavan.kuaiya.R.string.utils_picture_save_failed));
            }

            @Override
            public void onFailed(int errorCode) {
                // The error code is not used; any download failure shows the same failure toast.
                ToastUtils.showToast(appContext, StringUtilsLite.getString(com.ixvavan.kuaiya.R.string.utils_picture_save_failed));
            }
        });
    }

    /** Copies the video file into the phone's movie album. */
    public static boolean saveVideoToAlbum(String path) {
        File file = new File(path);
        // The album entry keeps the source file's name, goes under Movies, and is labelled
        // video/mp4.
        return insertIntoAlbum(AppEnvLite.getContext(), file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "video/mp4", Environment.DIRECTORY_MOVIES, file.getName());
    }

    /**
     * Inserts the MediaStore row first to get a Uri, then streams the file into it. Every failure
     * after the insert deletes the row, so no empty album entry is left. RELATIVE_PATH needs
     * Android 10 or later.
     */
    private static boolean insertIntoAlbum(Context context, File file, Uri collection, String mime, String dir, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // try-with-resources skips null resources when closing, so a null stream reaches this
            // check safely.
            if (out == null) {
                context.getContentResolver().delete(uri, null, null);
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            LivingLog.logWarning(TAG, "insertIntoAlbum " + file + ": " + e.getMessage());
            context.getContentResolver().delete(uri, null, null);
            return false;
        }
    }

    /** Tells the media scanner about a new file so galleries show it. */
    public static void scanFile(String path) {
        // A null MIME type lets the scanner infer it, and a null callback means no completion is
        // reported.
        MediaScannerConnection.scanFile(AppEnvLite.getContext(), new String[]{path}, null, null);
    }

    // ---- zip ----
    /** Packs the files (flat, by name) into zip. */
    public static void zipFiles(File zip, File[] files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : files) {
                // Entries use the bare file name, so two files with the same name from different
                // folders give a duplicate entry. putNextEntry then throws ZipException.
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }
}
