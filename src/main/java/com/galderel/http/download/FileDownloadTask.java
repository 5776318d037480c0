/*
 * Runs one file download as a Runnable. run() builds a PreDownloadFileRequest from the
 * FileDownloadInfo, forwards byte progress to the progress listener and success or failure to the
 * downloading listener, then detaches its ProgressAware from the DownloadManager. updateProgress
 * writes to the bound ProgressAware only while it is alive and the manager still maps it to this
 * task's id. Tasks compare so that a higher priority sorts first.
 */
package com.galderel.http.download;

import android.os.Build;
import android.system.ErrnoException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galderel.http.download.listener.OnDownloadProgressListener;
import com.galderel.http.download.listener.OnDownloadingListener;
import com.galderel.http.upload.progressaware.ProgressAware;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ppio.IPPIODownloadStateListener;
import com.bralefen.ppio.PreDownloadFileRequest;

import java.io.File;

public class FileDownloadTask implements Runnable, Comparable<FileDownloadTask> {
    private long currSize;
    private long totalSize;

    /**
     * Default priority; compareTo places larger values first.
     */
    private int priority = 100;
    private boolean syncLoading = false;

    private volatile FileDownloadInfo downloadInfo;

    private OnDownloadingListener downloadingListener;

    private OnDownloadProgressListener progressListener;
    private DownloadManager downloadManager;
    /**
     * Volatile and copied into a local before use, so every check and call in updateProgress and
     * run works on the same reference.
     */
    private volatile ProgressAware progressAware;

    public FileDownloadTask(FileDownloadInfo fileDownloadInfo, DownloadManager downloadManager,
                            ProgressAware progressAware) {
        downloadInfo = fileDownloadInfo;
        downloadingListener = fileDownloadInfo.getDownloadingListener();
        progressListener = fileDownloadInfo.getProgressListener();
        this.downloadManager = downloadManager;
        this.progressAware = progressAware;
    }

    private boolean isAwareCollected(ProgressAware progressAware) {
        if (progressAware.isCollected()) {
            return true;
        }
        return false;

    }


    /**
     * 判断该ProgressAware当前绑定的下载id是否已不是本任务的id
     */
    private boolean isIdChanged(ProgressAware progressAware) {
        String s = downloadManager.getDownloadId(progressAware);
        return !downloadInfo.getId().equals(s);
    }


    /**
     * Reversed comparison: with this.priority 200 and o.priority 100 it returns -100, so the
     * higher-priority task sorts first.
     */
    @Override
    public int compareTo(@NonNull FileDownloadTask o) {
        return o.priority - this.priority;
    }


    public FileDownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSyncLoading() {
        return syncLoading;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * A ProgressAware can be collected or rebound to another download in the meantime; both checks
     * keep a stale task from overwriting its progress.
     */
    public void updateProgress(int progress) {
        ProgressAware progressAware = this.progressAware;
        if (progressAware != null && !isAwareCollected(progressAware) && !isIdChanged(progressAware)) {
            progressAware.setProgress(progress);
        }
    }

    @Override
    public void run() {
        try {
            FileRequestListener<?> listener = new FileRequestListener<File>() {
                @Override
                public void onResponse(File response) {

                }

                // Success is reported only from this async callback, and it passes the configured
                // output file rather than the response file.
                @Override
                public void onAsyncResponse(File response) {
                    if (downloadingListener != null) {
                        downloadingListener.onDownloadSuccess(FileDownloadTask.this, downloadInfo.getOutFile());
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                    if (downloadingListener != null) {
                        // Failures delivered by the request use code 2. A null error gives an
                        // empty message and skips the warning report.
                        downloadingListener.onDownloadFailed(FileDownloadTask.this, 2, error != null ? error.toString() : "");
                    }
                    if (error != null) {
                        WarningReportService.INSTANCE.reportDownloadFailure(downloadInfo.getUrl(), error.getErrorCode(), error.getMessage());
                    }

                }
            };
            PreDownloadFileRequest request = new PreDownloadFileRequest();
            request.setUrl(downloadInfo.getUrl());
            request.setSavePath(downloadInfo.getOutFile().getAbsolutePath());
            request.setFileRequestListener((FileRequestListener) listener);
            // Progress passes through as raw completed and total byte counts; the update flag is
            // not used.
            request.setDownloadStateListener(new IPPIODownloadStateListener() {
                @Override
                public void onProgress(long completedSize, long totalSize, boolean update) {
                    if (progressListener != null) {
                        progressListener.onProgressUpdate(FileDownloadTask.this, completedSize, totalSize);
                    }
                }

                @Override
                public void onTaskStart(HttpTask httpTask) {

                }
            });
            request.execute();
        } catch (Exception e) {
            // The wrapped cause, not the exception itself, is what gets inspected for the
            // device-level error.
            Throwable cause = e.getCause();
            Log.e("FileDownloadTask", "run exception=" + cause, e);
            Log.e("FileDownloadTask", "run cause=", cause);
            if (downloadingListener != null) {
                int errorCode = 0;
                // Guarded so that any problem during the check leaves errorCode at 0 instead of
                // skipping the failure callback.
                try {
                    // errno 28 (ENOSPC): no space left on device
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && cause != null && cause instanceof ErrnoException
                            && ((ErrnoException) cause).errno == 28){
                        // Code 3 marks a full disk: a cause with errno 28 on API 21 or later gives
                        // 3, while any other exception keeps 0.
                        errorCode = 3;
                    }
                }catch (Throwable check){
                    Log.e("FileDownloadTask", "check=", check);
                }
                downloadingListener.onDownloadFailed(FileDownloadTask.this, errorCode, e.getMessage());
                // Only generic failures (code 0) reach the warning service, and only when a
                // downloading listener exists, since this sits inside that check.
                if (errorCode == 0) {
                    WarningReportService.INSTANCE.reportDownloadFailure(downloadInfo.getUrl(), 0, e.getMessage());
                }
            }
        }

        // Reached after execute returns or after an exception is handled, so the progress view is
        // detached from the manager on both success and failure paths.
        ProgressAware progressAware = this.progressAware;
        if (progressAware != null) {
            downloadManager.removeProgressAware(progressAware);
        }

    }

    @Override
    public String toString() {
        return "FileDownloadTask{" +
                ", fileDownloadInfo=" + downloadInfo +
                ", downloadingListener=" + downloadingListener +
                ", progressListener=" + progressListener +
                ", progressAware=" + progressAware +
                ", currSize=" + currSize +
                ", totalSize=" + totalSize +
                ", priority=" + priority +
                ", isSyncLoading=" + syncLoading +
                '}';
    }
}
