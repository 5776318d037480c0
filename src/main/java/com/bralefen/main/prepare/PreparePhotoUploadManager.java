/*
 * Compresses a photo if needed, then uploads the compressed file to S3 and records the resulting
 * URL on a PreparePhotoBean. upload marks the bean as uploading, compresses when no compressed
 * path exists yet, and then calls uploadToS3. Each asynchronous result first checks that the bean
 * still holds the path it started with. A result for a photo that setSourcePath has since replaced
 * is dropped without a callback, but upload failures are reported to WarningReportService either
 * way.
 */
package com.bralefen.main.prepare;

import android.text.TextUtils;

import com.bralefen.live.UploadLiveImgManger;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.uploadS3.UploadS3Manager;

import java.io.File;

public class PreparePhotoUploadManager {

    private static PreparePhotoUploadManager instance;

    private PreparePhotoUploadManager() {
    }

    /**
     * Creates the single instance on first call; the second null check inside the lock stops two
     * callers from each creating one.
     */
    public static PreparePhotoUploadManager getInstance() {
        if (instance == null) {
            synchronized (PreparePhotoUploadManager.class) {
                if (instance == null) {
                    instance = new PreparePhotoUploadManager();
                }
            }
        }
        return instance;
    }

    private void uploadToS3(final PreparePhotoBean bean, final UploadStateCallBack callback) {
        // Captures the path being uploaded, so results can be matched against the bean's current
        // compressed path.
        final String preCompressPath = bean.getCompressPath();
        new UploadS3Manager().uploadFile(new File(preCompressPath), new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onFailed(int statusCode, int errorCode, String error, String source) {
                // The bean and callback are updated only if the bean still has this compressed
                // path; the failure is reported in every case.
                if (TextUtils.equals(bean.getCompressPath(), preCompressPath)) {
                    bean.setIsUploading(false);
                    if (callback != null) {
                        callback.onUploadFailed();
                    }
                }
                WarningReportService warningReportService = WarningReportService.INSTANCE;
                warningReportService.reportUploadFailed(source, errorCode, error);
            }

            @Override
            public void onProgress(long completedSize, long totalSize) {

            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                // A success with no task, no URL list or an empty first URL is handled as a
                // failure with codes -1.
                if (task == null || task.getUrls() == null || TextUtils.isEmpty((CharSequence) task.getUrls().get(0))) {
                    onFailed(-1, -1, "", "hj-img");
                    return;
                }
                if (TextUtils.equals(bean.getCompressPath(), preCompressPath)) {
                    bean.setHttpUrl(task.getUrls().get(0));
                    bean.setIsUploading(false);
                    if (callback != null) {
                        callback.onUploadSuccess();
                    }
                }
            }
        });
    }

    /**
     * The uploading flag is set before compression starts, so isUploading is true for the whole
     * compress-and-upload run.
     */
    public void upload(final PreparePhotoBean bean, final UploadStateCallBack callback) {
        bean.setIsUploading(true);
        if (TextUtils.isEmpty(bean.getCompressPath())) {
            final UploadLiveImgManger manger = new UploadLiveImgManger();
            manger.compressImage(bean.getSourcePath(), new UploadLiveImgManger.UploadCallBack() {
                @Override
                public void onImageReady(String srcPath, String compressPath) {
                    // If the source changed while compressing, the result is ignored and nothing
                    // is uploaded or reported to the callback.
                    if (TextUtils.equals(bean.getSourcePath(), srcPath)) {
                        bean.setCompressPath(compressPath);
                        uploadToS3(bean, callback);
                    }
                }
            });
        } else {
            uploadToS3(bean, callback);
        }
    }

    /**
     * Called at most once per upload, and only when the result still belongs to the bean's current
     * photo.
     */
    public interface UploadStateCallBack {
        void onUploadSuccess();

        void onUploadFailed();
    }
}
