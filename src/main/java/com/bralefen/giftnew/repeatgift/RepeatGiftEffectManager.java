/*
 * Keeps the combo (repeat-gift) animation config in memory and looks up animation entries from it.
 * init queues a check on an IO worker. When config.json is missing from the repeat-gift directory,
 * that directory is wiped and a zip whose URL is stored in preferences is downloaded and unzipped
 * there. loadConfig then parses config.json into the shared effect field. reloadConfigAsync
 * re-parses the file already on disk without downloading, and the getters and find method only
 * read effect, falling back to null or fixed defaults until a parse has succeeded.
 */
package com.bralefen.giftnew.repeatgift;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.io.File;
import java.util.List;

/**
 * 连击相关动效素材管理
 */
public class RepeatGiftEffectManager {

    private static final String TAG = RepeatGiftEffectManager.class.getName();

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a
     * half-constructed instance.
     */
    private static volatile RepeatGiftEffectManager instance = null;

    /**
     * Null until loadConfig parses config.json; each load replaces the whole object rather than
     * merging into it, and every lookup below reads it.
     */
    private RepeatGiftEffect effect; //各个配置信息

    public static RepeatGiftEffectManager getInstance() {
        if (instance == null) {
            synchronized (RepeatGiftEffectManager.class) {
                if (instance == null) {
                    instance = new RepeatGiftEffectManager();
                }
            }
        }
        return instance;
    }

    private RepeatGiftEffectManager() {

    }

    /**
     * Returns at once; the file check and any download run on an IO worker from JobWorker. If
     * config.json already exists nothing is loaded here, so filling effect from an existing file
     * depends on reloadConfigAsync.
     */
    public void init() {
        JobWorker.submit_IO(() -> {
            ensureConfig();
        });
    }

    /**
     * 确认 config 存在 (要放子线程)
     */
    private void ensureConfig() {
        String dir = FileUtilsLite.getRepeatGiftDir();
        //没有config文件则从服务器获取最新
        File configFile = new File(dir, "config.json");
        if (!configFile.exists()) {
            // Clears whatever is left in the directory before fetching, so the unzip starts from
            // an empty folder instead of mixing old assets with new ones.
            FileUtilsLite.deleteDirRecursive(dir);
            String zipUrl = PreferenceManagerLite.getString("gift_anims_zip_url");
            downloadConfig(zipUrl);
        }
    }

    /**
     * 下载最新的 json 配置文件和对应的资源文件
     */
    public void downloadConfig(String zipUrl) {
        // A null or empty URL is ignored, leaving the files on disk and effect untouched.
        if (TextUtils.isEmpty(zipUrl))
            return;
        String extractedDir = FileUtilsLite.getRepeatGiftDir(); //目标解压目录
        // The zip lands beside the target directory, not inside it: for a directory path D the
        // temporary file is D_tmp.zip in the same parent folder.
        String zipPath = extractedDir + "_tmp.zip";
        final CommonDownloadInfo dinfo = new CommonDownloadInfo(zipUrl, zipPath);
        dinfo.autoUnzip = true;   //下载完自动解压
        dinfo.unzipDir = extractedDir;
        LogManager.getInstance().i(TAG, "download- url:" + zipUrl);
        CommonDownloadManager.getInstance().download(dinfo, new CommonDownloadManager.CommonDownloadListener(dinfo) {
            @Override
            public void onDownloadSuccess(CommonDownloadInfo info, File file) {
                // Runs after the download manager has unzipped into extractedDir, so config.json
                // can be read now; a failed download only logs and keeps the previous effect.
                loadConfig();
            }

            @Override
            public void onDownloadFailed(CommonDownloadInfo info, HttpError error) {
                LogManager.getInstance().logError(TAG, error);
            }
        });
    }

    /**
     * 重新加载最新的配置文件（异步）
     */
    public void reloadConfigAsync() {
        // Only re-reads the local file; it never triggers a download.
        JobWorker.submit_IO(() -> reloadConfig());
    }

