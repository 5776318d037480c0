/*
 * Decides which platforms to refetch after a version response. Each platformTypes entry with no
 * usable list is cleared and fetched. Otherwise it is fetched when the server version differs or
 * when the stored app version name differs from the current one. Each fetch is followed by a
 * one-second sleep on the thread delivering the response. The current app version name is then
 * saved, so the next pass refetches only on gift version changes.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.model.version.GiftVersionList;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

import java.util.List;

class GiftVersionCheckCallBack implements GiftBaseCache.GetVersionCallBack {
    final GiftBaseCache.GiftUpdateCallBack callBack;
    final GiftUpdateAllThread thread;

    GiftVersionCheckCallBack(GiftUpdateAllThread thread, GiftBaseCache.GiftUpdateCallBack callBack) {
        this.thread = thread;
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(List<GiftVersionList> list) {
        if (list != null) {
            boolean versionChanged;
            boolean appVersionChanged;
            String lastGiftAppVersion = PreferenceManagerLite.getString("gift_app_version");
            LivingLog.logDebug("kaiwen", "giftversion-----lastGiftAppVersion:" + lastGiftAppVersion);
            LogManager.getInstance().i("giftlist", "giftversion------lastGiftAppVersion:" + lastGiftAppVersion);
            int[] platforms = GiftBaseCache.platformTypes;
            int length = platforms.length;
            int i = 0;
            while (i < length) {
                int platform = platforms[i];
                GiftListBean giftListBean = thread.cache.getGiftListBean(platform);
                if (giftListBean == null) {
                    LivingLog.logDebug("kaiwen", "giftversion-----cache is null getList by platform:" + platform);
                    LogManager.getInstance().i("giftlist", "giftversion------cache is null getList by platform:" + platform);
                    // Clearing first removes stored json that getGiftListBean could not turn into
                    // a usable bean.
                    thread.cache.clearPlatformCache(platform);
                    thread.cache.fetchGiftList(thread.reqPos, platform, callBack);
                    try {
                        // Spaces out successive list requests by one second each, blocking the
                        // thread that delivered the response.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    for (GiftVersionList giftVersionList : list) {
                        if (platform == giftVersionList.platform) {
                            // Compares against the raw platform, not toPlatform; server "13"
                            // against cached "12" fetches, while an equal version fetches only if
                            // the app version name changed.
                            versionChanged = !giftVersionList.version.equals(giftListBean.version);
                            if (!versionChanged) {
                                appVersionChanged = !TextUtils.equals(lastGiftAppVersion, AppEnvLite.getVersionName());
                                if (!appVersionChanged) {
                                    // Skips to the next version entry, not the next platform; a
                                    // second entry for the same platform would be checked again.
                                    continue;
                                }
                            } else {
                                appVersionChanged = false;
                            }
                            LivingLog.logDebug("kaiwen", "giftversion-----giftVer:" + versionChanged + ",appVer:" + appVersionChanged + "--getList by platform:" + platform);
                            LogManager.getInstance().i("giftlist", "giftversion-----giftVer:" + versionChanged + ",appVer:" + appVersionChanged + "--getList by platform:" + platform);
                            thread.cache.fetchGiftList(thread.reqPos, platform, callBack);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                i++;
            }
            // Saved even when the list had no entry for some platforms.
            PreferenceManagerLite.putString("gift_app_version", AppEnvLite.getVersionName());
        }
    }

    @Override
    public void onFailure() {
    }
}
