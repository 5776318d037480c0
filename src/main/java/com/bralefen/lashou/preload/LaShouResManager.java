/*
 * Walks a LaShou list and starts downloads for whatever it lacks on the device. Border and medal
 * entries go through preloadPngs, which takes each entry's effect from getEffectByRule and saves
 * it as the version name plus ".png" in the folder for that kind. Mount entries go to
 * LaShouMountManager.downloadEffect, which unpacks each one into its versioned folder. Every
 * download runs without a listener, so nobody is told of the result, and a later call tries again
 * for any file still missing.
 */
package com.bralefen.lashou.preload;

import android.text.TextUtils;

import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.lashou.manager.LaShouMountManager;
import com.bralefen.lashou.model.list.EquipmentPackBean;
import com.bralefen.lashou.model.list.EquipmentProperty;
import com.bralefen.lashou.model.list.LaShouListBean;
import com.bralefen.utils.FileUtilsLite;

import java.util.List;

/**
 * Fetches the files of a LaShou list that are not on the device yet: border and medal pngs (named
 * by version, where LaShouBaseManager reads them) and the mount effects.
 */
public class LaShouResManager {

    private static final LaShouResManager INSTANCE = new LaShouResManager();

    public static LaShouResManager getInstance() {
        return INSTANCE;
    }

    private LaShouResManager() {
    }

    /**
     * A null list or a missing equipment_pack_list does nothing; title entries are not fetched
     * here.
     */
    public void preloadResources(LaShouListBean listBean) {
        if (listBean == null || listBean.equipment_pack_list == null) {
            return;
        }
        preloadPngs(listBean.equipment_pack_list.border_list, FileUtilsLite.getBorderDir());
        preloadPngs(listBean.equipment_pack_list.medal_list, FileUtilsLite.getMedalDir());
        List<EquipmentPackBean> mounts = listBean.equipment_pack_list.mounts_list;
        if (mounts != null) {
            for (EquipmentPackBean mount : mounts) {
                if (mount != null && mount.property != null) {
                    // keepZip false deletes the zip after unpacking, and force false skips effects
                    // whose folder already holds files.
                    LaShouMountManager.getInstance().downloadEffect(mount.property.getEffectByRule(), null, false, false);
                }
            }
        }
    }

    private void preloadPngs(List<EquipmentPackBean> list, String dir) {
        if (list == null) {
            return;
        }
        for (EquipmentPackBean bean : list) {
            if (bean == null || bean.property == null) {
                continue;
            }
            EquipmentProperty.Effect effect = bean.property.getEffectByRule();
            if (effect == null || TextUtils.isEmpty(effect.url) || TextUtils.isEmpty(effect.ver)) {
                continue;
            }
            // The path is dir directly followed by the version, so ver "12" gives dir + "12.png".
            String path = dir + effect.ver + ".png";
            // An existing file skips the download, so repeated preloads only fetch what is
            // missing.
            if (FileUtilsLite.fileExists(path)) {
                continue;
            }
            CommonDownloadManager.getInstance().download(new CommonDownloadInfo(effect.url, path), null);
        }
    }
}
