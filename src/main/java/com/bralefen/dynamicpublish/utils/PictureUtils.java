/*
 * Compression runs on a worker thread through JobWorker.submit_IO, and the result goes back
 * through ThreadUtils.post. A successful compression is recorded on the PhotoItem as copyPath,
 * which later reads of the same picture and the upload both use. uploadPictures moves through the
 * list by recursion: each upload callback, success or failure, calls step, which reports progress
 * and starts the next index. Uploads therefore never overlap and the results array fills in order.
 * A picture without a copyPath is skipped but still counted in the progress.
 */
package com.bralefen.dynamicpublish.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.JobWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The pictures of a post on their way to the server: each is scaled down (longest side at most
 * MAX_SIDE) into a JPEG copy, then the copies are uploaded one after the other. A listener that
 * also uploads (a PictureUploadListener) is handed the compressed pictures to upload; the uploaded
 * addresses come back to a PictureCompressListener in the pictures' order, empty for one that
 * failed.
 */
public class PictureUtils {

    public static final int MAX_SIDE = 1280;
    public static final int QUALITY = 80;

    /** Where the local copy of a picture is kept (one path per picture). */
    public static String getCopyPath(Uri uri) {
        // A null uri gets a name from the clock, so every such call gives a new file. Otherwise
        // the name is the hash of the uri's string, so the same uri always maps to the same file.
        String name = uri == null ? String.valueOf(System.nanoTime()) : Integer.toHexString(uri.toString().hashCode());
        return new File(workDir(), "copy_" + name + ".jpg").getAbsolutePath();
    }

    /** The app's own cache folder for the pictures of posts. */
    static File workDir() {
        File dir = new File(AppEnvLite.getContext().getCacheDir(), "publish");
        // Called on every use; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * Doubles the sample size until the longest side fits MAX_SIDE. For example, a 4000x3000
     * picture gives 4000/1 = 4000, 4000/2 = 2000 and 4000/4 = 1000, which is at most 1280, so the
     * size is 4. The result is always a power of two, and sides of 1280 or less give 1. Because
     * the divisor doubles, the decoded side can end well under MAX_SIDE (1000 here, not 1280).
     */
    static int sampleSize(int width, int height) {
        int size = 1;
        while (Math.max(width, height) / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }

    /**
     * Reads the copy of an earlier pass when that file still exists, so a picture compressed
     * before is read from its copy. Otherwise it reads the original through the content resolver.
     */
    private static InputStream open(PhotoItem photo) throws Exception {
        if (!TextUtils.isEmpty(photo.copyPath) && new File(photo.copyPath).exists()) {
            return new java.io.FileInputStream(photo.copyPath);
        }
        return AppEnvLite.getContext().getContentResolver().openInputStream(photo.imageUri);
    }

    /**
     * Works in two passes. The first decodes only the bounds to learn the size. The second opens a
     * fresh stream, since the first stream has been consumed, and decodes at the chosen sample
     * size. A bitmap that can't be decoded, or any exception, gives an empty string, which the
     * callers take as failure. The index and the time in the file name keep the copies of one run
     * apart.
     */
    static String compress(PhotoItem photo, int index) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(photo)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            Bitmap bitmap;
            try (InputStream in = open(photo)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return "";
            }
            File out = new File(workDir(), "compress_" + index + "_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            } finally {
                // The recycle is in finally so the bitmap's memory is freed even when writing the
                // JPEG throws.
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    public static void compressPictures(final List<PhotoItem> photos, final PictureCompressListener listener) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                // The list is read on the worker thread, so the caller must not change it while
                // the job runs.
                final String[] paths = new String[photos.size()];
                for (int i = 0; i < photos.size(); i++) {
                    paths[i] = compress(photos.get(i), i);
                    // Only a successful path overwrites copyPath, so a picture that failed keeps
                    // any copy it had before.
                    if (!paths[i].isEmpty()) {
                        photos.get(i).copyPath = paths[i];
                    }
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // A listener that also uploads gets the list instead of the paths, so it
                        // can upload the copies now set in copyPath. A listener that is both kinds
                        // hears only onPicturesUploadStart here.
                        if (listener instanceof PictureUploadListener) {
                            ((PictureUploadListener) listener).onPicturesUploadStart(photos);
                        } else if (listener != null) {
                            listener.onPicturesCompressed(paths);
                        }
                    }
                });
            }
        });
    }

    /** Compresses the pictures on a worker thread; the listener hears them, each with its copy, on the main thread. */
    public static void compress(final List<PhotoItem> photos, final PictureCompressListener listener) {
        // Runs the same per-picture loop as compressPictures, but hands back the PhotoItem list,
        // each with its copyPath, instead of a path array.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    String path = compress(photos.get(i), i);
                    if (!path.isEmpty()) {
                        photos.get(i).copyPath = path;
                    }
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompressed(photos);
                    }
                });
            }
        });
    }

    public static void uploadPictures(final List<PhotoItem> photos, final PictureUploadListener listener) {
        final String[] urls = new String[photos.size()];
        // One UploadS3Manager serves the whole batch, and urls has one slot per picture, filled by
        // index.
        uploadNext(new UploadS3Manager(), photos, 0, urls, listener);
    }

    private static void uploadNext(final UploadS3Manager uploader, final List<PhotoItem> photos, final int index,
                                   final String[] urls, final PictureUploadListener listener) {
        // Past the last index, the urls go back, in picture order, only to a listener that is also
        // a PictureCompressListener.
        if (index >= photos.size()) {
            if (listener instanceof PictureCompressListener) {
                ((PictureCompressListener) listener).onPicturesCompressed(urls);
            }
            return;
        }
        // The slot starts empty, so a skipped or failed picture leaves an empty string at its
        // index.
        urls[index] = "";
        String path = photos.get(index).copyPath;
        if (TextUtils.isEmpty(path)) {
            step(uploader, photos, index, urls, listener);
            return;
        }
        uploader.uploadImage(new File(path), new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                List<String> served = task.getUrls();
                // Only the first url the server returns is kept for the picture.
                urls[index] = served.isEmpty() ? "" : served.get(0);
                step(uploader, photos, index, urls, listener);
            }

            @Override
            public void onFailed(int errno, int code, String msg, String p) {
                // A failed upload leaves its slot empty and the batch goes on; it never stops
                // early.
                step(uploader, photos, index, urls, listener);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }

    /**
     * Progress counts the pictures handled, starting at 1. With 3 pictures, finishing index 0
     * reports 1 of 3 and finishing the last reports 3 of 3.
     */
    private static void step(UploadS3Manager uploader, List<PhotoItem> photos, int index, String[] urls, PictureUploadListener listener) {
        if (listener != null) {
            listener.onPictureUploadProgress(index + 1, photos.size());
        }
        uploadNext(uploader, photos, index + 1, urls, listener);
    }
}
