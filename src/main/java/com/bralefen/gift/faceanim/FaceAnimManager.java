package com.bralefen.gift.faceanim;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.network.HttpError;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;

/**
 * Fetches the face-effect (FaceU) animation of a gift: its zip is unpacked into the FaceU folder
 * under the effect's version, where the players read it. The listener hears the version back, so a
 * player that moved on to another effect can drop the answer.
 */
public class FaceAnimManager {

    public interface OnFaceULoadListener {
        void onLoadSuccess(String version);

        void onLoadFailed(String version);
    }

    private static final FaceAnimManager INSTANCE = new FaceAnimManager();

    public static FaceAnimManager getInstance() {
        return INSTANCE;
    }

    private FaceAnimManager() {
    }

    /** Unpacked already (and not forced): answered at once. */
    public void download(final GiftEffectModel model, final OnFaceULoadListener listener, boolean force) {
        if (model == null || TextUtils.isEmpty(model.url) || TextUtils.isEmpty(model.ver)) {
            if (listener != null) {
                listener.onLoadFailed(model == null ? null : model.ver);
            }
            return;
        }
        final String dir = FileUtilsLite.getFaceuDir() + model.ver + File.separator;
        if (!force && FileUtilsLite.isNonEmptyDir(dir)) {
            if (listener != null) {
                listener.onLoadSuccess(model.ver);
            }
            return;
        }
        CommonDownloadInfo info = new CommonDownloadInfo(model.url, FileUtilsLite.getFaceuDir() + model.ver + ".zip");
        info.autoUnzip = true;
        info.unzipDir = dir;
        CommonDownloadManager.getInstance().download(info, new CommonDownloadManager.CommonDownloadListener(info) {
            @Override
            public void onDownloadSuccess(CommonDownloadInfo i, File file) {
                if (file != null) {
                    file.delete();
                }
                if (listener != null) {
                    listener.onLoadSuccess(model.ver);
                }
            }

            @Override
            public void onDownloadFailed(CommonDownloadInfo i, HttpError error) {
                if (listener != null) {
                    listener.onLoadFailed(model.ver);
                }
            }
        });
    }
}
