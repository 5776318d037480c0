/*
 * Carries one download's id, source URL, destination file and two listeners. All are set once in
 * the constructor and only read back through getters, and the download task reads them to build
 * its request and route callbacks.
 */
package com.galderel.http.download;

import com.galderel.http.download.listener.OnDownloadProgressListener;
import com.galderel.http.download.listener.OnDownloadingListener;

import java.io.File;

public class FileDownloadInfo {
    /**
     * Volatile so that a reader on another thread sees the id written at construction; the task
     * compares it with the id a progress view is bound to.
     */
    private volatile String id;
    private String url;
    private OnDownloadingListener downloadingListener;
    private OnDownloadProgressListener progressListener;
    private File outFile;

    /**
     * Either listener may be null; the task checks each one before calling it.
     */
    public FileDownloadInfo(String id,
                            String url,
                            File outFile,
                            OnDownloadingListener downloadingListener,
                            OnDownloadProgressListener progressListener) {
        this.id = id;
        this.url = url;
        this.outFile = outFile;
        this.downloadingListener = downloadingListener;
        this.progressListener = progressListener;
        
    }


    public String getId() {
        return id;
    }

    public OnDownloadProgressListener getProgressListener() {
        return progressListener;
    }

    public OnDownloadingListener getDownloadingListener() {
        return downloadingListener;
    }

    public File getOutFile() {
        return outFile;
    }

    /** Where the download is being written: straight into the out file, so a partial one stands there. */
    public File getTempFile() {
        return outFile;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public String toString() {
        // Prints all five fields, relying on each listener's own toString for its part.
        return "FileDownloadInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", outFile=" + outFile +
                ", onDownloadingListener=" + downloadingListener +
                ", onDownloadProgressListener=" + progressListener +
                '}';
    }
}
