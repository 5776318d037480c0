package com.galderel.http.download.listener;

import com.galderel.http.download.FileDownloadTask;

/** Bytes of a file download received so far, of the total. */
public interface OnDownloadProgressListener {
    void onProgressUpdate(FileDownloadTask task, long current, long total);
}