    /**
     * 重新加载最新的配置文件
     */
    private void reloadConfig() {
        loadConfig();
    }

    /**
     * 从本地加载配置文件
     */
    private void loadConfig() {
        //加载配置
        String dir = FileUtilsLite.getRepeatGiftDir();
        File configFile = new File(dir, "config.json");
        if (configFile.exists()) {
            LogManager.getInstance().i(TAG, "loadConfig- config.json is exists");
            String configJson = FileUtilsLite.readTextFile(configFile.getPath());
            LivingLog.logDebug(TAG, "configJson:" + configJson);
            // The whole file text becomes a new RepeatGiftEffect that replaces the field; when
            // config.json is absent the previous value is kept.
            effect = JSONUtils.fromJson(RepeatGiftEffect.class, configJson);
            LogManager.getInstance().i(TAG, "loadConfig- config.json repeatGiftEffect :" + effect);
        } else {
            LogManager.getInstance().i(TAG, "loadConfig- config.json is not exists");
        }
    }

    /**
     * 根据名称，查找大礼物飞屏的动画数据
     *
     * @param bigBarNameEn 飞屏名称
     * @param giftIdName   礼物名称
     */
    public RepeatGiftEffect.EffectAnim findGiftBigBarAnim(String bigBarNameEn, String giftIdName) {
        if (bigBarNameEn == null || giftIdName == null)
            return null;
        // Entries are keyed by both names joined with an underscore, so "star" and "rocket" give
        // "star_rocket"; the first entry whose name matches exactly wins.
        String name = bigBarNameEn + "_" + giftIdName;
        if (effect != null && effect.giftBigBar != null && effect.giftBigBar.anims != null) {
            for (RepeatGiftEffect.EffectAnim anim : effect.giftBigBar.anims) {
                if (name.equals(anim.name))
                    return anim;
            }
        }
        return null;
    }

    /**
     * 根据连击数，查找赠送按钮动效
     */
    public RepeatGiftEffect.BtnEffect.Anim getBtnEffectAnim(int combo) {
        // Picks the first entry whose inclusive minCombo..maxCombo range contains combo. If none
        // does and combo is above the last entry's maxCombo, that last entry serves as a cap. With
        // ranges 1-9 and 10-49, combo 5 gives the first entry and 120 gives the second. Combo 0
        // gives null, as does any combo that falls in a gap between ranges.
        RepeatGiftEffect.BtnEffect.Anim curAnim = null;
        if (effect != null && effect.btnEffect != null && effect.btnEffect.anims != null) {
            List<RepeatGiftEffect.BtnEffect.Anim> animList = effect.btnEffect.anims;
            int len = animList.size();
            int i = 0;
            for (RepeatGiftEffect.BtnEffect.Anim anim : animList) {
                i++;
                if (combo >= anim.minCombo && combo <= anim.maxCombo) {
                    curAnim = anim;
                    break;
                } else if (i == len && combo > anim.maxCombo) {
                    curAnim = anim;
                }
            }
        }
        return curAnim;
    }

    /**
     * 获取按钮动效的帧率
     */
    public int getBtnFps() {
        // The defaults 10 and 2 in these two getters apply only until a config with btnEffect has
        // been parsed; a parsed value is returned as is, with no range check.
        if (effect != null && effect.btnEffect != null)
            return effect.btnEffect.fps;
        return 10;
    }

    /**
     * 获取按钮动效的请求帧率
     */
    public int getBtnReqFps() {
        if (effect != null && effect.btnEffect != null)
            return effect.btnEffect.reqFPS;
        return 2;
    }

