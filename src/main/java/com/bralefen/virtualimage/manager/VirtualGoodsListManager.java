/*
 * Keeps the virtual mall's goods list in memory. requestGoodsList fetches the list over HTTP and
 * stores the raw JSON in preferences, and saving marks the singleton for reload. Read methods such
 * as getUnit, getTabs, getUnitInfo and isBigClientVersionUnit first call parseGoodsList. That call
 * rebuilds goodsMap (keyed by goods id), unitMap (keyed by unit) and tabList from the stored JSON,
 * then merges replace and client-version data from VirtualGlobal.preLoadBean. A version mismatch,
 * or a stored list that is missing or cannot be parsed, removes the stored goodsversion and
 * preloadversion preference entries.
 */
package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualMallNormalTabInfo;
import com.bralefen.virtualimage.info.VirtualMallSetTabInfo;
import com.bralefen.virtualimage.info.VirtualMallTabInfo;
import com.bralefen.virtualimage.info.VirtualUintMapInfo;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualGoodsListManager {
	private static final String TAG = "VirtualGoodsListManager";
	/**
	 * Set by invalidate() and cleared only after a non-empty tab array is parsed; while it is
	 * true, every read re-parses the stored JSON.
	 */
	private boolean needsReload = true;
	/**
	 * Cleared and refilled only when the stored JSON has a non-empty goodsList array;
	 * buildSetTabItems and buildNormalTabItems resolve goods ids through it.
	 */
	private ConcurrentHashMap<String, VirtualGoodsInfo> goodsMap = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, VirtualUintMapInfo> unitMap = new ConcurrentHashMap<>(); //按 unit 区分的 map 表
	private List<VirtualMallTabInfo> tabList = new ArrayList<>();
	/**
	 * Holds units whose preload entry has an android client version above 1; canUseUnit and
	 * canUseGoodsUnit reject these.
	 */
	private Set<String> bigVersionUnits = new HashSet<>(); //需要判断客户端版本的 unit
	/**
	 * Records the cached argument of the last parse that filled tabList; a call with a different
	 * value forces a re-parse even when needsReload is false.
	 */
	boolean cachedFlag = false;

	private static VirtualGoodsListManager instance;

	/**
	 * Lazily created singleton; saveGoodsList also goes through it so that saving invalidates the
	 * shared parsed state.
	 */
	public static VirtualGoodsListManager getInstance(){
		if(instance == null){
			instance = new VirtualGoodsListManager();
		}
		return instance;
	}

	private static void saveGoodsList(String goodsListStr){
		// Null or empty content is ignored, so the previously stored list and the parsed maps stay
		// as they are.
		if(!TextUtils.isEmpty(goodsListStr)){
			PreferenceCacheManagerLite.putString("virtual_save_goods_list", goodsListStr);
			// Only flags the data; the next read re-parses the new string.
			getInstance().invalidate();
		}
	}

	/*
		缓存商品列表信息
	 */
	static void cacheGoodsList(String content){
		saveGoodsList(content);
	}

	public static String getSavedGoodsList(){
		return PreferenceCacheManagerLite.getString("virtual_save_goods_list");
	}

	/**
	 * 获取商城商品列表信息
	 */
	public static void requestGoodsList(final UpdataStateListener stateListener){
		// All handling happens in onAsyncResponse; onResponse is left empty.
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean response) {
				// A null response or empty data reports failure without touching the stored list.
				if (response!=null && !TextUtils.isEmpty(response.data)) {
					try {
						// Building the object only checks that the body is a JSON object; a parse
						// exception skips the caching, so the old list stays stored and the
						// listener gets onFailed.
						JSONObject json = new JSONObject(response.data);
						cacheGoodsList(response.data);
						if(stateListener != null)
							stateListener.onSuccess();
					}catch (Exception e){
						e.printStackTrace();
						if(stateListener != null)
							stateListener.onFailed();
					}
				}else{
					if(stateListener != null)
						stateListener.onFailed();
				}
			}

			@Override
			public void onResponse(BaseBean response) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String message, BaseBean response) {
				if (stateListener != null)
					stateListener.onFailed();
			}
		};
		ModelRequest mRequest = new ModelRequest(HttpConstant.VirtualImage.MALL_GOODS_LIST, listener);
		HttpClient.addRequest(mRequest);
	}

	/**
	 * 上报商品保存或加入购物车事件
	 * @param unit
	 * @param isSave
     */
	public void reportCommodityEvent(final String unit, final boolean isSave){
		// getUnitInfo parses on demand; an empty or unknown unit sends no event.
		final VirtualUintMapInfo info = getUnitInfo(unit);
		if(info == null)
			return ;

		// Both branches send the goods id and name, under "Commodity_Save" when isSave is true and
		// "Commodity_ShoppingCart" otherwise.
		if(isSave){
			HashMap<String, String> values = new HashMap<>();
			values.put("id", info.getGoodsId());
			values.put("name", info.getGoodsName());
			EventAgentWrapper.onEvent(BaseApplication.getContext(), "Commodity_Save", values);
		}else{
			HashMap<String, String> values = new HashMap<>();
			values.put("id", info.getGoodsId());
			values.put("name", info.getGoodsName());
			EventAgentWrapper.onEvent(BaseApplication.getContext(), "Commodity_ShoppingCart", values);
		}
	}

	/**
	 * 根据 goods id 获取 unit
	 * @param goodsId
	 * @return
     */
	public String getUnit(String goodsId){
		// Passing the current cachedFlag means this only re-parses after invalidate().
		parseGoodsList(cachedFlag);
		VirtualGoodsInfo info = goodsMap.get(goodsId);
		// Returns null for an unknown goods id and for goods that have no unit.
		if(info != null && !TextUtils.isEmpty(info.getUnit())){
			return info.getUnit();
		}
		return null;
	}

	/**
	 * 获取商城所有商品标签以及商品列表
	 * @return
	 */
	public List<VirtualMallTabInfo> getTabs(boolean cached){
		// Passing a cached value different from the last parse forces a re-parse; the returned
		// list is the manager's own instance and is cleared and refilled on later parses.
		parseGoodsList(cached);
		return tabList;
	}

	/**
	 * 获取 unit 所在的 tabId
	 * @param unit
	 * @return
     */
	public String getTabId(String unit){
		VirtualUintMapInfo info = getUnitInfo(unit);
		if(info != null){
			return info.getTabId();
		}
		return null;
	}

	public VirtualUintMapInfo getUnitInfo(String unit){
		parseGoodsList(cachedFlag);
		if(unitMap == null || TextUtils.isEmpty(unit))
			return null;

		return unitMap.get(unit);
	}

	public void parseGoodsList(boolean cached){
		// Example: after getTabs(true), getTabs(false) re-parses even without invalidate(), and a
		// repeat of getTabs(false) returns early.
		if(!needsReload && cachedFlag == cached){
			return ;
		}

		String goodsListStr = getSavedGoodsList();

		if(goodsListStr != null && !TextUtils.isEmpty(goodsListStr)){
			try {
				JSONObject rootJson = new JSONObject(goodsListStr);

				//商品列表信息
				if(rootJson.has("goodsList")){
					JSONArray goodsArray = rootJson.getJSONArray("goodsList");
					// An empty goodsList array leaves the previous maps untouched.
					if(goodsArray != null && goodsArray.length() > 0){
						if(unitMap != null){
							unitMap.clear();
						}
						if(goodsMap != null){
							goodsMap.clear();
						}
						for(int i = 0; i < goodsArray.length(); i++){
							String info = goodsArray.get(i).toString();
							VirtualGoodsInfo goods = JSONUtils.fromJson(VirtualGoodsInfo.class, info);
							// Entries that fail to deserialize or have no goods id are skipped.
							if(goods != null && !TextUtils.isEmpty(goods.getGoodsId())){
								goodsMap.put(goods.getGoodsId(), goods);
								// Goods with a null unit are put into goodsMap only.
								if (goods.getUnit() == null)
									continue;
								// Several goods may share a unit; the last one in the array wins
								// the tab id, goods id, name and free flag.
								VirtualUintMapInfo unitInfo = unitMap.get(goods.getUnit());
								if (unitInfo == null) {
									unitInfo = new VirtualUintMapInfo();
									unitMap.put(goods.getUnit(), unitInfo);
								}
								unitInfo.setTabId(goods.getTabId());
								unitInfo.setGoodsId(goods.getGoodsId());
                                unitInfo.setGoodsName(goods.getGoodsName());
								// Only isFree == 1 counts as free; any other value gives false.
								if(goods.getIsFree() == 1){
									unitInfo.setFree(true);
								}else{
									unitInfo.setFree(false);
								}
							}
						}
						// Without preload data this block is skipped, so bigVersionUnits keeps
						// whatever an earlier parse put there.
						if(VirtualGlobal.preLoadBean != null && VirtualGlobal.preLoadBean.unitList != null){
							bigVersionUnits.clear();
							//补充 replace 和 clientVersion
							for(int i = 0; i < VirtualGlobal.preLoadBean.unitList.size(); i++){
								VirtualUnitBean unitBean = VirtualGlobal.preLoadBean.unitList.get(i);
								if(unitBean == null)
									continue;

								// Preload units are matched to goods by their fileName, which is
								// used as the unit key.
								VirtualUintMapInfo unitInfo = unitMap.get(unitBean.fileName);
								if(unitInfo != null){
									if(unitBean.clientVersion != null){
										unitInfo.setClientVersion(unitBean.clientVersion.android);
										// Example: android version 2 adds the unit to
										// bigVersionUnits, while 1 or 0 does not.
										if(unitBean.clientVersion.android > 1){
											bigVersionUnits.add(unitBean.fileName);
										}
									}
									// For units in tab "7", each of the first two replace ids is
									// looked up in unitMap. An id in tab "8" becomes oneReplace
									// and one in tab "10" becomes twoReplace; unknown ids and
									// other tabs are ignored, and if both ids point to the same
									// tab the second one wins.
									if(TextUtils.equals(unitInfo.getTabId(), "7")){
										if(unitBean.replace != null && unitBean.replace.size() > 0){
											String replaceId = unitBean.replace.get(0);
											if(!TextUtils.isEmpty(replaceId)){
												VirtualUintMapInfo replaceInfo = unitMap.get(replaceId);
												if(replaceInfo != null){
													if(TextUtils.equals(replaceInfo.getTabId(), "8")){
														unitInfo.setOneReplace(replaceId);
													}else if(TextUtils.equals(replaceInfo.getTabId(), "10")){
														unitInfo.setTwoReplace(replaceId);
													}
												}
											}
										}

										if(unitBean.replace != null && unitBean.replace.size() > 1){
											String replaceId = unitBean.replace.get(1);
											if(!TextUtils.isEmpty(replaceId)){
												VirtualUintMapInfo replaceInfo = unitMap.get(replaceId);
												if(replaceInfo != null){
													if(TextUtils.equals(replaceInfo.getTabId(), "8")){
														unitInfo.setOneReplace(replaceId);
													}else if(TextUtils.equals(replaceInfo.getTabId(), "10")){
														unitInfo.setTwoReplace(replaceId);
													}
												}
											}
										}
									}else{
										// Outside tab "7", the first replace id is stored as
										// oneReplace without any lookup.
										if(unitBean.replace != null && unitBean.replace.size() > 0) {
											unitInfo.setOneReplace(unitBean.replace.get(0));
										}
									}
								}else{
									// A preload unit with no matching goods still counts toward
									// bigVersionUnits, but its new entry is added to unitMap only
									// when it has at least one replace id.
									unitInfo = new VirtualUintMapInfo();
									if(unitBean.clientVersion != null){
										unitInfo.setClientVersion(unitBean.clientVersion.android);
										if(unitBean.clientVersion.android > 1){
											bigVersionUnits.add(unitBean.fileName);
										}
									}
									if(unitBean.replace != null && unitBean.replace.size() > 0) {
										unitInfo.setOneReplace(unitBean.replace.get(0));
										unitMap.put(unitBean.fileName, unitInfo);
									}
								}
							}
						}
					}
				}

				//tab 信息
				if(rootJson.has("tab")){
					// Tabs are parsed after the goods so that the item builders can resolve goods
					// ids from the freshly filled goodsMap.
					JSONArray tabArray = rootJson.getJSONArray("tab");
					// An empty tab array leaves tabList as it was and keeps needsReload set, so
					// the next read parses again.
					if(tabArray != null && tabArray.length() > 0){
						if(tabList != null){
							tabList.clear();
						}else{
							tabList = new ArrayList<>();
						}
						for(int i = 0; i < tabArray.length(); i++){
							JSONObject tabJsonObj = new JSONObject(tabArray.get(i).toString());
							// A tab whose isShow is not 1 is dropped here; a tab without isShow
							// still has to pass the getIsShow check on its deserialized bean
							// below.
							if(tabJsonObj.has("isShow")){ //只要定义了 isShow 的，是否显示就交给 isShow，否则需要根据 type 判断
								if(tabJsonObj.getInt("isShow") != 1)
									continue;
							}
							JSONObject jsonObj = new JSONObject(tabArray.get(i).toString());
							if(jsonObj.has("type")){
								int type = jsonObj.getInt("type");
								// Type 1 builds grouped set items, type 2 builds one item per
								// goods, and any other type is skipped.
								if(type == 1){
									VirtualMallSetTabInfo setTabInfo = JSONUtils.fromJson(VirtualMallSetTabInfo.class, tabArray.get(i).toString());
									if(setTabInfo != null && setTabInfo.getIsShow() == 1){
										VirtualMallTabInfo tabInfo = new VirtualMallTabInfo();
										tabInfo.setTabName(setTabInfo.getTabName());
										tabInfo.setTabID(String.valueOf(setTabInfo.getTabId()));
										tabInfo.setType(1);
										tabInfo.setList(buildSetTabItems(setTabInfo));
										tabList.add(tabInfo);
									}
								}else if(type == 2){
									VirtualMallNormalTabInfo normalTabInfo = JSONUtils.fromJson(VirtualMallNormalTabInfo.class, tabArray.get(i).toString());
									if(normalTabInfo != null && normalTabInfo.getIsShow() == 1){
										VirtualMallTabInfo tabInfo = new VirtualMallTabInfo();
										tabInfo.setTabName(normalTabInfo.getTabName());
										tabInfo.setTabID(String.valueOf(normalTabInfo.getTabId()));
										tabInfo.setType(1);
										tabInfo.setList(buildNormalTabItems(normalTabInfo));
										tabList.add(tabInfo);
									}
								}
							}
						}

						// This is the only place the reload flag is cleared, so a list without a
						// non-empty tab array is re-parsed on every read.
						needsReload = false;
						cachedFlag = cached;
					}
				}

				//商品列表版本号，校验不通过时清除版本记录
				if(rootJson.has("version")){
					String goodsListVersion = rootJson.optString("version");

					// When the stored version does not match, both version entries are removed.
					if(!VirtualPreLoadStateMachine.isGoodsVersionSame(goodsListVersion)){
						LogManager.getInstance().i("virtual_" + TAG, "initGoodsList: version = " + goodsListVersion);
						PreferenceManagerLite.remove("goodsversion");
						PreferenceManagerLite.remove("preloadversion");
					}
				}
			}catch (Exception e){
				LogManager.getInstance().i("virtual_" + TAG, "initGoodsList: goodsListStr = " + goodsListStr);
				LogManager.getInstance().error("virtual_" + TAG, e);
				e.printStackTrace();
				PreferenceManagerLite.remove("goodsversion");
				PreferenceManagerLite.remove("preloadversion");
			}
		}else{
			LogManager.getInstance().i("virtual_" + TAG, "initGoodsList: goodsListStr = null");
			PreferenceManagerLite.remove("goodsversion");
			PreferenceManagerLite.remove("preloadversion");
		}
	}

	/*
		每一组套装商品数据
	 */
	private List<VirtualMallItemInfo> buildSetTabItems(VirtualMallSetTabInfo setTabInfo){
		// Returns null rather than an empty list when there are no groups.
		if(setTabInfo == null || setTabInfo.getGroup() == null || setTabInfo.getGroup().size() <= 0)
			return null;

		List<VirtualMallItemInfo> array = new ArrayList<>();
		for(int i = 0; i < setTabInfo.getGroup().size(); i++){
			VirtualMallItemInfo mallItemInfo = new VirtualMallItemInfo();
			mallItemInfo.setTabType(1);
			VirtualMallSetTabInfo.GroupBean groupBean = setTabInfo.getGroup().get(i);
			// Groups that are null, hidden or have no goods yield no item; goods ids missing from
			// goodsMap are skipped, so an added group can hold fewer goods than it lists.
			if(groupBean != null){
				if(groupBean.getIsShow() == 1){
					if(groupBean.getGoods() != null && groupBean.getGoods().size() > 0){
						mallItemInfo.setAmount(groupBean.getAmount());
						mallItemInfo.setBorder(groupBean.getBorder());
						mallItemInfo.setCorner(groupBean.getCorner());
						mallItemInfo.setRightIcon(groupBean.getRightIcon());
						mallItemInfo.setGender(groupBean.getGender());
						mallItemInfo.setGroupId(groupBean.getGroupId());
						mallItemInfo.setName(groupBean.getGroupName());
						mallItemInfo.setIcon(groupBean.getIcon());
						for(int j = 0; j < groupBean.getGoods().size(); j++){
							VirtualGoodsInfo goodsInfo = goodsMap.get(groupBean.getGoods().get(j));
							if(goodsInfo != null){
								mallItemInfo.addGoods(goodsInfo);
							}
						}
						array.add(mallItemInfo);
					}
				}
			}
		}
		return array;
	}

	/*
		普通商品 item 数据
 	*/
	private List<VirtualMallItemInfo> buildNormalTabItems(VirtualMallNormalTabInfo normalTabInfo){
		// Returns null for a hidden tab or a tab with no goods.
		if(normalTabInfo == null || normalTabInfo.getIsShow() != 1)
			return null;

		if(normalTabInfo.getGoods() == null || normalTabInfo.getGoods().size() <= 0)
			return null;

		List<VirtualMallItemInfo> array = new ArrayList<>();
		for(int i = 0; i < normalTabInfo.getGoods().size(); i++){
			VirtualMallItemInfo itemInfo = new VirtualMallItemInfo();
			itemInfo.setTabType(2);
			VirtualGoodsInfo goodsInfo = goodsMap.get(normalTabInfo.getGoods().get(i));
			// Goods missing from goodsMap or hidden are skipped; each remaining goods becomes its
			// own item with tab type 2.
			if(goodsInfo == null || goodsInfo.getIsShow() != 1){
				continue;
			}
			itemInfo.setAmount(goodsInfo.getAmount());
			itemInfo.setBorder(goodsInfo.getBorder());
			itemInfo.setCorner(goodsInfo.getCorner());
			itemInfo.setRightIcon(goodsInfo.getRightIcon());
			itemInfo.setGender(goodsInfo.getGender());
			itemInfo.setName(goodsInfo.getGoodsName());
			itemInfo.setIcon(goodsInfo.getIcon());
			itemInfo.addGoods(goodsInfo);
			array.add(itemInfo);
		}
		return array;
	}


	public boolean canUseUnit(String unit){
		// A unit is usable unless it is in bigVersionUnits; a null or unknown unit is usable.
		boolean canUse = !isBigClientVersionUnit(unit);
		if(!canUse){
			LogManager.getInstance().i("virtual_" + TAG, "use bigclientversion unit:" + unit);
		}
		return canUse;
	}

	public boolean canUseGoodsUnit(String goodsId){
		// The goods id is mapped to its unit first, so an unknown goods id gives a null unit and
		// is reported as usable.
		String unit = getInstance().getUnit(goodsId);
		boolean canUse = !isBigClientVersionUnit(unit);
		if(!canUse){
			LogManager.getInstance().i("virtual_" + TAG, "use bigclientversion unit:" + unit);
		}
		return canUse;
	}

	/*
		是否是免费皮肤
	 */
	public boolean isFree(String unit){
		VirtualUintMapInfo unitMapInfo = getUnitInfo(unit);
		// An unknown unit counts as not free.
		return (unitMapInfo != null)?unitMapInfo.isFree():false;
	}

	public boolean isBigClientVersionUnit(String unit){
		// Parsing first keeps bigVersionUnits in line with the stored list.
		parseGoodsList(cachedFlag);
		if(bigVersionUnits != null){
			return bigVersionUnits.contains(unit);
		}
		return false;
	}

	/**
	 * Receives the result of requestGoodsList, which calls onSuccess only after caching a body
	 * that parsed as a JSON object.
	 */
	public interface UpdataStateListener{
		void onSuccess();
		void onFailed();
	}

	/**
	 * Only sets the flag; the actual parsing waits for the next read.
	 */
	public void invalidate(){
		this.needsReload = true;
	}
}
