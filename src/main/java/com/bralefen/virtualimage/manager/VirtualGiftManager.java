/*
 * Builds the avatar descriptions used when showing virtual-image gift effects. It produces the
 * current user's own property JSON, and it turns a gift sender's property string into a
 * VirtualPersonInfo. Each path starts from the gender's default wears and adds any parsed custom
 * wears. Every wear then goes through a replacement pass: a unit the goods list rejects, or whose
 * resource is missing locally, is swapped for up to two replacement units. The whole result is
 * dropped (null) if any resulting resource is still missing. Gender templates come from
 * VirtualCommonManager and hall data from VirtualHallDataManager, so those must be loaded first
 * for the sender paths to return anything.
 */
package com.bralefen.virtualimage.manager;

import com.bralefen.virtualimage.manager.VirtualCommonManager;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.info.VirtualUintMapInfo;

import java.util.ArrayList;
import java.util.List;

public class VirtualGiftManager {

    private static final String TAG = "VirtualGiftManager";

    /**
     * Created lazily on the first getInstance call and returned unchanged afterwards.
     */
    private static VirtualGiftManager sInstance;

    /**
     * getMineImage prunes expired entries from this list in place, so the list is mutated whenever
     * that method runs.
     */
    private List<VirtualMallItemInfo> mallItems = null;

    /** The user's own live (host side) is on. */
    private volatile boolean enabled;

    /** The user publishes a stream in a link as a viewer. */
    private volatile boolean linkPublishing;