    /**
     * 获取连击时浮窗的动画效果配置
     */
    public RepeatGiftEffect.ComboEffect.Anim getComboEffectAnim(int combo) {
        // Same range-then-last-entry-cap lookup as getBtnEffectAnim, over comboEffect.
        RepeatGiftEffect.ComboEffect.Anim curAnim = null;
        if (effect != null && effect.comboEffect != null && effect.comboEffect.anims != null) {
            List<RepeatGiftEffect.ComboEffect.Anim> animList = effect.comboEffect.anims;
            int len = animList.size();
            int i = 0;
            for (RepeatGiftEffect.ComboEffect.Anim anim : animList) {
                i++;
                if (combo >= anim.minCombo && combo <= anim.maxCombo) {
                    curAnim = anim;
                    break;
                } else if (i == len && combo > anim.maxCombo) {
                    curAnim = anim;
                }
            }
        }
        return curAnim;
    }

    /**
     * 获取连击时数值背景的动画效果配置
     */
    public RepeatGiftEffect.ComboNumBGEffect.Anim getComboNumBGEffectAnim() {
        // Ignores the combo count: the loop returns the first entry, or null when the list is
        // empty.
        RepeatGiftEffect.ComboNumBGEffect.Anim curAnim = null;
        if (effect != null && effect.comboNumBGEffect != null && effect.comboNumBGEffect.anims != null) {
            List<RepeatGiftEffect.ComboNumBGEffect.Anim> animList = effect.comboNumBGEffect.anims;
            for (RepeatGiftEffect.ComboNumBGEffect.Anim anim : animList) {
                curAnim = anim;
                break;
            }
        }
        return curAnim;
    }

    /**
     * 获取连击普通礼物飞屏动画配置
     */
    public RepeatGiftEffect.EffectAnim getGiftEffectAnim(int combo) {
        // Same lookup as getBtnEffectAnim over giftEffect; the PK and public-room getters below
        // repeat it over their own lists, so a change to the matching rule has to be made in each.
        RepeatGiftEffect.EffectAnim curAnim = null;
        if (effect != null && effect.giftEffect != null && effect.giftEffect.anims != null) {
            List<RepeatGiftEffect.EffectAnim> animList = effect.giftEffect.anims;
            int len = animList.size();
            int i = 0;
            for (RepeatGiftEffect.EffectAnim anim : animList) {
                i++;
                if (combo >= anim.minCombo && combo <= anim.maxCombo) {
                    curAnim = anim;
                    break;
                } else if (i == len && combo > anim.maxCombo) {
                    curAnim = anim;
                }
            }
        }
        return curAnim;
    }

    /**
     * 获取连击PK礼物飞屏动画配置
     */
    public RepeatGiftEffect.EffectAnim getGiftEffectPKAnim(int combo) {
        RepeatGiftEffect.EffectAnim curAnim = null;
        if (effect != null && effect.giftEffectPK != null && effect.giftEffectPK.anims != null) {
            List<RepeatGiftEffect.EffectAnim> animList = effect.giftEffectPK.anims;
            int len = animList.size();
            int i = 0;
            for (RepeatGiftEffect.EffectAnim anim : animList) {
                i++;
                if (combo >= anim.minCombo && combo <= anim.maxCombo) {
                    curAnim = anim;
                    break;
                } else if (i == len && combo > anim.maxCombo) {
                    curAnim = anim;
                }
            }
        }
        return curAnim;
    }

    /**
     * 获取连击公聊礼物飞屏动画配置
     */
    public RepeatGiftEffect.GiftEffectPublicRoom.Anim getGiftEffectPublicRoomAnim(int combo) {
        RepeatGiftEffect.GiftEffectPublicRoom.Anim curAnim = null;
        if (effect != null && effect.giftEffectPublicRoom != null && effect.giftEffectPublicRoom.anims != null) {
            List<RepeatGiftEffect.GiftEffectPublicRoom.Anim> animList = effect.giftEffectPublicRoom.anims;
            int len = animList.size();
            int i = 0;
            for (RepeatGiftEffect.GiftEffectPublicRoom.Anim anim : animList) {
                i++;
                if (combo >= anim.minCombo && combo <= anim.maxCombo) {
                    curAnim = anim;
                    break;
                } else if (i == len && combo > anim.maxCombo) {
                    curAnim = anim;
                }
            }
        }
        return curAnim;
    }

}
