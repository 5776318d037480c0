package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.utils.MD5Util;

import java.io.File;

/**
 * Downloads gift effect resources into the app's files. A zip effect is unpacked into its own
 * folder and reported by that folder's path; other effects (mp4, webm) by the file's path. A
 * resource already on disk is reported at once.
 */
public class GiftVideoManager {

    public interface OnDownloadPngListener {
        void onDownloadSuccess(GiftEffectModel model, String path);

        void onDownloadFailed(GiftEffectModel model);
    }

    private static final GiftVideoManager instance = new GiftVideoManager();

    public static GiftVideoManager getInstance() {
        return instance;
    }

    private GiftVideoManager() {
    }

    private static File root() {
        return new File(AppEnvLite.getContext().getFilesDir(), "gift_effect");
    }

    private static String name(GiftEffectModel model) {
        return MD5Util.md5(model.url) + "_" + (model.ver == null ? "" : model.ver);
    }

    /** Where the model's resource lies (a folder for zips), whether or not it is downloaded yet. */
    private static File localPath(GiftEffectModel model) {
        if (model.isValidZip()) {
            return new File(root(), name(model));
        }
        String ext = TextUtils.isEmpty(model.ext) ? "" : "." + model.ext;
        return new File(root(), name(model) + ext);
    }

    public boolean isDownloaded(GiftEffectModel model) {
        if (model == null || TextUtils.isEmpty(model.url)) {
            return false;
        }
        File local = localPath(model);
        if (model.isValidZip()) {
            String[] files = local.list();
            return files != null && files.length > 0;
        }
        return local.isFile() && local.length() > 0;
    }

    /** Downloads a frame (png) or video (webm, mp4) effect. */
    public void download(final GiftEffectModel model, final OnDownloadPngListener listener) {
        if (model == null || TextUtils.isEmpty(model.url)) {
            if (listener != null) {
                listener.onDownloadFailed(model);
            }
            return;
        }
        final File local = localPath(model);
        if (isDownloaded(model)) {
            if (listener != null) {
                listener.onDownloadSuccess(model, local.getAbsolutePath());
            }
            return;
        }
        root().mkdirs();
        CommonDownloadInfo info;
        if (model.isValidZip()) {
            info = new CommonDownloadInfo(model.url, local.getAbsolutePath() + ".zip");
            info.autoUnzip = true;
            info.unzipDir = local.getAbsolutePath();
        } else {
            info = new CommonDownloadInfo(model.url, local.getAbsolutePath());
        }
        CommonDownloadManager.getInstance().download(info, new CommonDownloadManager.CommonDownloadListener(info) {
            @Override
            public void onDownloadSuccess(CommonDownloadInfo info, File file) {
                if (info.autoUnzip) {
                    new File(info.path).delete();
                }
                if (listener != null) {
                    listener.onDownloadSuccess(model, local.getAbsolutePath());
                }
            }

            @Override
            public void onDownloadFailed(CommonDownloadInfo info, HttpError error) {
                if (listener != null) {
                    listener.onDownloadFailed(model);
                }
            }
        });
    }

    /** Downloads a 3D or buff effect package (a zip, reported by its unpacked folder). */
    public void downloadEffect(GiftEffectModel model, OnDownloadPngListener listener) {
        download(model, listener);
    }
}
