/*
 * Keeps the avatar mall's goods catalogue: requestGoodsList fetches it over HTTP, persists the raw
 * JSON in preferences and marks the shared instance dirty, and parseGoodsList lazily rebuilds the
 * in-memory indexes from that saved string. Parsing fills goodsMap by goods id, then unitMap by
 * unit file name, then enriches unitMap from VirtualGlobal.preloadConfig with client versions and
 * replacement units, and finally builds tabList, whose items resolve goods ids through goodsMap.
 * Every query method calls parseGoodsList first, so callers never parse explicitly; a reparse
 * happens only when the saved data changed or the loading flag differs from the last successful
 * parse.
 */
package com.ixvavan.kuaiya.virtualimage.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;
import com.bralefen.base.BaseApplication;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.ixvavan.kuaiya.virtualimage.info.VirtualMallNormalTabInfo;
import com.bralefen.virtualimage.info.VirtualMallSetTabInfo;
import com.bralefen.virtualimage.info.VirtualMallTabInfo;
import com.bralefen.virtualimage.info.VirtualUintMapInfo;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拉取并解析虚拟形象商城商品列表
 */

public class VirtualGoodsListManager {
    /**
     * Created lazily by getInstance; the static helpers below reach the same instance to mark it
     * dirty.
     */
    private static VirtualGoodsListManager instance;
    private static final String TAG = "VirtualGoodsListManager";
    /**
     * Starts true so the first query parses the saved list; set back to true whenever a new list
     * is persisted and cleared only after a parse that reached a non-empty tab array.
     */
    private boolean dirty = true;

    // 虚拟形象商品，key是goodsId
    private ConcurrentHashMap<String, VirtualGoodsInfo> goodsMap = new ConcurrentHashMap<String, VirtualGoodsInfo>();
    // 底层单元ID与商品信息关联，key是单元ID
    private ConcurrentHashMap<String, VirtualUintMapInfo> unitMap = new ConcurrentHashMap<String, VirtualUintMapInfo>();
    // 虚拟形象商城Tab数据列表
    private List<VirtualMallTabInfo> tabList = new ArrayList<VirtualMallTabInfo>();
    // 符合大客户端条件的底层单元
    private  Set<String> bigClientUnits = new HashSet<>();
    /**
     * Loading flag of the last successful parse; the getters pass this value back, so for them
     * only dirty decides whether to reparse, while getTabList with the other flag forces a
     * reparse.
     */
    boolean loaded = false;

    /**
     * Reports whether requestGoodsList fetched and stored a valid list; onSuccess means the data
     * is already persisted, not yet parsed.
     */
    public interface UpdataStateListener {
        void onSuccess();
        void onFailed();
    }

    public VirtualGoodsListManager() {

    }

    /**
     * Creates the shared instance on first call and returns the same object afterwards.
     */
    public static VirtualGoodsListManager getInstance() {
        if (instance == null) {
            instance = new VirtualGoodsListManager();
        }
        return instance;
    }

    /**
     * Package-level entry used by the network callback; the actual storing is in persistGoodsList.
     */
    static void saveGoodsList(String goodsList) {
        persistGoodsList(goodsList);
    }

    /**
     * Empty or null strings are ignored, so a blank response never overwrites the previously saved
     * list.
     */
    private static void persistGoodsList(String goodsList) {
        if (!TextUtils.isEmpty(goodsList)) {
            PreferenceCacheManagerLite.setString("virtual_save_goods_list", goodsList);
            // Marking dirty after writing makes the next query reparse instead of serving the
            // indexes built from the older string.
            VirtualGoodsListManager.getInstance().markDirty();
        }
    }

