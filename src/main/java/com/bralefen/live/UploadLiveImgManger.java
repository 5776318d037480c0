/*
 * Gets an image ready for upload. A small, unrotated file is passed back unchanged, and any other
 * file is compressed natively into a new timestamped file at a quality chosen by file size.
 * Results arrive through UploadCallBack as the original path plus the path to use. The callback
 * and path live in fields, so a second compressImage call before the first finishes redirects the
 * first result.
 */
package com.bralefen.live;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import java.io.File;

import net.bither.util.NativeBitmapUtil;

public class UploadLiveImgManger {
    private long startTime;
    private String currentPath = "";
    //压缩回调
    private UploadCallBack callback = null;

    private NativeBitmapUtil.BitmapCompressListener compressListener = new NativeBitmapUtil.BitmapCompressListener() {
        @Override
        public void onCompressFailed(String msg) {
            if (callback != null) {
                callback.onImageReady(currentPath, currentPath);
            }
        }

        @Override
        public void onCompressSuccess(Bitmap bitmap, String path) {
            if (callback != null) {
                callback.onImageReady(currentPath, path);
            }
            LivingLog.logInfo("jdoe", "压缩前图片大后=" + getFileSizeMb(path) + " || 压缩时间=" + (System.currentTimeMillis() - startTime));
        }
    };

    /**
     * Returns the byte count divided by 1024 twice, e.g. 1572864 bytes gives 1.5, and returns 0
     * for an empty path or a missing file.
     */
    public static float getFileSizeMb(String fileAbsolutePath) {
        if (TextUtils.isEmpty(fileAbsolutePath)) {
            return 0f;
        } else {
            File file = new File(fileAbsolutePath);
            if (file != null && file.exists()) {
                return (float) file.length() / 1024 / 1024;
            }
            return 0f;
        }
    }

    public void compressImage(String path, UploadCallBack callback) {
        this.callback = callback;
        this.currentPath = path;
        // Files with EXIF rotation 0 and at most 300 KB (307200 bytes) skip compression, and the
        // callback gets the same path twice.
        if (BitmapUtilsLite.readExifRotationFromPath(path) == 0 && new File(path).length() <= 300 * 1024) {
            if (this.callback != null) {
                this.callback.onImageReady(this.currentPath, path);
            }
            return;
        }

        // Larger files get lower quality: under 1 MB 80, under 2 MB 75, under 3 MB 60, under 5 MB
        // 50, otherwise 30; a 2.5 MB file gets 60.
        int compressOption = 80;
        long fileSize = new File(path).length();
        if (fileSize < 1024 * 1024) {
            compressOption = 80;
        } else if (fileSize >= 1024 * 1024 && fileSize < 2 * 1024 * 1024) {
            compressOption = 75;
        } else if (fileSize >= 2 * 1024 * 1024 && fileSize < 3 * 1024 * 1024) {
            compressOption = 60;
        } else if (fileSize >= 3 * 1024 * 1024 && fileSize < 5 * 1024 * 1024) {
            compressOption = 50;
        } else {
            compressOption = 30;
        }

        // The start time is kept so the success log can report how long compression took.
        startTime = System.currentTimeMillis();
        NativeBitmapUtil.compressBitmap(path, compressOption, FileUtilsLite.createTimestampPhotoPath(BaseApplication.getContext()), compressListener);
        LivingLog.logInfo("jdoe", "压缩前图片大小=" + getFileSizeMb(path) + " || compressOption=" + compressOption);
    }

    public interface UploadCallBack {
        void onImageReady(String originalPath, String compressPath);
    }


}
