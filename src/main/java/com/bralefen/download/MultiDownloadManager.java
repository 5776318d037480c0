/*
 * Hands each requested file to its listener off the main thread. A non-empty file already at
 * info.path is passed on a new thread without downloading. Otherwise a PreDownloadFileRequest
 * fetches it and success is reported from its async response. Unlike CommonDownloadManager, it
 * does not merge repeat requests for a URL, check md5 or unzip.
 */
package com.bralefen.download;

import android.text.TextUtils;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;

import java.io.File;

/**
 * Downloads animation files for views that load them off the main thread: a file already on
 * disk is handed over at once, else after the download, on the download thread.
 */
public class MultiDownloadManager {

    public interface MultiDownloadListener {
        /** The file is complete; called off the main thread. */
        void onAsyncLoadSuccess(String url, File file);

        void onLoadFailed(String url);
    }

    private static final MultiDownloadManager INSTANCE = new MultiDownloadManager();

    public static MultiDownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final CommonDownloadInfo info, final MultiDownloadListener listener) {
        if (info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.path)) {
            if (listener != null) {
                // Bad input fails on the caller's thread, with a null url when info itself is
                // null.
                listener.onLoadFailed(info == null ? null : info.url);
            }
            return;
        }
        final File target = new File(info.path);
        // A zero-length file counts as missing and is downloaded again.
        if (target.isFile() && target.length() > 0) {
            if (listener != null) {
                new Thread(() -> listener.onAsyncLoadSuccess(info.url, target), "multi-download").start();
            }
            return;
        }
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(info.url);
        request.setFilePath(info.path);
        request.setListener(new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File file) {
                if (listener != null) {
                    listener.onAsyncLoadSuccess(info.url, file);
                }
            }

            @Override
            public void onResponse(File file) {
            }

            @Override
            public void onFailure(HttpError error) {
                if (listener != null) {
                    listener.onLoadFailed(info.url);
                }
            }
        });
        request.start();
    }
}
