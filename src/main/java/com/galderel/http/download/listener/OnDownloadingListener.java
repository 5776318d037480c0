package com.galderel.http.download.listener;

import com.galderel.http.download.FileDownloadTask;

import java.io.File;

/** End of a file download. */
public interface OnDownloadingListener {
    void onDownloadSuccess(FileDownloadTask task, File downloadFile);

    /** error: 2 for an HTTP failure, 3 when the disk is full, 0 otherwise. */
    void onDownloadFailed(FileDownloadTask task, int error, String msg);
}
