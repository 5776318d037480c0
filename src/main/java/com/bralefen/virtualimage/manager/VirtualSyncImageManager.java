/*
 * Decides whether the user's current image must be recaptured and then starts the capture. sync
 * checks two preference switches and calls requestSync, which fetches hall data; if preload has
 * not finished it only sets needsSync, and a later refresh runs syncCurrentImage instead.
 * syncCurrentImage checks that every wear can be used, then compares the wears and resource
 * versions stored under the image id with the current ones. captureMineImage reloads the owned
 * list before handing the result to the capture manager. The static property and version helpers
 * hold per-id preference state, which VirtualSaveManager writes after a successful save.
 */
package com.bralefen.virtualimage.manager;

import com.bralefen.virtualimage.manager.VirtualCommonManager;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.listener.IVirtualUpdataStateListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Recaptures the user's current image when its wears or their resource versions differ from what
 * was stored after the last save.
 */
public class VirtualSyncImageManager {
    private static final String TAG = "VirtualSyncImageManager";

    private static VirtualSyncImageManager instance;
    /**
     * Set when hall data arrives before preload finishes; refresh then runs the sync later.
     */
    private AtomicBoolean needsSync = new AtomicBoolean(false);

    public static VirtualSyncImageManager getInstance() {
        // Not synchronized, like the other managers, so concurrent first calls could each build
        // and init an instance; init has an empty body.
        if (instance == null) {
            instance = new VirtualSyncImageManager();
            instance.init();
        }
        return instance;
    }

    public void init() {

    }

    private void syncCurrentImage() {
        VirtualHallImageInfo hallInfo = VirtualHallDataManager.getInstance().getHallInfo();
        if (hallInfo != null && hallInfo.getCurrent() != null) {
            // Only a non-empty property on an image with a positive id is synced; otherwise
            // nothing happens and nothing is logged.
            if (!TextUtils.isEmpty(hallInfo.getCurrent().getProperty()) && hallInfo.getCurrent().getId() > 0) {
                String currentProperty = hallInfo.getCurrent().getProperty();
                VirtualPropertyInfo newVirtualPropertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(currentProperty, true);
                if (newVirtualPropertyInfo != null) {
                    if (newVirtualPropertyInfo.getWears() != null && newVirtualPropertyInfo.getWears().size() > 0) {
                        for (int i = 0; i < newVirtualPropertyInfo.getWears().size(); i++) {
                            String unit = newVirtualPropertyInfo.getWears().get(i);
                            // Stops on the first wear this client cannot render, or when a higher
                            // priority version is required.
                            if (!VirtualGoodsListManager.getInstance().canUseUnit(unit)||VirtualGlobal.getMaxPriorityVersion()>1) {
                                LogManager.getInstance().log("virtual_" + TAG, "doSyncImage:isClientVersionOk not ok =  " + unit);
                                return;
                            }
                        }
                        // An image is recaptured when the wears or their resource versions changed
                        VirtualPropertyInfo oldVirtualPropertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(getSavedProperty(hallInfo.getCurrent().getId()), true);
                        boolean isNeedUpdata;
                        // For example, stored wears [a,b] against current [a,b] with matching
                        // versions gives false, while current [b,a] gives true. Either way the
                        // capture below still runs; the flag is only passed on.
                        if(!isSameWears(oldVirtualPropertyInfo, newVirtualPropertyInfo)||!VirtualConfig.isResourceVersionMatch(newVirtualPropertyInfo.getWears(), VirtualSyncImageManager.getVersion(hallInfo.getCurrent().getId()))){
                            isNeedUpdata=true;
                        }else {
                            isNeedUpdata=false;
                        }
                        captureMineImage(hallInfo.getCurrent().getProperty(), UserUtilsLite.getUserId(), String.valueOf(hallInfo.getCurrent().getId()), hallInfo.getCurrent().getCurrentGender(), isNeedUpdata);
                        LogManager.getInstance().log("virtual_" + TAG, "doSyncImage:onSuccess isNeedUpdata = "+isNeedUpdata);
                    } else if (!TextUtils.equals(UserUtilsLite.getGender(), hallInfo.getCurrent().getCurrentGender())
                            && TextUtils.equals(UserUtilsLite.getGender(), "F") && hallInfo.getCurrent().getAmount() == 0) {
                        // With no wears, a female user whose current image has another gender and
                        // zero amount gets the female defaults saved as current. The null listener
                        // means the outcome is not reported.
                        VirtualSaveManager.saveDefaultProperty(VirtualCommonManager.getInstance().getCommonBean(),
                                String.valueOf(hallInfo.getCurrent().getId()), "F", 1, null);
                    }
                }
            }
        } else {
            LogManager.getInstance().log("virtual_" + TAG, "doCheckData:info != null&&info.getCurrent() != null ");
        }
    }

