/*
 * Keeps one person's avatar state: profile strings, gender, the set of worn units and a map from
 * tab id to the unit in that tab's slot. putOn and takeOff look up a unit's tab through
 * VirtualGoodsListManager when none is given and make their changes through wears, which swaps
 * units in both collections and, when isDeal is true, calls the registered listener. A tab "7"
 * unit fills the slots of tabs "8" and "10" together. setIsGive must run before initGoodsList for
 * its value to reach getTabs.
 */
package com.bralefen.virtualimage.info;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.virtualimage.listener.IDataHandleListener;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualPersonInfo {
    private static final String TAG = "VirtualPersonInfo";
    public String uid;
    public String ogreImageId;//狼人图片id
    public String property;//用户衣柜商品数据
    public List<String> listWears;
    public String imageAction;
    public String imageStandard;//标准图片数据
    public String imageId;//图片id
    private IDataHandleListener mDataHandleListener;
    private VirtualMallInfo mVirtualMallInfo = null;
    public String gender = "M";
    private Set<String> virtualWearSet;//用于判断点击虚拟商城时，是否已穿戴商品(去掉虚拟商品类型的唯一性)
    /**
     * Holds units, not the raw ids passed to setAuthorNoExpireGoods; each id is turned into a unit
     * first.
     */
    private Set<String> anchorNoExpireSet;
    /**
     * Tab id to worn unit. putOn and takeOff send tab "7" to keys "8" and "10", so "7" is never a
     * key; the emptiness checks in wears keep out nulls, which ConcurrentHashMap rejects.
     */
    private ConcurrentHashMap<String, String> virtualWearMap;
    private boolean isGive=false;

    public VirtualPersonInfo() {
        virtualWearSet = new HashSet<>();
        anchorNoExpireSet = new HashSet<>();
        virtualWearMap = new ConcurrentHashMap<>();
    }

    /**
     * An empty id, an unknown unit or one without a tab is ignored. The tab passed on is
     * non-empty, so putOn does not call back here.
     */
    private void putOnNoTab(String unitId, boolean isDeal) {
        VirtualUintMapInfo unitMap;
        if (!TextUtils.isEmpty(unitId)) {
            unitMap = VirtualGoodsListManager.getInstance().getUnitInfo(unitId);
            if (unitMap == null || TextUtils.isEmpty(unitMap.getTabId()))
                return;
            putOn(unitMap.getTabId(), unitId, isDeal);
        }
    }

    /**
     * Replaces whatever the tab's slot held: the old unit leaves virtualWearSet, the new one joins
     * it and the map. Example: slot "8" holds A; wears("8", B, true) removes A, reports A through
     * onDataHandled, stores B and reports ("8", B) through onDataHandledWithExtra.
     */
    private void wears(String tabId, String unit, boolean isDeal) {
        if (!TextUtils.isEmpty(tabId) && !TextUtils.isEmpty(unit)) {
            String lastId = getTabOfWears(tabId);
            if (!TextUtils.isEmpty(lastId)) {
                virtualWearSet.remove(lastId);
                if (null != mDataHandleListener && isDeal) {
                    mDataHandleListener.onDataHandled(lastId);
                }
            }
            virtualWearSet.add(unit);
            virtualWearMap.put(tabId, unit);
            if (null != mDataHandleListener && isDeal) {
                mDataHandleListener.onDataHandledWithExtra(tabId, unit);
            }
        }
    }

    /**
     * No listener calls are made, so observers get no notice per unit.
     */
    public void clearWears() {
        if (virtualWearSet != null) {
            virtualWearSet.clear();
        }
        if (virtualWearMap != null) {
            virtualWearMap.clear();
        }
    }

    /**
     * Two persons are equal when property and imageStandard match, TextUtils.equals treating two
     * nulls as equal; uid, gender and worn units are ignored. Any other type falls back to
     * identity.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof VirtualPersonInfo) {
            VirtualPersonInfo info = (VirtualPersonInfo) obj;
            return TextUtils.equals(property, info.property) && TextUtils.equals(imageStandard, info.imageStandard);
        }
        return super.equals(obj);
    }

    /**
     * Returns a fresh list, so changing it leaves the worn set alone; its order follows HashSet
     * iteration and is not fixed.
     */
    public List<String> getAllWears() {
        List<String> list = new ArrayList<>();
        for (String item : virtualWearSet) {
            list.add(item);
        }
        return list;
    }

    public String getGender() {
        return gender;
    }

    public String getOgreImageId() {
        return ogreImageId;
    }

    /**
     * tabId must not be null, since ConcurrentHashMap.get throws on a null key; an empty slot
     * returns null.
     */
    public String getTabOfWears(String tabId)
    {
        if(null != virtualWearMap)
            return virtualWearMap.get(tabId);
        return null;
    }

    public VirtualMallInfo getVirtualMallInfo() {
        return mVirtualMallInfo;
    }

    /**
     * Rebuilds the tab list on each call: a non-null list becomes a leading tab "我的" with id "-1"
     * and TYPE_MINE, followed by the manager's tabs for the current isGive. A null list drops only
     * that first tab; an empty list still adds it.
     */
    public void initGoodsList(List<VirtualMallItemInfo> list, boolean isOwnMode) {
        List<VirtualMallTabInfo> tabList = new ArrayList<VirtualMallTabInfo>();
        if (list != null) {
            VirtualMallTabInfo mineTabInfo = new VirtualMallTabInfo();
            mineTabInfo.setTabName("我的");
            mineTabInfo.setTabID("-1");
            mineTabInfo.setType(VirtualMallTabInfo.TYPE_MINE);
            mineTabInfo.setList(list);
            tabList.add(mineTabInfo);
        }
        tabList.addAll(VirtualGoodsListManager.getInstance().getTabs(isGive));
        mVirtualMallInfo = new VirtualMallInfo();
        mVirtualMallInfo.setTabList(tabList);
    }

    /** 判断某虚拟商品是否是主播的无时限商品*/
    public boolean isAuthorNoExpireGoods(String unit)
    {
        if(null != anchorNoExpireSet)
            return anchorNoExpireSet.contains(unit);
        return false;
    }

    /**
     * A tab "7" unit sits under two slots but only once in the set, so one check covers both.
     */
    public boolean isWearing(String unitId) {
        if (!TextUtils.isEmpty(unitId)) {
            return virtualWearSet.contains(unitId);
        }
        return false;
    }

    /**
     * With no tab, the unit's own tab is looked up first. A tab "7" unit is worn into slots "8"
     * and "10". Putting on a tab "8" unit while slot "10" holds a tab "7" unit first puts that
     * unit's twoReplace into "10"; tab "10" does the same with oneReplace into "8". Example: X
     * (tab "7") fills both slots; putOn("8", C) sets "10" to X's twoReplace, then "8" to C, and X
     * leaves the set. If X has no twoReplace, slot "10" keeps X.
     */
    public void putOn(String tabId, String unitId, boolean isDeal) {
        VirtualUintMapInfo unitMap;
        if (!TextUtils.isEmpty(unitId)) {
            if (TextUtils.isEmpty(tabId)) {
                putOnNoTab(unitId, isDeal);
            } else {
                if (TextUtils.equals(tabId, "7")) {
                    wears("8", unitId, isDeal);
                    wears("10", unitId, isDeal);
                } else {
                    if (TextUtils.equals(tabId, "8")) {
                        String lastUnit = virtualWearMap.get("10");
                        if (TextUtils.equals(VirtualGoodsListManager.getInstance().getTabId(lastUnit), "7")) {
                            unitMap = VirtualGoodsListManager.getInstance().getUnitInfo(lastUnit);
                            if (unitMap != null && !TextUtils.isEmpty(unitMap.getTwoReplace())) {
                                wears("10", unitMap.getTwoReplace(), isDeal);
                            }
                        }
                    } else if (TextUtils.equals(tabId, "10")) {
                        String lastUnit = virtualWearMap.get("8");
                        if (TextUtils.equals(VirtualGoodsListManager.getInstance().getTabId(lastUnit), "7")) {
                            unitMap = VirtualGoodsListManager.getInstance().getUnitInfo(lastUnit);
                            if (unitMap != null && !TextUtils.isEmpty(unitMap.getOneReplace())) {
                                wears("8", unitMap.getOneReplace(), isDeal);
                            }
                        }
                    }
                    wears(tabId, unitId, isDeal);
                }
            }
        }

    }

    /**
     * Each call starts from an empty set, so it replaces the previous contents; ids that the
     * manager maps to an empty unit are dropped, and a null or empty list leaves the set empty.
     */
    public void setAuthorNoExpireGoods(List<String> list)
    {
        if(null == anchorNoExpireSet)
        {
            anchorNoExpireSet = new HashSet<>();
        }
        else
        {
            anchorNoExpireSet.clear();
        }
        if (null != list && list.size() > 0)
        {
            for (int i= 0; i< list.size(); i++)
            {
                String unit = VirtualGoodsListManager.getInstance().getUnit(list.get(i));
                if (!TextUtils.isEmpty(unit))
                {
                    anchorNoExpireSet.add(unit);
                }
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setDataHandleListener(IDataHandleListener listener) {
        mDataHandleListener = listener;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
    public void setIsGive(boolean isGive) {
        this.isGive = isGive;
    }

    /**
     * Takes a unit off by wearing its replacement, not by clearing the slot; a missing tab is
     * looked up from the unit. For tab "7", oneReplace goes into "8" and twoReplace into "10"; for
     * other tabs, oneReplace goes into the same tab. Without the matching replacement, the slot
     * and the worn set stay as they were.
     */
    public void takeOff(String tabId, String unitId, boolean isDeal) {
        VirtualUintMapInfo unitMap;
        if (!TextUtils.isEmpty(unitId)) {
            if (TextUtils.isEmpty(tabId)) {
                unitMap = VirtualGoodsListManager.getInstance().getUnitInfo(unitId);
                if (unitMap != null && !TextUtils.isEmpty(unitMap.getTabId())) {
                    tabId = unitMap.getTabId();
                }
            }
            if (!TextUtils.isEmpty(tabId)) {
                unitMap = VirtualGoodsListManager.getInstance().getUnitInfo(unitId);
                if (TextUtils.equals(tabId, "7")) {
                    if (unitMap != null && !TextUtils.isEmpty(unitMap.getOneReplace())) {
                        wears("8", unitMap.getOneReplace(), isDeal);
                    }
                    if (unitMap != null && !TextUtils.isEmpty(unitMap.getTwoReplace())) {
                        wears("10", unitMap.getTwoReplace(), isDeal);
                    }
                } else {
                    if (unitMap != null && !TextUtils.isEmpty(unitMap.getOneReplace())) {
                        wears(tabId, unitMap.getOneReplace(), isDeal);
                    }
                }
            }

        }
    }
}
