/*
 * Keeps the settings and checks for the virtual avatar feature in static helpers, backed by shared
 * preferences and by a resource directory under the app's files path. Resource units are folders
 * under getVirtualDir(), and each holds a res.cfg JSON file that lists its files and a resource
 * version. The existence, version and completeness checks all read that layout, and the version
 * string helpers join per-unit versions with '#'. Other helpers show limit toasts while
 * preloading, choose a render profile, crop a saved image and store new-goods and purchase
 * preferences.
 */
package com.ixvavan.kuaiya.virtualimage.manager;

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
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.info.VirtualResInfo;
import com.welsatix.ogre.base.MTOgreScene;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirtualConfig {

    /**
     * Holds the unit values that isAllowedType accepts; the static block below fills it with
     * exactly "-1" and "1".
     */
    private static Set<String> allowedTypes = new HashSet<>();

    static {
        allowedTypes.add("-1");
        allowedTypes.add("1");
    }

    static {
        new HashSet<String>() {
            {
                add("1");
                add("2");
                add("5");
                add("3");
                add("4");
                add("6");
                add("28");
            }
        };
    }

    private static String virtualDir = null;
    public static String resourceIncompleteTip = "人物形象资源不完整，请退出快呀重试";
    public static String versionTooLowTip = "客户端版本过低，请更新版本后重新进入~";
    public static String viewUnsupportedTip = "当前客户端版本过低，暂不支持查看虚拟形象～";
    public static String giftUnsupportedTip = "当前客户端版本过低，礼物效果无法展示";
    /**
     * Compares the latest known goods version with the last one marked as shown. Both default to
     * "", so with nothing stored this returns false; setNewGoodsVersion("7") then makes it true
     * until markNewGoodsVersionShown copies "7" across.
     */
    public static boolean hasNewGoods() {
        boolean has = false;
        if (!TextUtils.equals(PreferenceManagerLite.getString("virtual_show_new_goods_version", ""), PreferenceManagerLite.getString("virtual_new_goods_version", ""))) {
            has = true;
        }
        return has;
    }

    public static void setNewGoodsVersion(String version) {
        PreferenceManagerLite.putString("virtual_new_goods_version", version);
    }

    public static void setNeedUpload(boolean need) {
        PreferenceManagerLite.putBoolean("virtual_image_need_upload", need);
    }

    public static void markNewGoodsVersionShown() {
        PreferenceManagerLite.putString("virtual_show_new_goods_version", PreferenceManagerLite.getString("virtual_new_goods_version", ""));
    }

    public static boolean isNeedUpload() {
        return PreferenceManagerLite.getBoolean("virtual_image_need_upload", false);
    }

    /**
     * Empty or null input returns false before the set lookup.
     */
    public static boolean isAllowedType(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return false;
        }
        return allowedTypes.contains(unit);
    }

    /**
     * Encrypts and decrypts with the same fixed key constant, so text from encryptText is meant to
     * go back through decryptText.
     */
    public static String encryptText(String pre) {
        return AESManager.encrypt(pre, "YOUR_AES_KEY_16B");
    }

    public static String decryptText(String post) {
        return AESManager.decrypt(post, "YOUR_AES_KEY_16B");
    }

    /**
     * Only checks that the unit directory exists; a partial download still passes, unlike
     * isResourceComplete.
     */
    public static boolean isResourceExists(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return false;
        }
        String dirStr = getVirtualDir() + unit;
        File dir = new File(dirStr);
        return dir.exists();
    }

    /**
     * Preloading counts as active while any preload is still running, which is a count above zero.
     */
    public static boolean isPreloading() {
        return VirtualGlobal.getPreloadingCount() > 0;
    }

    public static boolean hasPreloadOverOne() {
        return VirtualGlobal.getPreloadCount() > 1;
    }

    /**
     * Returns true when a toast was shown. While preloading it shows the incomplete-resource tip.
     * Otherwise it shows a version tip if more than one preload has run, or if the parsed params
     * list any non-empty wear that VirtualGoodsListManager does not treat as a small-client unit.
     * The tip text depends on isViewMode.
     */
    public static boolean showUnavailableToast(boolean isViewMode, String virtualImageParams) {
        if (VirtualConfig.isPreloading()) {
            ToastUtils.showToast(AppEnvLite.getContext(), VirtualConfig.resourceIncompleteTip, true, true);
            return true;
        }
        boolean has = VirtualConfig.hasPreloadOverOne();
        // Wears are only inspected when the preload count alone has not already decided the
        // result.
        if (!TextUtils.isEmpty(virtualImageParams) && !has) {
            VirtualPropertyInfo vpi = VirtualPropertyInfo.getVirtualPropertyInfo(virtualImageParams, true);
            if (vpi != null && vpi.getWears() != null && vpi.getWears().size() > 0) {
                for (int i = 0; i < vpi.getWears().size(); i++) {
                    String wear = vpi.getWears().get(i);
                    if (!TextUtils.isEmpty(wear)) {
                        if (!VirtualGoodsListManager.getInstance().isSmallClientUnit(wear)) {
                            has = true;
                            // One unsupported wear is enough, so the scan stops at the first
                            // match.
                            break;
                        }
                    }
                }
            }
        }
        if (has) {
            if (isViewMode) {
                ToastUtils.showToast(AppEnvLite.getContext(), VirtualConfig.viewUnsupportedTip, true, true);
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), VirtualConfig.versionTooLowTip, true, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Same order as showUnavailableToast: the preloading check wins over the preload-count check,
     * and the caller supplies both messages.
     */
    public static boolean showLimitToast(String toastPreloading, String toastHasPreloadOverOne) {
        if (VirtualConfig.isPreloading()) {
            ToastUtils.showToast(AppEnvLite.getContext(), toastPreloading, true, true);
            return true;
        } else if (VirtualConfig.hasPreloadOverOne()) {
            ToastUtils.showToast(AppEnvLite.getContext(), toastHasPreloadOverOne, true, true);
            return true;
        }
        return false;
    }

    /**
     * Reads the resourceVersion from the unit's res.cfg. It returns -1 when the unit is empty, the
     * file is missing, or reading or parsing fails, so callers get -1 for any unusable unit.
     */
    public static int getResourceVersion2(String unit) {
        if (!TextUtils.isEmpty(unit)) {
            String dirStr = getVirtualDir() + unit + File.separator + "res.cfg";
            File cfg = new File(dirStr);
            if (cfg.exists()) {
                try {
                    VirtualResInfo virtualResInfo = JSONUtils.fromJson(VirtualResInfo.class, FileUtils.readFileToString(cfg.getAbsolutePath()));
                    return virtualResInfo.getResourceVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Builds the path once and caches it, creating the directory on first use. The path ends with
     * a separator so callers can append a unit name directly.
     */
    public static String getVirtualDir() {
        if (virtualDir == null) {
            virtualDir = GlobalFunctionsLite.getFilesDirPath(AppEnvLite.getContext()) + "virtual" + File.separator;
            GlobalFunctionsLite.makeDirs(virtualDir);
        }
        return virtualDir;
    }

    /**
     * The profile is picked only when PBR is both enabled and supported. SDK levels above 25 get
     * one value and older ones another, and every other case falls through to the third value.
     */
    public static void applyPbrProfile(MTOgreScene scene) {
        if (PreferenceManager.isVirtualPbrEnabled() && PreferenceManager.isVirtualPbrSupported()) {
            int version = Build.VERSION.SDK_INT;
            if(version>25) {
                scene.setPBRProfile(6);
            }else{
                scene.setPBRProfile(8);
            }
        } else {
            scene.setPBRProfile(32);
        }
    }

    /**
     * Returns true by default. Only a user who passes isNobility and has a positive balance reads
     * the per-user stored choice, which itself defaults to false.
     */
    public static boolean isUseBeansEnabled() {
        if (isNobility()) {
            if (MyWalletCache.getBalance() > 0) {
                return PreferenceManagerLite.getBoolean("virtual_buy_use_huajiaodou" + UserUtilsLite.getUserId(), false);
            }
        }
        return true;
    }

    /**
     * The choice is stored only for users who pass isNobility; for others the call does nothing.
     */
    public static void setUseBeans(boolean enabled) {
        if (isNobility()) {
            PreferenceManagerLite.putBoolean("virtual_buy_use_huajiaodou" + UserUtilsLite.getUserId(), enabled);
        }
    }

    public static String getBackgroundPath() {
        return getVirtualDir() + "background.jpg";
    }

    /**
     * Produces one version per unit in list order, joined by '#'. For units whose versions are 3
     * and missing, the result is "3#-1". A null list gives "".
     */
    public static String joinResourceVersions(List<String> defaultUnits) {
        if (defaultUnits != null) {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < defaultUnits.size(); i++) {
                if (i != 0) {
                    sb.append("#");
                }
                sb.append(getResourceVersion2(defaultUnits.get(i)));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the idle action only if its unit directory is already on disk, otherwise null. The
     * three methods below follow the same rule for their own actions.
     */
    public static VirtualCommonBean.GenderBean.ActionBeans.ActionBean getDaijiAction(VirtualCommonBean.GenderBean gb) {
        if (gb != null && gb.getAction() != null) {
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean daiji = gb.getAction().getAction_daiji();
            if (daiji != null && isResourceExists(daiji.getUnit())) {
                return daiji;
            }
        }
        return null;
    }

    public static VirtualCommonBean.GenderBean.ActionBeans.ActionBean getXuanyaoAction(VirtualCommonBean.GenderBean gb) {
        if (gb != null && gb.getAction() != null) {
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean xuanyao = gb.getAction().getAction_xuanyao();
            if (xuanyao != null && isResourceExists(xuanyao.getUnit())) {
                return xuanyao;
            }
        }
        return null;
    }

    public static VirtualCommonBean.GenderBean.ActionBeans.ActionBean getHuanzhuangAction(VirtualCommonBean.GenderBean gb) {
        if (gb != null && gb.getAction() != null) {
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean huanzhuang = gb.getAction().getAction_huanzhuang();
            if (huanzhuang != null && isResourceExists(huanzhuang.getUnit())) {
                return huanzhuang;
            }
        }
        return null;
    }

    public static VirtualCommonBean.GenderBean.ActionBeans.ActionBean getHudongAction(VirtualCommonBean.GenderBean gb) {
        if (gb != null && gb.getAction() != null) {
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean hudongAction = gb.getAction().getAction_hudong();
            if (hudongAction != null && isResourceExists(hudongAction.getUnit())) {
                return hudongAction;
            }
        }
        return null;

    }

    /**
     * Decodes the file and, only for images exactly 1280 high and at least 720 wide, overwrites
     * the file with a horizontally centred 720x1280 crop. For width 1080, startX = (1080 - 720) /
     * 2 = 180. Other sizes leave the file unchanged.
     */
    public static void cropBitmapToScreen(String localPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= 720 && height == 1280) {
            Bitmap aimbitmap = null;
            int startX = (width - 720) / 2;
            try {
                // A failed crop leaves aimbitmap null, so the original file is kept and only the
                // decoded bitmap is released.
                aimbitmap = Bitmap.createBitmap(bitmap, startX, 0, 720, 1280, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (aimbitmap != null) {
                BitmapUtils.saveBitmap(localPath, aimbitmap);
                if (!aimbitmap.isRecycled()) {
                    aimbitmap.recycle();
                }
            }

        }
        // The source bitmap is recycled on every path after decoding, whether or not a crop was
        // saved.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Splits the stored '#'-joined string and requires the same count and, in order, the same
     * current version per unit. "3#-1" matches units whose versions are 3 and missing. A null unit
     * list is never a match.
     */
    public static boolean isResourceVersionMatch(List<String> units, String resourceVersions) {
        if (units != null) {
            String[] result = resourceVersions.split("#");
            if (result.length == units.size()) {
                for (int i = 0; i < units.size(); i++) {
                    int version = getResourceVersion2(units.get(i));
                    // Versions are compared as strings, so the stored parts must be in the plain
                    // String.valueOf form written by joinResourceVersions.
                    if (!TextUtils.equals(String.valueOf(version), result[i])) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * A balance of zero or less returns false before the nobility lookup for the current uid.
     */
    public static boolean isNobility() {
        if (MyWalletCache.getBalance() <= 0) {
            return false;
        }
        return NobilityManager.getInstance().getNobilityInfo(UserUtils.getUid()) != null;
    }

    /**
     * Synchronized on the class, so concurrent completeness checks through this method run one at
     * a time. Empty input counts as incomplete.
     */
    public static synchronized boolean isResourceComplete(String resPath) {
        if (TextUtils.isEmpty(resPath)) {
            return false;
        }
        String path = VirtualConfig.getVirtualDir() + resPath;
        File file = new File(path);
        return !checkResourceIncomplete(file);
    }

    // Returns true when the directory, its res.cfg or any file listed in it is missing or unreadable.
    private static boolean checkResourceIncomplete(File file) {
        if (file.exists() && file.isDirectory()) {
            String pathPrefix = file.getAbsolutePath() + File.separator;
            String currentCfgName = "res.cfg";
            File cfgFile = new File(pathPrefix + currentCfgName);
            if (!cfgFile.exists()) {
                return true;
            }
            VirtualResInfo virtualResInfo = null;
            try {
                virtualResInfo = JSONUtils.fromJson(VirtualResInfo.class, FileUtils.readFileToString(cfgFile.getAbsolutePath()));
                // A res.cfg with no files list or an empty one counts as complete once the file
                // itself exists and parses.
                if (virtualResInfo.getFiles() != null && virtualResInfo.getFiles().size() > 0) {
                    for (String resPath : virtualResInfo.getFiles()) {
                        if (!TextUtils.isEmpty(resPath)) {
                            // Listed entries are resolved relative to the directory that holds
                            // this res.cfg.
                            File subfile = new File(pathPrefix + resPath);
                            if (!subfile.exists()) {
                                return true;
                            }
                            // Plain files only need to exist, but a listed subdirectory must in
                            // turn carry its own complete res.cfg.
                            if (subfile.isDirectory()) {
                                boolean outdated = checkResourceIncomplete(subfile);
                                if (outdated) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A res.cfg that cannot be read or parsed is treated the same as a missing file.
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * An empty unit is reported as not outdated, unlike isResourceComplete, which treats empty
     * input as incomplete. A missing unit directory counts as outdated.
     */
    public static boolean isResourceOutdated(String unit, int resourceVersion) {
        if (TextUtils.isEmpty(unit)) {
            return false;
        }
        String path = VirtualConfig.getVirtualDir() + unit;
        File file = new File(path);
        return checkResourceOutdated(file, resourceVersion);
    }

    // Like checkResourceIncomplete, but also returns true when any res.cfg has a different resource version.
    private static boolean checkResourceOutdated(File file, int resourceVersion) {
        if (file.exists() && file.isDirectory()) {
            String pathPrefix = file.getAbsolutePath() + File.separator;
            String currentCfgName = "res.cfg";
            File cfgFile = new File(pathPrefix + currentCfgName);
            if (!cfgFile.exists()) {
                return true;
            }
            VirtualResInfo virtualResInfo = null;
            try {
                virtualResInfo = JSONUtils.fromJson(VirtualResInfo.class, FileUtils.readFileToString(cfgFile.getAbsolutePath()));
                // The same expected version is passed down, so every nested res.cfg must carry it.
                // A unit whose root is version 5 but with a subfolder at 4 counts as outdated.
                if (virtualResInfo.getResourceVersion() != resourceVersion) {
                    return true;
                }
                if (virtualResInfo.getFiles() != null && virtualResInfo.getFiles().size() > 0) {
                    for (String resPath : virtualResInfo.getFiles()) {
                        if (!TextUtils.isEmpty(resPath)) {
                            File subfile = new File(pathPrefix + resPath);
                            if (!subfile.exists()) {
                                return true;
                            }
                            if (subfile.isDirectory()) {
                                boolean outdated = checkResourceOutdated(subfile, resourceVersion);
                                if (outdated) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Read or parse failures count as outdated, which leads the caller to refresh the
                // resource.
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
