/*
 * Wraps the network layer's PreDownloadFileRequest so the download manager can fetch a URL to a
 * local path through a three-method callback. downloadFile builds the request and attaches two
 * listeners: a file listener that turns the response into onSuccess or onError, and a state
 * listener that forwards progress. It then starts the request. Failures and missing files are also
 * reported to WarningReportService with the tag live and the URL.
 */
package com.bralefen.music.helper;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ppio.IPPIODownloadStateListener;
import com.bralefen.ppio.PreDownloadFileRequest;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class MusicHTTPController {


    /**
     * Protected, so only code in this package or in subclasses can name it, such as the download
     * manager here. Each call into it is skipped when the callback passed in is null.
     */
    protected interface DownLoadCallBack {
        void onSuccess(File file);

        void onError(Exception e, String msg, int code);

        void onProgress(long max, long progress, boolean showProgress);
    }

    private static volatile MusicHTTPController instance;
    private Map<String, String> commparams = new LinkedHashMap<String, String>();

    private MusicHTTPController() {
    }

    public static MusicHTTPController getInstance() {
        if (instance == null) {
            synchronized (MusicHTTPController.class) {
                if (instance == null) {
                    instance = new MusicHTTPController();
                }
            }
        }
        return instance;
    }

    /**
     * desc is the destination file path handed to setFilePath.
     */
    protected void downloadFile(final String url, final String desc, final DownLoadCallBack callback) {
        FileRequestListener<File> fileFileRequestListener = new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File file) {
            }

            @Override
            public void onResponse(File file) {
                // A response counts as success only if the file exists on disk. Otherwise onError
                // receives null, null and code 0, and a warning with code -1 is sent.
                if (file != null && file.exists()) {
                    if (callback != null) {
                        callback.onSuccess(file);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(null, null, 0);
                    }
                    WarningReportService.INSTANCE.reportWarning("live", url, -1, "file not exist");
                }
            }

            // The callback always gets code -1 and an empty message here. The warning report
            // carries the error's own code and is skipped when error is null.
            @Override
            public void onFailure(HttpError error) {
                if (callback != null) {
                    callback.onError(error, "", -1);
                }
                if (error != null) {
                    WarningReportService.INSTANCE.reportWarning("live", url, error.getErrorCode(), error.toString());
                }
            }
        };
        PreDownloadFileRequest fileRequest = new PreDownloadFileRequest();
        fileRequest.setUrl(url);
        fileRequest.setFilePath(desc);
        fileRequest.setFileRequestListener(fileFileRequestListener);
        fileRequest.setDownloadStateListener(new IPPIODownloadStateListener() {
            @Override
            public void onTaskStart(HttpTask task) {

            }

            @Override
            public void onProgress(long current, long total, boolean showProgress) {
                if (callback != null) {
                    // The arguments are reordered for the callback: total is passed as max and
                    // current as progress.
                    callback.onProgress(total, current, showProgress);
                }
            }
        });
        fileRequest.start();
    }
}