    /**
     * The single source parseGoodsList reads; returns whatever the preference cache holds,
     * possibly empty before the first successful request.
     */
    public static String getSavedGoodsList() {
        return PreferenceCacheManagerLite.getString("virtual_save_goods_list");
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * A unit counts as small-client whenever it is not in bigClientUnits, so units absent from the
     * preload config are treated as small; only the big case is logged.
     */
    public boolean isSmallClientUnit(String unitId) {
        boolean b = !isBigClientUnit(unitId);
        if (!b) {
            LogManager.getInstance().log("virtual_" + TAG, "use bigclientversion unit:" + unitId);
        }
        return b;
    }
    /**
     * Resolves the goods to its unit first; when the goods is unknown or has no unit the id is
     * null, which bigClientUnits never contains, so the goods is treated as small-client.
     */
    public boolean isSmallClientGoods(String goodsId) {
        String unitId = VirtualGoodsListManager.getInstance().getUnitByGoodsId(goodsId);
        boolean b = !isBigClientUnit(unitId);
        if (!b) {
            LogManager.getInstance().log("virtual_" + TAG, "use bigclientversion unit:" + unitId);
        }
        return b;
    }

    /**
     * Unknown units report false, so only units built from a goods entry with isFree 1 return
     * true.
     */
    public boolean isUnitFree(String unitId) {

        VirtualUintMapInfo unitInfo = getUnitInfo(unitId);
        if (unitInfo != null) {
            return unitInfo.isFree();
        }
        return false;
    }

    /**
     * Membership is decided during parsing: a unit joins the set when its preload entry has an
     * android client version above 1, for example 2 is big while 1 is not.
     */
    public boolean isBigClientUnit(String unitId) {
        parseGoodsList(loaded);
        if (bigClientUnits != null) {
            return bigClientUnits.contains(unitId);
        }
        return false;
    }

    /**
     * Returns the live tabList, which a later reparse clears and refills in place, so callers
     * holding it see it change.
     */
    public List<VirtualMallTabInfo> getTabList(boolean loading) {
        parseGoodsList(loading);
        return tabList;
    }

    /**
     * Null when the unit is unknown; units known only from the preload config carry no tab id.
     */
    public String getTabIdOfUnit(String unitId) {
        VirtualUintMapInfo virtualUintMapInfo = getUnitInfo(unitId);
        if (virtualUintMapInfo != null) {
            return virtualUintMapInfo.getTabId();
        } else {
            return null;
        }
    }

    /**
     * Empty ids return null without a lookup; otherwise the entry may come from a goods item or
     * from a preload unit with a replacement.
     */
    public VirtualUintMapInfo getUnitInfo(String unitId) {
        parseGoodsList(loaded);
        if (unitMap != null && !TextUtils.isEmpty(unitId)) {
            return unitMap.get(unitId);
        }
        return null;
    }
    /**
     * Null when the goods is unknown or its unit field is empty.
     */
    public String getUnitByGoodsId(String goodsId){
        parseGoodsList(loaded);
        VirtualGoodsInfo info = goodsMap.get(goodsId);
        if(info!=null&&!TextUtils.isEmpty(info.getUnit())){
            return info.getUnit();
        }
        return null;
    }

    /**
     * Rebuilds goodsMap, unitMap, bigClientUnits and tabList from the saved JSON; goods must be
     * indexed before tabs because tab items are resolved through goodsMap.
     */
    public void parseGoodsList(boolean loading) {
        // Skips work only when nothing new was saved and the caller asks with the same loading
        // flag as the last successful parse.
        if (dirty==false&&loaded==loading) {
            return;
        }
        // With no saved list the method returns early, leaving dirty unchanged so a later call
        // retries once data arrives.
        String goodsListStr = VirtualGoodsListManager.getSavedGoodsList();
        if (goodsListStr == null || TextUtils.isEmpty(goodsListStr)) {
            LogManager.getInstance()
                    .log("virtual_" + TAG, "initGoodsList: goodsListStr = null");
            return;
        }

        try {
            org.json.JSONObject goodsListObject = new org.json.JSONObject(goodsListStr);
            if (goodsListObject.has("goodsList")) {
                org.json.JSONArray goodsListArray = goodsListObject.getJSONArray("goodsList");
                // The maps are cleared only when a non-empty goodsList arrives; a missing or empty
                // array keeps the previous goods and units.
                if (goodsListArray != null && goodsListArray.length() > 0) {
                    if (unitMap != null) {
                        unitMap.clear();
                    }
                    if (goodsMap != null) {
                        goodsMap.clear();
                    }
                    for (int i = 0; i < goodsListArray.length(); i++) {
                        // 生成所有的商品信息
                        VirtualGoodsInfo virtualGoodsInfo = JSONUtils.fromJson(VirtualGoodsInfo.class,
                                goodsListArray.get(i).toString());
                        // Entries that fail to map or lack a goods id are skipped; a later entry
                        // with the same id replaces the earlier one.
                        if (virtualGoodsInfo != null && !TextUtils
                                .isEmpty(virtualGoodsInfo.getGoodsId())) {
                            // 根据商品id添加商品信息
                            goodsMap.put(virtualGoodsInfo.getGoodsId(), virtualGoodsInfo);
                            // 根据底层单元文件名添加单元信息
                            if (virtualGoodsInfo.getUnit() != null) {
                            // Several goods can share one unit; the last goods in array order wins
                            // the tab, id, name and free flag for that unit.
                            VirtualUintMapInfo mapInfo = unitMap.get(virtualGoodsInfo.getUnit());
                            if (mapInfo == null) {
                                mapInfo = new VirtualUintMapInfo();
                                unitMap.put(virtualGoodsInfo.getUnit(), mapInfo);
                            }
                            // 将底层单元文件名与所关联的商品id/商品name添加进对应的关联信息里
                            mapInfo.setTabId(virtualGoodsInfo.getTabId());
                            mapInfo.setGoodsId(virtualGoodsInfo.getGoodsId());
                            mapInfo.setGoodsName(virtualGoodsInfo.getGoodsName());
                            // Only the value 1 marks the unit free; any other number, including 0
                            // or 2, stores false.
                            if (virtualGoodsInfo.getIsFree()==1){
                                mapInfo.setFree(true);
                            }else {
                                mapInfo.setFree(false);
                            }
                            }

                        }
                    }

                    // 根据预加载的底层单元列表补充客户端版本和替换单元信息
                    if (VirtualGlobal.preloadConfig != null&&VirtualGlobal.preloadConfig.unitList!= null) {
                        // The big-client set is rebuilt only when preload data exists; without it
                        // the set from the previous parse is kept.
                        bigClientUnits.clear();
                        for (int i=0;i<VirtualGlobal.preloadConfig.unitList.size();i++) {
                            VirtualUnitBean unitBean = VirtualGlobal.preloadConfig.unitList.get(i);
                            if (unitBean != null) {
                                VirtualUintMapInfo mapInfo = unitMap.get(unitBean.fileName);
                                if (mapInfo != null) {
                                    if(unitBean.clientVersion!=null){
                                        //大客户端判断；
                                        mapInfo.setClientVersion(unitBean.clientVersion.android);
                                        // Version above 1 means the unit needs the big client;
                                        // units with no clientVersion stay out of the set.
                                        if(unitBean.clientVersion.android> 1){
                                            bigClientUnits.add(unitBean.fileName);
                                        }
                                    }
                                    //tab 7 的单元：按被替换单元所在的tab区分一号/二号替换
                                    if (TextUtils.equals(mapInfo.getTabId(), "7")) {
                                        // For tab 7 units each of the first two replace entries is
                                        // sorted by the tab of the replaced unit: tab 8 goes to
                                        // oneReplace, tab 10 to twoReplace. With replace
                                        // ["a","b"], a in tab 10 and b in tab 8, twoReplace is a
                                        // and oneReplace is b; entries not in unitMap or in other
                                        // tabs are ignored.
                                        if (unitBean.replace != null && unitBean.replace.size() > 0) {
                                            String replace = unitBean.replace.get(0);
                                            if (!TextUtils.isEmpty(replace)) {
                                                VirtualUintMapInfo replaceInfo = unitMap.get(replace);
                                                if(replaceInfo !=null){
                                                    if(TextUtils.equals(replaceInfo.getTabId(),"8")){
                                                        mapInfo.setOneReplace(replace);
                                                    }else if(TextUtils.equals(replaceInfo.getTabId(),"10")){
                                                        mapInfo.setTwoReplace(replace);
                                                    }
                                                }

                                            }
                                        }
                                        // The second entry runs the same check, so if both entries
                                        // sit in the same tab the second one overwrites the first.
                                        if (unitBean.replace != null && unitBean.replace.size() > 1) {
                                            String replace = unitBean.replace.get(1);
                                            if (!TextUtils.isEmpty(replace)) {
                                                VirtualUintMapInfo replaceInfo = unitMap.get(replace);
                                                if(replaceInfo !=null){
                                                    if(TextUtils.equals(replaceInfo.getTabId(),"8")){
                                                        mapInfo.setOneReplace(replace);
                                                    }else if(TextUtils.equals(replaceInfo.getTabId(),"10")){
                                                        mapInfo.setTwoReplace(replace);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Units outside tab 7 take the first replace entry as
                                        // oneReplace without looking at its tab.
                                        if (unitBean.replace != null && unitBean.replace.size() > 0) {
                                            mapInfo.setOneReplace(unitBean.replace.get(0));
                                        }
                                    }
                                } else {
                                    // Preload units with no goods entry get a fresh map info; it
                                    // is only stored when there is a replacement, yet the unit can
                                    // still join bigClientUnits.
                                    mapInfo = new VirtualUintMapInfo();
                                    //大客户端判断；
                                    if(unitBean.clientVersion!=null){
                                        mapInfo.setClientVersion(unitBean.clientVersion.android);
                                        if(unitBean.clientVersion.android> 1){
                                            bigClientUnits.add(unitBean.fileName);
                                        }
                                    }
                                    if (unitBean.replace != null && unitBean.replace.size() > 0) {
                                        mapInfo.setOneReplace(unitBean.replace.get(0));
                                        unitMap.put(unitBean.fileName,mapInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Tabs are handled independently of goods, so a response with tabs but no goods builds
            // tabs from the goods kept from the previous parse.
            if (goodsListObject.has("tab")) {
                org.json.JSONArray tabArray = goodsListObject.getJSONArray("tab");
                if (tabArray != null && tabArray.length() > 0) {
                    if(tabList!=null){
                        tabList.clear();
                    }else {
                        tabList = new ArrayList<VirtualMallTabInfo>();
                    }
                    for (int i = 0; i < tabArray.length(); i++) {
                        //只展示未设置isShow或isShow为1的tab
                        org.json.JSONObject tabItem = new org.json.JSONObject(
                                tabArray.get(i).toString());
                        // A tab without isShow passes this filter, but the typed bean below must
                        // still report isShow 1 to be added.
                        if (tabItem != null && (!tabItem.has("isShow")
                                || tabItem.getInt("isShow") == 1)) {

                            org.json.JSONObject tabJson = new org.json.JSONObject(
                                    tabArray.get(i).toString());
                            // Type 1 tabs are built from groups of goods, type 2 tabs from
                            // individual goods; tabs of any other type or without a type are
                            // dropped.
                            if (tabJson.has("type")) {
                                int tabType = tabJson.getInt("type");
                                if (tabType == 1) {
                                    VirtualMallSetTabInfo mallSetTabInfo = JSONUtils
                                            .fromJson(VirtualMallSetTabInfo.class,
                                                    tabArray.get(i).toString());
                                    if (mallSetTabInfo != null
                                            && mallSetTabInfo.getIsShow() == 1) {
                                        VirtualMallTabInfo mallTabInfo = new VirtualMallTabInfo();
                                        mallTabInfo.setTabName(mallSetTabInfo.getTabName());
                                        // Numeric tab ids are converted to strings to match the
                                        // string tab ids stored on units.
                                        mallTabInfo.setTabID(String.valueOf(mallSetTabInfo.getTabId()));
                                        mallTabInfo.setType(1);
                                        mallTabInfo.setList(buildSetTabItems(mallSetTabInfo));
                                        tabList.add(mallTabInfo);
                                    }
                                } else if (tabType == 2) {
                                    VirtualMallNormalTabInfo mallNormalTabInfo = JSONUtils
                                            .fromJson(VirtualMallNormalTabInfo.class,
                                                    tabArray.get(i).toString());
                                    if (mallNormalTabInfo != null
                                            && mallNormalTabInfo.getIsShow() == 1) {
                                        VirtualMallTabInfo mallTabInfo = new VirtualMallTabInfo();
                                        mallTabInfo.setTabName(mallNormalTabInfo.getTabName());
                                        mallTabInfo.setTabID(String.valueOf(mallNormalTabInfo.getTabId()));
                                        mallTabInfo.setType(1);
                                        mallTabInfo.setList(buildNormalTabItems(mallNormalTabInfo));
                                        tabList.add(mallTabInfo);
                                    }
                                }

                            }
                        }
                    }
                    // Reached only when a non-empty tab array was parsed; otherwise dirty stays
                    // true and every query parses the saved string again.
                    dirty = false;
                    loaded = loading;
                }
            }
        } catch (Exception e) {
            // Any JSON or mapping error aborts the parse midway, leaving whatever was already
            // cleared or rebuilt, and keeps dirty set so the next call retries.
            LogManager.getInstance().log("virtual_" + TAG, "initGoodsList: goodsListStr = " + goodsListStr);
            LogManager.getInstance().logError("virtual_" + TAG, e);
            e.printStackTrace();
        }
    }

    //上报点击购物车或者保存
    public void reportCommodityEvent(String unitId, boolean isSave ) {
        // Unknown units report nothing; isSave chooses between the save event and the shopping
        // cart event, both carrying the goods id and name.
        VirtualUintMapInfo mapInfo = getUnitInfo(unitId);
        if(mapInfo!=null){
            if(isSave){
                HashMap<String, String> map = new HashMap<>();
                map.put("id", mapInfo.getGoodsId());
                map.put("name", mapInfo.getGoodsName());
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "Commodity_Save", map);
            }else{
                HashMap<String, String> map = new HashMap<>();
                map.put("id", mapInfo.getGoodsId());
                map.put("name", mapInfo.getGoodsName());
                EventAgentWrapper.onEvent(BaseApplication.getContext(),"Commodity_ShoppingCart", map);
            }
        }
    }


    //套装类tab
    private List<VirtualMallItemInfo> buildSetTabItems(VirtualMallSetTabInfo tabInfo) {
        // Returns null rather than an empty list when the tab has no groups.
        if (tabInfo != null && tabInfo.getGroup() != null && tabInfo.getGroup().size() > 0) {
            List<VirtualMallItemInfo> list = new ArrayList<VirtualMallItemInfo>();
            for (int i = 0; i < tabInfo.getGroup().size(); i++) {
                VirtualMallItemInfo itemInfo = new VirtualMallItemInfo();
                //设置标签类型
                itemInfo.setTabType(1);
                VirtualMallSetTabInfo.GroupBean group = tabInfo.getGroup().get(i);
                // Hidden groups and groups without goods produce no item; the item still holds the
                // group's display fields and all its resolvable goods.
                if (group != null && group.getIsShow()==1&&group.getGoods() != null&&group.getGoods().size()>0) {
                    itemInfo.setAmount(group.getAmount());
                    itemInfo.setBorder(group.getBorder());
                    itemInfo.setCorner(group.getCorner());
                    itemInfo.setRightIcon(group.getRightIcon());
                    itemInfo.setGender(group.getGender());
                    itemInfo.setGroupId(group.getGroupId());
                    itemInfo.setName(group.getGroupName());
                    itemInfo.setIcon(group.getIcon());
                    for(int j=0;j<group.getGoods().size();j++){
                        // Goods ids not present in goodsMap are silently dropped, so a group can
                        // end up with fewer goods than listed.
                        VirtualGoodsInfo goodsInfo = goodsMap.get(group.getGoods().get(j));
                        if(goodsInfo!=null){
                            itemInfo.addGoods(goodsInfo);
                        }
                    }
                    list.add(itemInfo);
                }
            }
            return list;
        }
        return null;
    }

    //普通类tab
    private List<VirtualMallItemInfo> buildNormalTabItems(VirtualMallNormalTabInfo tabInfo) {
        // Returns null when the tab is hidden or lists no goods, matching the set-tab builder.
        if (tabInfo != null && tabInfo.getIsShow()==1&&tabInfo.getGoods() != null&&tabInfo.getGoods().size()>0) {
            List<VirtualMallItemInfo> list = new ArrayList<VirtualMallItemInfo>();
            for (int i = 0; i < tabInfo.getGoods().size(); i++) {
                VirtualMallItemInfo itemInfo = new VirtualMallItemInfo();
                //设置标签类型
                itemInfo.setTabType(2);
                VirtualGoodsInfo goodsInfo = goodsMap.get(tabInfo.getGoods().get(i));
                // Each visible, known goods becomes its own item holding just that goods; unknown
                // or hidden ids produce nothing.
                if(goodsInfo!=null&&goodsInfo.getIsShow()==1){
                    itemInfo.setAmount(goodsInfo.getAmount());
                    itemInfo.setBorder(goodsInfo.getBorder());
                    itemInfo.setCorner(goodsInfo.getCorner());
                    itemInfo.setRightIcon(goodsInfo.getRightIcon());
                    itemInfo.setGender(goodsInfo.getGender());
                    itemInfo.setName(goodsInfo.getGoodsName());
                    itemInfo.setIcon(goodsInfo.getIcon());
                    itemInfo.addGoods(goodsInfo);
                    list.add(itemInfo);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Static and instance-free: the result only reaches the parsed indexes through the saved
     * string and the dirty flag set by saveGoodsList.
     */
    public static void requestGoodsList(final UpdataStateListener callback) {
        ModelRequestListener modelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg,
                                  BaseBean baseBean) {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                // Missing or empty data is reported as failure and leaves the previously saved
                // list untouched.
                if (baseBean != null && !TextUtils.isEmpty(baseBean.data)) {
                    try {
                        // 校验返回数据是合法的JSON
                        new org.json.JSONObject(baseBean.data);
                        // Saved only after the JSON check passes, so a malformed body never
                        // replaces a working list.
                        VirtualGoodsListManager.saveGoodsList(baseBean.data);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            // Left empty; all handling happens in onAsyncResponse.
            @Override
            public void onResponse(BaseBean baseBean) {

            }
        };

        //请求虚拟形象商品列表
        com.bralefen.network.Request.ModelRequest mallgoodsRequest = new com.bralefen.network.Request.ModelRequest<>(
                HttpConstant.VirtualImage.MALL_GOODS_LIST,
                modelRequestListener);
        // Queues the request and returns at once; the callback fires later from the network layer.
        HttpClient.addRequest(mallgoodsRequest);
    }
}
