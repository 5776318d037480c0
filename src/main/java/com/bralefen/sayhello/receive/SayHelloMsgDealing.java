package com.bralefen.sayhello.receive;

import android.text.TextUtils;

import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.imchat.dealing.AudioLoadListener;
import com.bralefen.network.HttpError;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import java.io.File;

/**
 * Fetches the cards' voice clips into the audio folder, one file per url. A download goes to a
 * temporary file, is checked against the card's md5 and only then takes its name, so a file at
 * getLocalPath is always complete.
 */
public class SayHelloMsgDealing {

    private AudioLoadListener listener;

    /** Where the clip of url is (or will be) kept. */
    public static String getLocalPath(String url) {
        return FileUtilsLite.getAudioDir() + "sayhello_" + MD5Util.md5(url == null ? "" : url);
    }

    public void setAudioLoadListener(AudioLoadListener listener) {
        this.listener = listener;
    }

    /** Downloads url to path; what is handed back with the result on the main thread. */
    public void downloadVoice(final int what, final String url, String md5, final String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        final File target = new File(path);
        CommonDownloadInfo info = new CommonDownloadInfo(url, path + ".tmp");
        info.md5 = md5;
        CommonDownloadManager.getInstance().download(info, new CommonDownloadManager.CommonDownloadListener(info) {
            @Override
            public void onSuccess(CommonDownloadInfo info, File file) {
                boolean ok = file != null && file.exists() && file.renameTo(target);
                deliver(ok, what, url, ok ? path : null);
            }

            @Override
            public void onFailure(CommonDownloadInfo info, HttpError error) {
                new File(path + ".tmp").delete();
                deliver(false, what, url, null);
            }
        });
    }

    private void deliver(boolean ok, int what, String url, String path) {
        AudioLoadListener l = listener;
        if (l != null) {
            l.onLoadResult(ok, what, url, path);
        }
    }
}
