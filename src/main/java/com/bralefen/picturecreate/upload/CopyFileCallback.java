/*
 * Receives the local copy of one photo's file, uploads it through UploadS3Manager, and records the
 * first returned URL in the batch's shared map. uploadPhotos creates one instance per photo, and
 * every instance of a batch shares the map, the completion counter and the failure flag. The
 * instance whose upload brings the counter up to the photo count calls submitPhotos. A failed
 * upload reports the error each time, but notifies the listener with empty strings only for the
 * first failure in the batch.
 */
package com.bralefen.picturecreate.upload;

import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.network.service.warning.WarningReportService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import android.text.TextUtils;

public final class CopyFileCallback implements PhotoItem.getCopyFileListener {
    public final UploadS3Manager uploadManager;
    public final LinkedHashMap urlMap;
    public final PhotoItem photoItem;
    public final AtomicInteger counter;
    public final List photoList;
    public final String content;
    public final String location;
    public final WeakReference reference;
    public final PictureUploadManager.UploadFlag flag;

    public CopyFileCallback(UploadS3Manager manager, LinkedHashMap urlMap, PhotoItem item, AtomicInteger i, List photoList, String content, String location,
                     WeakReference reference, PictureUploadManager.UploadFlag flag) {
        this.uploadManager = manager;
        this.urlMap = urlMap;
        this.photoItem = item;
        this.counter = i;
        this.photoList = photoList;
        this.content = content;
        this.location = location;
        this.reference = reference;
        this.flag = flag;
    }

    @Override
    public final void onGetFile(String copyFile) {

        // Each call starts its own upload, and the outcome arrives through the listener below
        // rather than as a return value.
        this.uploadManager.uploadImage(new File(copyFile), new UploadS3Manager.UploadS3Listener() {

            @Override
            public void onProgress(long l, long l1) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                if (uploadS3Task != null) {
                    // Only the first URL of the task is used. If the task or URL list is null, or
                    // the first URL is empty, the map keeps its empty entry and the counter does
                    // not move.
                    if (uploadS3Task.getUrls() != null && !TextUtils.isEmpty((CharSequence) uploadS3Task.getUrls().get(0))) {
                        try {
                            String url = uploadS3Task.getUrls().get(0);
                            urlMap.put(photoItem, url);
                            // incrementAndGet gives each successful upload a distinct count. For
                            // example, three photos finishing in any order yield 1, 2, 3, and only
                            // the callback that gets 3 submits.
                            int r = counter.incrementAndGet();
                            // Submit once every photo of the batch has an uploaded URL.
                            if (r == photoList.size()) {
                                PictureUploadManager.submitPhotos(urlMap, content, location, reference);
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int status, int code, String msgCode, String field) {
                PictureUploadManager.OnGetRelatedID onGetRelatedID = (PictureUploadManager.OnGetRelatedID) reference.get();
                if (onGetRelatedID != null) {
                    if (!flag.failed) {
                        onGetRelatedID.onResult("", "");
                    }
                }
                // The flag is set after the check, so later failures in the same batch skip the
                // listener but are still reported.
                flag.failed = true;
                WarningReportService.reportUploadError(field, code, msgCode);
            }
        });
    }

}
