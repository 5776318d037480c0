/*
 * Collects a URL, a target path and two listeners through setters, some of which have several
 * names, and turns them into one DownloadFileRequest in start. The request writes to the
 * configured file, passes the result or failure to the file listener and the progress to the state
 * listener. start hands the new task to the state listener before it returns the task.
 */
package com.bralefen.ppio;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.FileRequestListener;

import java.io.File;

/**
 * Downloads a resource (gift art, effects, subtitles, music ...) into a file: the listener gets
 * onAsyncResponse on the network thread once the file is complete, then onResponse (or onFailure)
 * on the main thread; the state listener gets the task and the progress.
 */
public class PreDownloadFileRequest {

    private String url;
    private String filePath;
    private FileRequestListener<File> listener;
    private IPPIODownloadStateListener stateListener;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadUrl(String url) {
        setUrl(url);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSavePath(String filePath) {
        setFilePath(filePath);
    }

    public void setTargetPath(String filePath) {
        setFilePath(filePath);
    }

    public void setListener(FileRequestListener<File> listener) {
        this.listener = listener;
    }

    public void setFileRequestListener(FileRequestListener<File> listener) {
        setListener(listener);
    }

    public void setStateListener(IPPIODownloadStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDownloadStateListener(IPPIODownloadStateListener stateListener) {
        setStateListener(stateListener);
    }

    /** Sends the download; without a URL or path the listener hears of a failure at once. */
    public HttpTask start() {
        // The listeners are copied when start runs, so setter calls made after it do not change
        // who hears this download.
        final FileRequestListener<File> l = listener;
        final IPPIODownloadStateListener state = stateListener;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            if (l != null) {
                // Nothing is sent and null is returned, so callers must check the task before they
                // use it.
                l.onFailure(new HttpError("no url or file path", 2));
            }
            return null;
        }
        final File file = new File(filePath);
        DownloadFileRequest request = new DownloadFileRequest(url, new HttpListener<File>() {
            @Override
            public void onResponse(File response) {
                if (l != null) {
                    l.onResponse(response);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (l != null) {
                    l.onFailure(error);
                }
            }
        }) {
            @Override
            public File getFile() {
                // The File is built from filePath once in start and serves as the download's
                // target.
                return file;
            }

            @Override
            public void onDownloadProgress(long soFarBytes, long totalBytes, boolean completed) {
                if (state != null) {
                    state.onProgress(soFarBytes, totalBytes, completed);
                }
                // The completed progress call also delivers the file to onAsyncResponse, after the
                // state listener has had its last progress.
                if (completed && l != null) {
                    l.onAsyncResponse(file);
                }
            }
        };
        HttpTask task = HttpClient.addDownload(request, false);
        // The state listener gets the task only after addDownload has returned it, and the caller
        // gets the same task for cancelling.
        if (state != null) {
            state.onTaskStart(task);
        }
        return task;
    }

    /**
     * Another name for start, with the same null return when the URL or path is missing.
     */
    public HttpTask execute() {
        return start();
    }
}
