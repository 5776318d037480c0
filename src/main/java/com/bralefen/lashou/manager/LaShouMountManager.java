package com.bralefen.lashou.manager;

import android.text.TextUtils;

import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.lashou.model.list.EquipmentProperty;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;

/**
 * Fetches the LaShou mount effects: each effect is a zip unpacked into the mount folder under its
 * version (the folder MountsManager plays from).
 */
public class LaShouMountManager {

    private static final LaShouMountManager INSTANCE = new LaShouMountManager();

    public static LaShouMountManager getInstance() {
        return INSTANCE;
    }

    private LaShouMountManager() {
    }

    /** Local folder of an effect version. */
    public static String getEffectDir(EquipmentProperty.Effect effect) {
        return FileUtilsLite.getMountDir() + effect.ver;
    }

    /**
     * Downloads and unpacks the effect unless its folder is there already; {@code force} fetches it
     * again anyway (after a failed show). {@code keepZip} keeps the downloaded zip beside the folder.
     */
    public void downloadEffect(EquipmentProperty.Effect effect, CommonDownloadManager.CommonDownloadListener listener,
                               boolean keepZip, boolean force) {
        if (effect == null || TextUtils.isEmpty(effect.url) || TextUtils.isEmpty(effect.ver)) {
            return;
        }
        final String dir = getEffectDir(effect);
        if (!force && FileUtilsLite.isNonEmptyDir(dir)) {
            return;
        }
        final String zip = FileUtilsLite.getMountDir() + effect.ver + ".zip";
        CommonDownloadInfo info = new CommonDownloadInfo(effect.url, zip);
        info.autoUnzip = true;
        info.unzipDir = dir;
        CommonDownloadManager.getInstance().download(info, new CommonDownloadManager.CommonDownloadListener(info) {
            @Override
            public void onDownloadSuccess(CommonDownloadInfo i, File file) {
                if (!keepZip && file != null) {
                    file.delete();
                }
                if (listener != null) {
                    listener.onSuccess(i, file);
                }
            }

            @Override
            public void onDownloadFailed(CommonDownloadInfo i, com.bralefen.network.HttpError error) {
                if (listener != null) {
                    listener.onFailure(i, error);
                }
            }
        });
    }
}
