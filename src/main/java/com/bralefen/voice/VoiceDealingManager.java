package com.bralefen.voice;

import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.network.HttpError;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import java.io.File;

/**
 * Fetches voice clips (voice signatures, voice posts) into the audio folder, one file per url,
 * and tells its listener when a download starts and how it ended.
 */
public class VoiceDealingManager {

    public interface AudioLoadListener {
        default void onLoadStart() {
        }

        /** type: what the caller passed to download; filePath: the local file on success. */
        void onLoadResult(boolean result, int type, String url, String filePath);

        /** The download failed (after onLoadResult with false). */
        default void onLoadFailed() {
        }
    }

    private AudioLoadListener listener;

    /** Where the clip of url is (or will be) kept. */
    public static String getLocalPath(String url) {
        return FileUtilsLite.getAudioDir() + MD5Util.md5(url == null ? "" : url);
    }

    public void setAudioLoadListener(AudioLoadListener listener) {
        this.listener = listener;
    }

    public void setLoadListener(AudioLoadListener listener) {
        setAudioLoadListener(listener);
    }

    /** Downloads url to localPath; type is handed back with the result. */
    public void download(final int type, final String url, final String localPath) {
        final AudioLoadListener l = listener;
        if (l != null) {
            l.onLoadStart();
        }
        CommonDownloadInfo info = new CommonDownloadInfo(url, localPath);
        CommonDownloadManager.getInstance().download(info, new CommonDownloadManager.CommonDownloadListener(info) {
            @Override
            public void onDownloadSuccess(CommonDownloadInfo info, File file) {
                if (l != null) {
                    l.onLoadResult(true, type, url, localPath);
                }
            }

            @Override
            public void onDownloadFailed(CommonDownloadInfo info, HttpError error) {
                if (l != null) {
                    l.onLoadResult(false, type, url, null);
                    l.onLoadFailed();
                }
            }
        });
    }
}