    public void refresh() {
        // Both the feature switch and the sync switch must be on, the same pair sync checks.
        if (PreferenceManager.isVirtualImageEnabled() && PreferenceManager.isVirtualImageSyncEnabled()) {
            // Only syncs a pending request. The flag is not reset here, so later calls sync again
            // until requestSync clears it.
            if (needsSync.get()) {
                syncCurrentImage();
            }
        }
    }

    /**
     * Two nulls or the same object count as equal. A null old info against a non-null new one
     * gives false, so an id with nothing usable stored is flagged for update.
     */
    private boolean isSameWears(VirtualPropertyInfo info1, VirtualPropertyInfo info2) {
        if (info1 == info2) {
            return true;
        }
        if(info1==null||info2==null){
            return false;
        }
        // Assumes both wear lists are non-null once the objects are non-null. Order matters, so
        // the same wears in another order count as different.
        if(info1.getWears().size()!=info2.getWears().size()){
            return false;
        }
        for(int i=0;i<info1.getWears().size();i++){
            String unit1=info1.getWears().get(i);
            String unit2=info2.getWears().get(i);
            if(!TextUtils.equals(unit1,unit2)){
                return false;
            }
        }
        return true;
    }

    public void sync() {
        if (PreferenceManager.isVirtualImageEnabled() && PreferenceManager.isVirtualImageSyncEnabled()) {
            requestSync();
        }
    }

    /**
     * Key prefixes "virtual_" and "virtual_ver_" keep the property and its resource versions
     * stored per id.
     */
    public static String getSavedProperty(long uid) {
        // Returns the empty string when nothing is stored for the id. The lookup uses the numeric
        // id, while saveProperty builds the same key from the id's string form.
        return PreferenceManagerLite.getString("virtual_" + uid, "");
    }

    public static void saveProperty(String uid, String property) {
        PreferenceManagerLite.setString("virtual_" + uid, property);
        // If the property does not parse, the property is stored but the version key keeps its
        // earlier value.
        VirtualPropertyInfo info = VirtualPropertyInfo.getVirtualPropertyInfo(property, true);
        if (info != null) {
            // The versions are stored together with the property so that later syncs can detect
            // changes in resources alone.
            saveVersion(uid, VirtualConfig.joinResourceVersions(info.getWears()));
        }
    }

    public static String getVersion(long uid) {
        return PreferenceManagerLite.getString("virtual_ver_" + uid, "");
    }

    public static void saveVersion(String uid, String version) {
        // The stored string is the joined form from joinResourceVersions and is later compared by
        // isResourceVersionMatch.
        PreferenceManagerLite.setString("virtual_ver_" + uid, version);
    }

    public void requestSync() {
        VirtualHallDataManager.getInstance().requestHallData(new VirtualHallDataManager.IVirtualHallDataListener() {
            @Override
            public void onSuccess(VirtualHallImageInfo hallImageInfo) {
                // Preload is checked first, so hall data that arrives early leaves needsSync set
                // without syncing.
                if (!VirtualGlobal.isPreloadFinished()) {
                    LogManager.getInstance().log("virtual_" + TAG, "doSyncImage:wait for preload");
                    needsSync.set(true);
                    return;
                }
                // The flag is cleared before the priority check, so a sync blocked by that check
                // is not repeated by refresh.
                needsSync.set(false);
                if (VirtualGlobal.getMaxPriorityVersion()> 1) {
                    LogManager.getInstance().log("virtual_" + TAG, "doSyncImage:getMaxPriorityVersion not ok");
                    return;
                }
                syncCurrentImage();
            }

            @Override
            public void onFailed(int error, String msg) {
                // A failed hall request is only logged and leaves needsSync as it was.
                LogManager.getInstance().log("virtual_" + TAG, "doSyncImage:onFailed error = " + error + ",msg = " + msg);
            }
        });
    }

    private void captureMineImage(final String property, final String uid, final String userid, final String gender, final boolean needUpdata) {
        // The owned list is always fetched fresh before capture; a failed fetch skips the capture.
        VirtualMineListManager.getInstance().loadMineList(new IVirtualUpdataStateListener() {
            @Override
            public void onUpdateSuccess(List<VirtualMallItemInfo> items) {
                // The returned items are not used. userid carries the image id and uid the user
                // id, as passed from syncCurrentImage, and applyData gets them in that order with
                // no listener.
                VirtualCaptureManager.getInstance().applyData(userid, uid, property, gender, needUpdata, null);
            }

            @Override
            public void onFailed() {
                LogManager.getInstance().log("virtual_" + TAG, "getMineImage:onFailed ");
            }
        }, false);
    }
}
