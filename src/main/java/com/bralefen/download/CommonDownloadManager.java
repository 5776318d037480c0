/*
 * Downloads each requested URL once at a time and passes the result to every asker. download files
 * listeners under their URL and starts a PreDownloadFileRequest. The async response checks md5 and
 * unpacks. finish removes the URL's listener list and posts one success or failure to each
 * listener on the main thread. Callers that join a running URL share the first caller's request
 * and info.
 */
package com.bralefen.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.SecurityUtils;
import com.engine.logfile.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads files for the H5 pages and effects. Asking again for a URL that is still downloading
 * only adds the listener; every listener hears the end, on the main thread.
 */
public class CommonDownloadManager {

    /** What a download's asker hears; override the form you use. */
    public abstract static class CommonDownloadListener {
        /**
         * The info this listener was made for. finish passes the running download's info instead,
         * which can differ for a listener that joined by URL.
         */
        protected final CommonDownloadInfo info;

        public CommonDownloadListener(CommonDownloadInfo info) {
            this.info = info;
        }

        public void onStart(CommonDownloadInfo info) {
        }

        /**
         * onSuccess and onFailure forward to onDownloadSuccess and onDownloadFailed, so a subclass
         * may override either pair. Overriding onSuccess without calling super skips
         * onDownloadSuccess.
         */
        public void onSuccess(CommonDownloadInfo info, File file) {
            onDownloadSuccess(info, file);
        }

        public void onDownloadSuccess(CommonDownloadInfo info, File file) {
        }

        public void onFailure(CommonDownloadInfo info, HttpError error) {
            onDownloadFailed(info, error);
        }

        public void onDownloadFailed(CommonDownloadInfo info, HttpError error) {
        }
    }

    private static final CommonDownloadManager INSTANCE = new CommonDownloadManager();

    /**
     * Keyed by URL only, and guarded by synchronizing on itself in download and finish.
     */
    private final HashMap<String, List<CommonDownloadListener>> running = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static CommonDownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final CommonDownloadInfo info, CommonDownloadListener listener) {
        // Bad input fails at once on the caller's thread rather than being posted to main, with
        // error code 2; info may be null here.
        if (info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.path)) {
            if (listener != null) {
                listener.onFailure(info, new HttpError("no url or path", 2));
            }
            return;
        }
        synchronized (running) {
            List<CommonDownloadListener> waiting = running.get(info.url);
            // A URL that is already running only gains the listener. The joiner gets no onStart
            // and no second request, even if its path or unzip settings differ.
            if (waiting != null) {
                if (listener != null) {
                    waiting.add(listener);
                }
                return;
            }
            waiting = new ArrayList<>();
            if (listener != null) {
                waiting.add(listener);
            }
            running.put(info.url, waiting);
        }
        if (listener != null) {
            listener.onStart(info);
        }
        // This one-slot array lets the anonymous listener record an md5 or unzip error, which
        // onResponse then reports as a failure.
        final HttpError[] unzipError = new HttpError[1];
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(info.url);
        request.setFilePath(info.path);
        request.setListener(new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File file) {
                // A blank md5 skips the check. A mismatch, compared ignoring case, also skips
                // unzipping.
                if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(SecurityUtils.getFileMd5(file))) {
                    unzipError[0] = new HttpError("md5 mismatch: " + info.url);
                    return;
                }
                // autoUnzip wins over unzip. For example, autoUnzip=false, unzip=true and
                // targetPath="/x" unpack into /x; with both false nothing is unpacked.
                String unzipDir = info.autoUnzip ? info.unzipDir : info.unzip ? info.targetPath : null;
                if (!TextUtils.isEmpty(unzipDir)) {
                    try {
                        ZipUtils.unzip(file.getAbsolutePath(), unzipDir);
                    } catch (Exception e) {
                        unzipError[0] = new HttpError(e);
                    }
                }
            }

            @Override
            public void onResponse(File file) {
                if (unzipError[0] != null) {
                    finish(info, null, unzipError[0]);
                } else {
                    finish(info, file, null);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                finish(info, null, error);
            }
        });
        request.start();
    }

    private void finish(final CommonDownloadInfo info, final File file, final HttpError error) {
        final List<CommonDownloadListener> listeners;
        synchronized (running) {
            // Removing the list under the lock ends the URL's run, so a later download of it
            // starts fresh. A null list means this URL was already finished.
            listeners = running.remove(info.url);
        }
        if (listeners == null) {
            return;
        }
        main.post(() -> {
            for (CommonDownloadListener l : listeners) {
                if (error == null) {
                    l.onSuccess(info, file);
                } else {
                    l.onFailure(info, error);
                }
            }
        });
    }
}