    /**
     * The null check and assignment are not synchronized, so the single-instance guarantee holds
     * only when the first call happens on one thread.
     */
    public static VirtualGiftManager getInstance() {
        if (sInstance == null) {
            sInstance = new VirtualGiftManager();
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLinkPublishing(boolean linkPublishing) {
        this.linkPublishing = linkPublishing;
    }

    /**
     * Returns an empty string when either argument is null. Otherwise it returns bean.property as
     * is when it parses and belongs to the logged-in user, and in every other case returns freshly
     * built JSON for that user.
     */
    public String getMineImage(VirtualCurrentBean bean, final VirtualCommonBean commonInfo) {
        if (bean == null || commonInfo == null) {
            LogManager.getInstance().log("virtual_" + TAG, "getMineImage:bean == null||commonBean == null");
            return "";
        } else {
            if (mallItems != null) {
                // Walks backwards so that removing index i does not shift the entries still to be
                // checked.
                for (int i = mallItems.size() - 1; i >= 0; i--) {
                    if (VirtualMineListManager.getInstance().isExpired(mallItems.get(i))) {
                        LogManager.getInstance().log("virtual_" + TAG, "getMineImage:" + "isExpire" + " " + mallItems.get(i).getName());
                        mallItems.remove(i);
                    }
                }
            }
            // An empty property skips straight to building a default one.
            if (TextUtils.isEmpty(bean.property)) {

            } else {
                // A parse exception or a property owned by another uid is not returned. Control
                // falls through to the rebuilt default below.
                try {
                    VirtualPropertyInfo propertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(bean.property, true);
                    if (propertyInfo != null) {
                        if (TextUtils.equals(UserUtilsLite.getUserId(), propertyInfo.getUid())) {
                            return bean.property;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The rebuilt property has the current user id, the bean's numeric id as a string, and
            // its currentGender.
            VirtualPropertyInfo propertyInfo = new VirtualPropertyInfo();
            propertyInfo.setUid(UserUtilsLite.getUserId());
            propertyInfo.setId(String.valueOf(bean.id));
            propertyInfo.setGender(bean.currentGender);
            VirtualCommonBean.GenderBean genderBean = null;
            // Only exactly "M" or "F" select a template. Any other gender leaves genderBean null,
            // so no wears are set on the rebuilt property.
            if (TextUtils.equals(bean.currentGender, "M")) {
                genderBean = commonInfo.getM();
            } else if (TextUtils.equals(bean.currentGender, "F")) {
                genderBean = commonInfo.getF();
            }
            if (genderBean != null && genderBean.getDefaultWears() != null) {
                propertyInfo.setWears(genderBean.getDefaultWears());
            }
            return propertyInfo.getJsonString(true);
        }
    }

    /**
     * Parses a sender's property string into a person to render. It returns null when hall data or
     * the gender template is missing, or when any final wear resource is absent. isShowToast only
     * decides whether the user is told about that last case.
     */
    public VirtualPersonInfo getSenderImage(String senderPropertyStr, boolean isShowToast) {
        VirtualPropertyInfo propertyInfo = null;
        VirtualPersonInfo personInfo = new VirtualPersonInfo();
        if (TextUtils.isEmpty(senderPropertyStr)) {

        } else {
            // The raw string is kept on the result even if parsing below fails.
            personInfo.property = senderPropertyStr;
            try {
                propertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(senderPropertyStr, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An unparsable, empty or id-less property falls back to a plain default doll based on the
        // hall's current image.
        if (propertyInfo == null || TextUtils.isEmpty(propertyInfo.getId())) {
            if (VirtualHallDataManager.getInstance().getHallInfo() == null || VirtualHallDataManager.getInstance().getHallInfo().getCurrent() == null) {
                LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:mVirtualHallImageInfo == null || mVirtualHallImageInfo.getCurrent() == null");
                return null;
            } else {
                LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: info == null,make image");
                //公仔未换装，默认
                personInfo.imageId = VirtualHallDataManager.getInstance().getHallInfo().getCurrent().getId() + "_make";
                VirtualCommonBean.GenderBean genderBean = VirtualCommonManager.getInstance().getMaleBean();
                if (genderBean == null) {
                    LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:genderBean == null");
                    return null;
                }
                personInfo.imageStandard = genderBean.getDollID();
                List<String> wears = new ArrayList<>();
                wears.addAll(genderBean.getDefaultWears());
                personInfo.listWears = wears;
                return personInfo;
            }
        } else {
            personInfo.imageId = propertyInfo.getId();
            personInfo.uid = propertyInfo.getUid();
            personInfo.setGender(propertyInfo.getGender());
            VirtualCommonBean.GenderBean genderBean = null;
            // Any gender other than exactly "F", including null, uses the male template.
            if (TextUtils.equals(propertyInfo.getGender(), "F")) {
                genderBean = VirtualCommonManager.getInstance().getFemaleBean();
            } else {
                genderBean = VirtualCommonManager.getInstance().getMaleBean();
            }
            if (genderBean == null) {
                LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:genderBean == null");
                return null;
            } else {
                personInfo.imageStandard = genderBean.getDollID();
                List<String> wears = new ArrayList<>();
                wears.addAll(genderBean.getDefaultWears());
                // Default wears come first and custom wears follow, so the backwards loop below
                // checks custom wears before defaults.
                wears.addAll(propertyInfo.getWears());
                //版本不支持或资源不可用时换成替换部件
                for (int i = wears.size() - 1; i >= 0; i--) {
                    String id = wears.get(i);
                    String replace2 = null;
                    // A unit rejected by canUseUnit that has no map info, or no replacements,
                    // keeps its original id and survives if its resource exists.
                    if (!VirtualGoodsListManager.getInstance().canUseUnit(id)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:isClientVersionOk" + " " + "not ok" + " =  " + id);
                        VirtualUintMapInfo mapInfo = VirtualGoodsListManager.getInstance().getUnitInfo(id);
                        if (mapInfo != null) {
                            if (!TextUtils.isEmpty(mapInfo.getOneReplace())) {
                                id = mapInfo.getOneReplace();
                                wears.set(i, id);
                            }
                            if (!TextUtils.isEmpty(mapInfo.getTwoReplace())) {
                                replace2 = mapInfo.getTwoReplace();
                                wears.add(i, replace2);
                            }
                        }
                    } else if (!VirtualConfig.isResourceExists(id)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: resource not can use" + " =  " + id);
                        VirtualUintMapInfo mapInfo = VirtualGoodsListManager.getInstance().getUnitInfo(id);
                        if (mapInfo != null) {
                            if (!TextUtils.isEmpty(mapInfo.getOneReplace())) {
                                id = mapInfo.getOneReplace();
                                wears.set(i, id);
                            }
                            if (!TextUtils.isEmpty(mapInfo.getTwoReplace())) {
                                replace2 = mapInfo.getTwoReplace();
                                wears.add(i, replace2);
                            }
                        }
                    }
                    // Checks the possibly replaced id. One missing resource aborts the whole image
                    // instead of dropping just that wear.
                    if (!VirtualConfig.isResourceExists(id)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: replace one resource not can use" + " =  " + id);
                        if (isShowToast) {
                            // The toast is posted to the UI thread because this method may run off
                            // it. The message tells the user the gift resources have not finished
                            // downloading.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(BaseApplication.getContext(), "礼物资源未下载完成，礼物效果无法正常展示");
                                }
                            });
                        }
                        return null;
                    }
                    // replace2 is non-null only when a second replacement was inserted during this
                    // pass.
                    if (replace2 != null && !VirtualConfig.isResourceExists(replace2)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: replace two resource not can use" + " =  " + replace2);
                        if (isShowToast) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(BaseApplication.getContext(), "礼物资源未下载完成，礼物效果无法正常展示");
                                }
                            });
                        }
                        return null;
                    }

                }

                // The list holds defaults, custom wears and inserted replacements in their final
                // order.
                personInfo.listWears = wears;
                return personInfo;
            }
        }
    }

    /**
     * Works like getSenderImage, but the caller's uid, imageId and gender override the parsed
     * property. Custom wears are used only when all three match it. Unlike getSenderImage, the raw
     * string is not stored on the result.
     */
    public VirtualPersonInfo getSenderImageFromIds(String senderPropertyStr, String uid, String imageId, String gender, boolean isShowToast) {
        VirtualPropertyInfo propertyInfo = null;
        VirtualPersonInfo personInfo = new VirtualPersonInfo();
        if (TextUtils.isEmpty(senderPropertyStr)) {

        } else {
            try {
                propertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(senderPropertyStr, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The default-doll branch ignores the supplied uid, imageId and gender.
        if (propertyInfo == null || TextUtils.isEmpty(propertyInfo.getId())) {
            if (VirtualHallDataManager.getInstance().getHallInfo() == null || VirtualHallDataManager.getInstance().getHallInfo().getCurrent() == null) {
                LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:mVirtualHallImageInfo == null || mVirtualHallImageInfo.getCurrent() == null");
                return null;
            } else {
                LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: info == null,make image");
                //公仔未换装，默认
                personInfo.imageId = VirtualHallDataManager.getInstance().getHallInfo().getCurrent().getId() + "_make";
                VirtualCommonBean.GenderBean genderBean = VirtualCommonManager.getInstance().getMaleBean();
                if (genderBean == null) {
                    LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:genderBean == null");
                    return null;
                }
                personInfo.imageStandard = genderBean.getDollID();
                List<String> wears = new ArrayList<>();
                wears.addAll(genderBean.getDefaultWears());
                personInfo.listWears = wears;
                return personInfo;
            }
        } else {
            //uid、imageId、性别都一致时才使用其装扮
            boolean isSameHost = false;
            personInfo.imageId = propertyInfo.getId();
            // TextUtils.equals treats two nulls as equal, so a null uid matches a property with a
            // null uid.
            if (TextUtils.equals(propertyInfo.getUid(), uid) && TextUtils.equals(propertyInfo.getId(), imageId) && TextUtils.equals(propertyInfo.getGender(), gender)) {
                personInfo.uid = propertyInfo.getUid();
                isSameHost = true;
            } else {
                // On a mismatch the supplied imageId always wins. The supplied uid wins only when
                // it is non-empty, otherwise the property's uid is kept.
                if (!TextUtils.isEmpty(uid)) {
                    personInfo.uid = uid;
                } else {
                    personInfo.uid = propertyInfo.getUid();
                }
                personInfo.imageId = imageId;
            }
            VirtualCommonBean.GenderBean genderBean = null;
            // Gender comes from the gender argument, not from the property. Anything but "F" is
            // normalized to "M".
            if (TextUtils.equals(gender, "F")) {
                personInfo.setGender(gender);
                genderBean = VirtualCommonManager.getInstance().getFemaleBean();
            } else {
                personInfo.setGender("M");
                genderBean = VirtualCommonManager.getInstance().getMaleBean();
            }
            if (genderBean == null) {
                LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:genderBean == null");
                return null;
            } else {
                personInfo.imageStandard = genderBean.getDollID();
                List<String> wears = new ArrayList<>();
                wears.addAll(genderBean.getDefaultWears());
                // Without a full match the sender is shown in default wears only.
                if (isSameHost) {
                    wears.addAll(propertyInfo.getWears());
                }
                //版本不支持或资源不可用时换成替换部件
                for (int i = wears.size() - 1; i >= 0; i--) {
                    String id = wears.get(i);
                    String replace2 = null;
                    if (!VirtualGoodsListManager.getInstance().canUseUnit(id)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage:isClientVersionOk" + " " + "not ok" + " =  " + id);
                        VirtualUintMapInfo mapInfo = VirtualGoodsListManager.getInstance().getUnitInfo(id);
                        if (mapInfo != null) {
                            if (!TextUtils.isEmpty(mapInfo.getOneReplace())) {
                                id = mapInfo.getOneReplace();
                                wears.set(i, id);
                            }
                            if (!TextUtils.isEmpty(mapInfo.getTwoReplace())) {
                                replace2 = mapInfo.getTwoReplace();
                                wears.add(i, replace2);
                            }
                        }
                    } else if (!VirtualConfig.isResourceExists(id)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: resource not can use" + " =  " + id);
                        VirtualUintMapInfo mapInfo = VirtualGoodsListManager.getInstance().getUnitInfo(id);
                        if (mapInfo != null) {
                            if (!TextUtils.isEmpty(mapInfo.getOneReplace())) {
                                id = mapInfo.getOneReplace();
                                wears.set(i, id);
                            }
                            if (!TextUtils.isEmpty(mapInfo.getTwoReplace())) {
                                replace2 = mapInfo.getTwoReplace();
                                wears.add(i, replace2);
                            }
                        }
                    }
                    if (!VirtualConfig.isResourceExists(id)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: replace one resource not can use" + " =  " + id);
                        if (isShowToast) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(BaseApplication.getContext(), "礼物资源未下载完成，礼物效果无法正常展示");
                                }
                            });
                        }
                        return null;
                    }
                    if (replace2 != null && !VirtualConfig.isResourceExists(replace2)) {
                        LogManager.getInstance().log("virtual_" + TAG, "getSenderImage: replace two resource not can use" + " =  " + replace2);
                        if (isShowToast) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(BaseApplication.getContext(), "礼物资源未下载完成，礼物效果无法正常展示");
                                }
                            });
                        }
                        return null;
                    }

                }

                personInfo.listWears = wears;
                return personInfo;
            }
        }
    }

    /**
     * Requests hall data, passing null to requestHallData, only when none is cached yet.
     * getSenderImage and getSenderImageFromIds return null on their default-doll path until that
     * data arrives.
     */
    public void initHallImageInfo(boolean is_anchorhost) {
        if (VirtualHallDataManager.getInstance().getHallInfo() == null) {
            VirtualHallDataManager.getInstance().requestHallData(null);
        }
    }
}
