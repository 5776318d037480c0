/*
 * Static helpers for a virtual avatar feature, built around a root directory under the app data
 * dir that holds one subdirectory per resource unit. Each unit is checked against its res.cfg
 * manifest for completeness and version, and unit versions can be joined into, or compared with, a
 * '#'-separated string. Preference-backed flags record the pending upload, the per-user payment
 * choice and the shown goods version. Two in-memory atomic flags, uploading and zipLoadPending,
 * meet in onUploadStateChanged, which unzips cached zips once an upload ends. Gate methods check
 * the global restriction level, the instance count and wear units, and show a toast before
 * returning true.
 */
package com.bralefen.virtualimage.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.AESManager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.info.VirtualCommonBean.GenderBean;
import com.bralefen.virtualimage.info.VirtualCommonBean.GenderBean.ActionBeans.ActionBean;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.info.VirtualResInfo;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preload.PreResourceLoadZipMachine;
import com.bralefen.wallet.MyWalletCache;
import com.welsatix.ogre.base.MTOgreScene;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class VirtualConfig {
    /**
     * Filled on the first getRootDir call and reused after that; it always ends with a separator,
     * so callers append unit names directly.
     */
    private static String rootDirCache = null;
    private static Set<String> ignoredIds;

    public static String blockedToastMessage = "人物形象资源不完整，请退出快呀重试";
    public static String clientTooOldToast = "客户端版本过低，请更新版本后重新进入~";
    public static String clientTooOldViewToast = "当前客户端版本过低，暂不支持查看虚拟形象～";
    public static String giftClientTooOldToast = "当前客户端版本过低，礼物效果无法展示";


    static {
        // isIgnoredId answers true only for the ids added to this set, "-1" and "1".
        ignoredIds = new HashSet<>();
        ignoredIds.add("-1");
        ignoredIds.add("1");
        new HashSet<String>() {{
            add("1");
            add("2");
            add("5");
            add("3");
            add("4");
            add("6");
            add("28");
        }};
    }

    /**
     * Builds the app data dir plus "virtual" once and ensures the directory exists; later calls
     * return the cached string without checking the directory again.
     */
    public static String getRootDir() {
        if(rootDirCache == null) {
            rootDirCache = GlobalFunctionsLite.getAppDataDir(AppEnvLite.getContext()) + "virtual" + File.separator;
            GlobalFunctionsLite.ensureDir(rootDirCache);
        }
        return rootDirCache;
    }

    /**
     * A null or empty id returns false without consulting the set.
     */
    public static boolean isIgnoredId(String id) {
        if (!TextUtils.isEmpty(id)) {
            return ignoredIds.contains(id);
        }
        return false;
    }

    /**
     * Both toast gates treat more than one instance reported by VirtualGlobal as a reason to
     * block.
     */
    public static boolean hasMultipleInstances(){
        return VirtualGlobal.getInstanceCount() > 1;
    }

    /**
     * Walks a unit directory recursively against its res.cfg manifest and returns true for a
     * missing or non-directory path, a missing res.cfg, any listed entry that is absent, or any
     * listed subdirectory that is itself incomplete. For example, a manifest listing "tex" where
     * tex is a directory without its own res.cfg yields true. Listed plain files are only checked
     * for existence, and empty names are skipped.
     */
    private static boolean isDirIncomplete(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return true;
        }

        String path = dir.getAbsolutePath() + File.separator;
        File resCfgFile = new File(path + "res.cfg");
        if (!resCfgFile.exists()) {
            return true;
        }

        try {
            String resString = FileUtils.readFile(resCfgFile.getAbsolutePath());
            VirtualResInfo virtualResInfo = JSONUtils.fromJson(VirtualResInfo.class, resString);
            // A manifest whose file list is null or empty counts as complete once res.cfg has been
            // read and parsed.
            if (virtualResInfo.getFiles() != null && virtualResInfo.getFiles().size() > 0) {
                for (String fileName : virtualResInfo.getFiles()) {
                    if (!TextUtils.isEmpty(fileName)) {
                        File childFile = new File(path + fileName);
                        if (!childFile.exists()) {
                            return true;
                        } else {
                            if (childFile.isDirectory()) {
                                boolean isIncomplete = isDirIncomplete(childFile);
                                if (isIncomplete) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // Read or parse failures are reported as incomplete rather than thrown.
            return true;
        }
    }

    /**
     * Synchronized on the class, so it runs one at a time with isResOutdated. An empty unit name
     * returns false, meaning "not incomplete".
     */
    public static synchronized boolean isResIncomplete(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return false;
        }
        File rootFile = new File(getRootDir() + unit);
        return isDirIncomplete(rootFile);
    }

    /**
     * Same walk as isDirIncomplete, but every res.cfg along the way, nested ones included, must
     * carry exactly resVersion. For example, a root at 3 with a child directory at 2, checked
     * against 3, returns true at the child.
     */
    private static boolean isDirOutdated(File dir, int resVersion) {
        if (!dir.exists() || !dir.isDirectory()) {
            return true;
        }

        String path = dir.getAbsolutePath() + File.separator;
        File resCfgFile = new File(path + "res.cfg");
        if (!resCfgFile.exists()) {
            return true;
        }

        try {
            String resString = FileUtils.readFile(resCfgFile.getAbsolutePath());
            VirtualResInfo virtualResInfo = JSONUtils.fromJson(VirtualResInfo.class, resString);
            if (virtualResInfo.getResourceVersion() != resVersion) {
                return true;
            }

            if (virtualResInfo.getFiles() != null && virtualResInfo.getFiles().size() > 0) {
                for (String fileName : virtualResInfo.getFiles()) {
                    if (!TextUtils.isEmpty(fileName)) {
                        File childFile = new File(path + fileName);
                        if (!childFile.exists()) {
                            return true;
                        } else {
                            if (childFile.isDirectory()) {
                                boolean isOutdated = isDirOutdated(childFile, resVersion);
                                if (isOutdated) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * An empty unit name returns false, so it is never reported as outdated.
     */
    public static synchronized boolean isResOutdated(String unit, int resVersion) {
        if (TextUtils.isEmpty(unit)) {
            return false;
        }
        File rootFile = new File(getRootDir() + unit);
        return isDirOutdated(rootFile, resVersion);
    }


    /**
     * Held in memory only, unlike the persisted need-upload preference; it is set only by
     * onUploadStateChanged with status 0.
     */
    private static AtomicBoolean uploading = new AtomicBoolean(false);

    /** The preload polls no new data while the avatar is being uploaded. */
    public static boolean isPreloadPaused() {
        return isUploading();
    }

    public static boolean isUploading() {
        return uploading.get();
    }

    /**
     * Persisted in preferences, so it survives restarts and is independent of the in-memory
     * uploading flag.
     */
    public static void setNeedUpload(boolean need) {
        PreferenceManagerLite.setBoolean("virtual_image_need_upload", need);
    }

    public static boolean isNeedUpload() {
        return PreferenceManagerLite.getBoolean("virtual_image_need_upload", false);
    }

    /**
     * Requires a positive wallet balance and non-null nobility info for the current noble id.
     */
    public static boolean canUseHuajiaodou() {
        if (MyWalletCache.getBalance() <= 0L) {
            return false;
        }
        return NobilityManager.getInstance().getNobilityInfo(UserUtils.getNobleId()) != null;
    }

    /**
     * Returns the stored per-uid choice only for eligible users, otherwise true. The stored
     * default is false, so an eligible user who never chose gets false. The balance test repeats
     * the one inside canUseHuajiaodou.
     */
    public static boolean isPayWithCoin() {
        if (canUseHuajiaodou() && MyWalletCache.getBalance() > 0L) {
            boolean isUse = PreferenceManagerLite.getBoolean("virtual_buy_use_huajiaodou" + UserUtilsLite.getUid(), false);
            return isUse;
        }
        return true;
    }

    public static void setPayWithCoin(boolean use) {
        // Writes from ineligible users are dropped, so no choice can be stored before eligibility.
        if (canUseHuajiaodou()) {
            PreferenceManagerLite.setBoolean("virtual_buy_use_huajiaodou" + UserUtilsLite.getUid(), use);
        }
    }

    /**
     * Once stored, hasNewGoodsVersion reports true until markNewGoodsVersionShown copies this
     * value into the shown slot.
     */
    public static void setNewGoods(String goodsVersion) {
        PreferenceManagerLite.setString("virtual_new_goods_version", goodsVersion);
    }

    /**
     * A new goods version is flagged whenever the stored version differs from the last one marked
     * shown; both default to "", so nothing is flagged until setNewGoods stores a different
     * value.
     */
    public static boolean hasNewGoodsVersion() {
        String showGoodsVersion = PreferenceManagerLite.getString("virtual_show_new_goods_version", "");
        String clickGoodsVersion = PreferenceManagerLite.getString("virtual_new_goods_version", "");
        return !TextUtils.equals(showGoodsVersion, clickGoodsVersion);
    }

    public static void applyPbrProfile(MTOgreScene mtOgreScene) {
        // A PBR profile needs both the switch and device support. SDK levels above N_MR1 (API 25)
        // get 6 and older ones get 8, while every other case falls to 32.
        if (PreferenceManager.isPbrSwitchOn() && PreferenceManager.isPbrSupported()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                mtOgreScene.setPBRProfile(6);
            } else {
                mtOgreScene.setPBRProfile(8);
            }
        } else {
            mtOgreScene.setPBRProfile(32);
        }
    }

    /**
     * Copies the current goods version into the shown slot, clearing the hasNewGoodsVersion flag
     * until the next setNewGoods.
     */
    public static void markNewGoodsVersionShown() {
        String clickGoodsVersion = PreferenceManagerLite.getString("virtual_new_goods_version", "");
        PreferenceManagerLite.setString("virtual_show_new_goods_version", clickGoodsVersion);
    }

    /**
     * Only checks that the path exists, whether as a file or a directory; contents are not
     * validated, which is what isResIncomplete does.
     */
    public static boolean isResourceExists(String unit) {
        if (!TextUtils.isEmpty(unit)) {
            File virtualDir = new File(getRootDir() + unit);
            if (virtualDir != null && virtualDir.exists()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Reads resourceVersion from the unit's res.cfg. It returns -1 when the unit is empty, res.cfg
     * is missing, or reading or parsing fails. The one-element array means the loop runs at most
     * once.
     */
    public static int getResourceVersion2(String unit) {
        if (!TextUtils.isEmpty(unit)) {
            String path = getRootDir() + unit;
            String resPath = path + File.separator + "res.cfg";
            File[] resFiles = new File[]{new File(resPath)};
            int giftResourceVersion = -1;
            for (File file : resFiles) {
                if (file.exists()) {
                    try {
                        String resString = FileUtils.readFile(file.getAbsolutePath());
                        VirtualResInfo virtualResInfo = JSONUtils.fromJson(VirtualResInfo.class, resString);
                        giftResourceVersion = virtualResInfo.getResourceVersion();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return giftResourceVersion;
        }
        return -1;
    }

    /**
     * Joins each unit's getResourceVersion2 result with '#'. For example, unit a at version 4 and
     * a missing unit b give "4#-1". A null list and an empty list both give "".
     */
    public static String joinResourceVersions(List<String> units) {
        if (units != null) {
            StringBuffer resourceVersion = new StringBuffer("");
            for (int i = 0; i < units.size(); i++) {
                if (i != 0) {
                    resourceVersion.append("#");
                }
                resourceVersion.append(getResourceVersion2(units.get(i)));
            }
            return resourceVersion.toString();
        }
        return "";
    }

    /**
     * Compares positionally against the format produced by joinResourceVersions; counts must match, and
     * a missing unit must appear as "-1" to match. A null units list always returns false.
     */
    public static boolean isResourceVersionMatch(List<String> units, String resourceVersion) {
        if (units != null) {
            // resourceVersion must be non-null because it is split without a check. String.split
            // drops trailing empty parts, so "" yields [""] of length 1 and an empty units list
            // never matches. "4#" yields one part.
            String[] split = resourceVersion.split("#");
            if (split.length != units.size()) {
                return false;
            }
            for (int i = 0; i < units.size(); i++) {
                int newVersion = getResourceVersion2(units.get(i));
                // Compares text rather than numbers, so "04" does not match a version of 4.
                if (!TextUtils.equals(String.valueOf(newVersion), split[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Center-crops the file in place to 720x1280, and only when the height is exactly 1280 and the
     * width at least 720. For example, a width of 1080 gives offsetX 180, keeping columns 180 to
     * 899. Other sizes are left unchanged on disk, and the decoded bitmap is recycled either way.
     */
    public static void cropBitmapFile(String virtualJpgPath) {
        Bitmap srcBitmap = BitmapFactory.decodeFile(virtualJpgPath);
        if (srcBitmap == null) {
            return;
        }

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        if (width >= 720 && height == 1280) {
            Bitmap result = null;
            int offsetX = (width - 720) / 2;
            try {
                // A creation failure is logged and leaves the file untouched. For a source exactly
                // 720 wide, Android may return the source itself, and the isRecycled checks then
                // keep it from being recycled twice.
                result = Bitmap.createBitmap(srcBitmap, offsetX, 0, 720, 1280, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                // Overwrites the source path with the cropped image.
                BitmapUtils.saveBitmap(virtualJpgPath, result);
                if (result != null &&
                        !result.isRecycled()) {
                    result.recycle();
                }
            }
        }

        if (srcBitmap != null &&
                !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
    }

    /**
     * Returns the action_daiji entry only if its unit directory exists on disk. A null genderBean,
     * a missing action holder, a null entry or a missing directory all give null.
     */
    public static ActionBean getDaijiAction(GenderBean genderBean) {
        ActionBean daijiAction = null;
        if (genderBean != null && genderBean.getAction() != null) {
            daijiAction = genderBean.getAction().getAction_daiji();
            if (daijiAction != null) {
                String daijiUnit = daijiAction.getUnit();
                if (isResourceExists(daijiUnit)) {
                    return daijiAction;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDaijiAction, using the action_hudong entry.
     */
    public static ActionBean getHudongAction(GenderBean genderBean) {
        ActionBean hudongAction = null;
        if (genderBean != null && genderBean.getAction() != null) {
            hudongAction = genderBean.getAction().getAction_hudong();
            if (hudongAction != null) {
                String hudongUnit = hudongAction.getUnit();
                if (isResourceExists(hudongUnit)) {
                    return hudongAction;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDaijiAction, using the action_xuanyao entry.
     */
    public static ActionBean getXuanyaoAction(GenderBean genderBean) {
        ActionBean xuanyaoAction = null;
        if (genderBean != null && genderBean.getAction() != null) {
            xuanyaoAction = genderBean.getAction().getAction_xuanyao();
            if (xuanyaoAction != null) {
                String xuanyaoUnit = xuanyaoAction.getUnit();
                if (isResourceExists(xuanyaoUnit)) {
                    return xuanyaoAction;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDaijiAction, using the action_huanzhuang entry.
     */
    public static ActionBean getHuanzhuangAction(GenderBean genderBean) {
        ActionBean huanzhuangAction = null;
        if (genderBean != null && genderBean.getAction() != null) {
            huanzhuangAction = genderBean.getAction().getAction_huanzhuang();
            if (huanzhuangAction != null) {
                String huanzhuanUnit = huanzhuangAction.getUnit();
                if (isResourceExists(huanzhuanUnit)) {
                    return huanzhuangAction;
                }
            }
        }
        return null;
    }

    /**
     * Existence of the file is not checked.
     */
    public static String getBackgroundPath() {
        return VirtualConfig.getRootDir() + "background.jpg";
    }

    /**
     * Returns true, after showing a toast, when the caller should stop. A global restriction is
     * checked first and shows the blocked message. Multiple instances, or any wear of a non-empty
     * goodsId that VirtualGoodsListManager reports as unusable, show the too-old message.
     * onlyWatch selects the viewing variant of that message.
     */
    public static boolean checkWearsAndToast(boolean onlyWatch, String goodsId) {
        if (hasGlobalRestriction()) {
            ToastUtils.showToast(AppEnvLite.getContext(), blockedToastMessage, true, true);
            return true;
        }
        boolean isMultipleInstance = hasMultipleInstances();
        // The wear check is skipped when multiple instances already block, since the result would
        // be the same.
        if (!TextUtils.isEmpty(goodsId) && !isMultipleInstance) {
            VirtualPropertyInfo virtualPropertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(goodsId, true);
            if (virtualPropertyInfo != null && virtualPropertyInfo.getWears() != null && virtualPropertyInfo.getWears().size() > 0) {
                for (int i = 0; i < virtualPropertyInfo.getWears().size(); i++) {
                    String wearId = virtualPropertyInfo.getWears().get(i);
                    if (!TextUtils.isEmpty(wearId)) {
                        boolean canUse = VirtualGoodsListManager.getInstance().canUseUnit(wearId);
                        if (!canUse) {
                            // Reusing the flag sends an unusable wear down the same too-old toast
                            // path; the first unusable wear stops the loop.
                            isMultipleInstance = true;
                            break;
                        }
                    }
                }
            }
        }
        if (isMultipleInstance) {
            if (onlyWatch) {
                ToastUtils.showToast(AppEnvLite.getContext(), clientTooOldViewToast, true, true);
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), clientTooOldToast, true, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the same first two gates as checkWearsAndToast, but with caller-supplied messages
     * and no wear check.
     */
    public static boolean showBlockedToast(String blockToast, String multipleToast) {
        if (hasGlobalRestriction()) {
            ToastUtils.showToast(AppEnvLite.getContext(), blockToast, true, true);
            return true;
        }
        boolean isMultipleInstance = hasMultipleInstances();
        if (isMultipleInstance) {
            ToastUtils.showToast(AppEnvLite.getContext(), multipleToast, true, true);
            return true;
        }
        return false;
    }

    public static void onUploadStateChanged(boolean uploading, boolean result, int status) {
        // Only status 0 changes any state; other statuses and the result argument are ignored.
        switch (status) {
            case 0:
                VirtualConfig.uploading.set(uploading);
                // When an upload ends with zips waiting, they are unzipped at that point. Clearing
                // uploading also ends isPreloadPaused. zipLoadPending is not cleared here.
                if (!uploading && VirtualConfig.zipLoadPending.get()) {
                    PreResourceLoadZipMachine.unzipCachedZips();
                }
                break;
        }
    }

    public static boolean hasGlobalRestriction() {
        // Any level above zero blocks both toast gates.
        return VirtualGlobal.getRestrictionLevel() > 0;
    }

    /**
     * This class reads the flag only in onUploadStateChanged and never sets or clears it.
     */
    public static AtomicBoolean zipLoadPending = new AtomicBoolean(false);

    public static String encryptString(String input) {
        // Both helpers pass the same key string to AESManager, so decryptString reverses only
        // strings produced by encryptString.
        return AESManager.encrypt(input, "AES_KEY_16_BYTES");
    }

    public static String decryptString(String encrypted) {
        return AESManager.decrypt(encrypted, "AES_KEY_16_BYTES");
    }
}
