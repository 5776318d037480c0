/*
 * Keeps per-platform gift lists in memory and in preference storage, and refreshes them from the
 * server. A version request posts localVersionJson, which is built from platformVersions. When a
 * platform's reported version differs from its cached bean, a list request fetches that platform,
 * and saveGiftList parses the result through parseGiftListBean. That parse fills giftModelMap via
 * parseGiftMap, resolves each category's gift ids to models, and stores the raw json.
 * getGiftListBean and getGiftModelById read memory first and fall back to re-parsing the stored
 * json. The selected gift per platform and the chosen child of each multi-mode gift are also
 * persisted.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;
import android.util.SparseArray;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.model.version.GiftVersionBean;
import com.bralefen.detail.gift.model.version.GiftVersionList;
import com.bralefen.detail.gift.preload.GiftResManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物缓存-map
 */
public class GiftBaseCache {

    /**
     * 礼物缓存-map
     */
    protected ConcurrentHashMap<String, GiftModel> giftModelMap = new ConcurrentHashMap<>();
    /**
     * 这个列表只做预加载chapi使用，不要用来做其他的。
     */
    protected List<GiftModel> giftModelList = new ArrayList<>();

    /**
     * Static, so it is shared by every instance; keys are platform numbers as strings, and
     * initLocalVersions seeds it only while it is empty.
     */
    private static ConcurrentHashMap<String, String> platformVersions = new ConcurrentHashMap<>(); // platform对应的版本信息
    /**
     * Rebuilt whole from platformVersions on every change and posted as the localVersion
     * parameter; it stays null until the first build.
     */
    private static String localVersionJson;// 拼装的版本json字符串

    /**
     * Each new request overwrites its handle, so cancelRequests reaches only the latest version
     * request and the latest list request.
     */
    private HttpTask versionTask;
    private HttpTask listTask;

    /**
     * In-memory copy of the per-platform selection objects {categoryID, pageIndex, giftID}, filled
     * by saveSelectedGift and lazily by getSelectedGiftInfo.
     */
    private SparseArray<JSONObject> selectedGiftInfo = new SparseArray<>();

    /**
     * Maps a multi-mode parent gift id to the chosen bound gift id; the whole map is re-serialized
     * under MULTIMODE_GIFT_MAP on every save.
     */
    public HashMap<String, String> selectMultiModeGiftMap = new HashMap<>();

    public static Map<Integer, GiftHalfBean> halfBeans = new HashMap<>();

    public static Map<Integer, Boolean> downloadFlags = new HashMap<>();

    /**
     * 所有礼物场景
     */
    public final static int[] platformTypes = new int[]{1, 4, 15, 17, 20, 21, 24, 25, 27, 28};

    /**
     * Each is* test matches one raw platform number; isMessageType(104) is false, so a caller that
     * means both 4 and 104 must pass toPlatform(type) first.
     */
    public static boolean isRoomType(int type) {
        return type == 25 || type == 27;
    }

    public static boolean isVideoType(int type) {
        return type == 21;
    }

    public static boolean isLotteryType(int type) {
        return type == 24;
    }

    public static boolean isSpecialType(int type) {
        return type == 20;
    }

    public static boolean isPkType(int type) {
        return type == 17;
    }

    public static boolean isGameType(int type) {
        return type == 15;
    }

    public static boolean isMessageType(int type) {
        return type == 4;
    }

    /** Video and lottery panels list their gifts flat, pages driven by the pager. */
    public static boolean isFlatCategoryPlatform(int type) {
        // True for 21 and 24 only.
        return isVideoType(type) || isLotteryType(type);
    }

    /** The private-chat panel pages its categories from the pager too. */
    public static boolean isPagedCategoryPlatform(int type) {
        return isMessageType(type);
    }

    /** A flat panel's tab is titled with its (last) category's name. */
    public static boolean isShowLastCategoryTitle(int type) {
        return isFlatCategoryPlatform(type);
    }

    /**
     * The map only makes the per-platform lookup atomic; each list is guarded by synchronizing on
     * the list itself.
     */
    private final ConcurrentHashMap<Integer, java.util.LinkedList<GiftModel>> recentGifts = new ConcurrentHashMap<>();

    /** The gifts sent last on a platform, newest first, ten at most. */
    public void addRecentGift(int platform, GiftModel gift) {
        if (gift == null) {
            return;
        }
        // computeIfAbsent hands concurrent callers the same list instance, so the lock taken on it
        // below is shared.
        java.util.LinkedList<GiftModel> list = recentGifts.computeIfAbsent(platform, p -> new java.util.LinkedList<>());
        synchronized (list) {
            // Removing first moves a re-sent gift to the front instead of duplicating it, by
            // GiftModel equality: with [A, B], sending B gives [B, A]; an eleventh distinct gift
            // pushes the oldest off the end.
            list.remove(gift);
            list.addFirst(gift);
            while (list.size() > 10) {
                list.removeLast();
            }
        }
    }

    /**
     * 平台 104 与 4 共用同一份礼物列表，请求时转换为 4。
     */
    public static int toPlatform(int type) {
        // Only 104 is rewritten; every other number passes through unchanged.
        if (type == 104) {
            return 4;
        } else {
            return type;
        }
    }

    /**
     * platform_缓存
     * <platform,GiftListBean>
     */
    private ConcurrentHashMap<Integer, GiftListBean> listBeanCache = new ConcurrentHashMap<>();

    // 多倍礼物
    public static final String MULTIMODE_GIFT_MAP = "select_multi_mode_gift_map";

    /**
     * Parses json into the memory cache; platform 0 or empty json is ignored. Only platform 4 and
     * the other non-104 platforms update platformVersions, so 104 never appears in
     * localVersionJson.
     */
    private synchronized void cacheGiftList(int platform, String json) {
        if (platform == 0 || TextUtils.isEmpty(json)) {
            return;
        }
        GiftListBean listBean;
        if (platform == 4) {
            listBean = parseGiftListBean(json, 4);
            putListBean(4, listBean);
            if (listBean != null) {
                updateLocalVersion(String.valueOf(platform), listBean.version);
            }
            listBeanCache.put(4, listBean);
        } else if (platform == 104) {
            listBean = parseGiftListBean(json, 104);
            putListBean(104, listBean);
            listBeanCache.put(104, listBean);
        } else {
            listBean = parseGiftListBean(json, platform);
            if (listBean != null) {
                updateLocalVersion(String.valueOf(platform), listBean.version);
            }
            listBeanCache.put(platform, listBean);
        }
    }

    /**
     * The raw json is persisted only after cacheGiftList returns without throwing, so a parse that
     * throws leaves the stored copy as it was.
     */
    private synchronized void saveGiftList(int platform, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            cacheGiftList(platform, json);
            PreferenceCacheManagerLite.putString(getPreferenceKey(platform), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putHalfBean(int platform, GiftHalfBean bean) {
        halfBeans.put(platform, bean);
    }

    public static void putDownloadFlag(int platform, boolean flag) {
        downloadFlags.put(platform, flag);
    }

    /**
     * Rebuilds the version json only when the value actually changes: stored "12" and incoming
     * "13" store "13" and rebuild, while "13" again does nothing.
     */
    private void updateLocalVersion(String platform, String version) {
        String cacheVersion = platformVersions.get(platform);
        if (TextUtils.isEmpty(cacheVersion) || !TextUtils.equals(cacheVersion, version)) {
            platformVersions.put(platform, version);
            buildLocalVersionJson();
        }
    }

    /**
     * Reads the "gift" object, which maps ids to gift json. Entries that fail to parse or lack a
     * giftid are skipped. giftModelMap is never cleared here, so models from earlier parses stay
     * and a later parse overwrites any entry with the same key.
     */
    private synchronized void parseGiftMap(String json, GiftListBean listBean) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject objIds = jsonObject.optJSONObject("gift");
            if (objIds == null) {
                return;
            }
            // Cleared so that giftModelList, and therefore the preload, holds only the gifts of
            // the json being parsed now.
            giftModelList.clear();
            Iterator<String> iterator = objIds.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String giftJson = objIds.optString(key);
                if (!TextUtils.isEmpty(giftJson)) {
                    GiftModel model = JSONUtils.fromJson(GiftModel.class, giftJson);
                    if (model != null) {
                        // The raw json is kept on the model; parseGiftModel does not set this
                        // field.
                        model.data = giftJson;// 备份gift原始字符串
                    }
                    if (model != null && !TextUtils.isEmpty(model.giftid)) {
                        giftModelMap.put(key, model);
                        if (listBean != null) {
                            listBean.giftSet.add(key);
                        }
                        giftModelList.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the failure both as an analytics event and to WarningReportService; the gift id goes
     * under the "md5" key and the error code is sent as text.
     */
    public static void reportDownloadFailure(String ver, String url, final int errorcode, String giftid) {
        HashMap<String, String> paymap = new HashMap<>();
        paymap.put("ver", ver);
        paymap.put("url", url);
        paymap.put("reason", "" + errorcode);
        paymap.put("time", TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        paymap.put("md5", giftid);
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_download_failure", paymap);
        WarningReportService.INSTANCE.report(url, errorcode, String.valueOf(errorcode));
    }

    public static void reportDownloadStart(String ver, String url) {
        HashMap<String, String> paymap = new HashMap();
        paymap.put("ver", ver);
        paymap.put("url", url);
        paymap.put("time", TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_download_start", paymap);
    }

    /**
     * A bean with no categories returns early, after processPortList only, so it gets no gift maps
     * and no preload. Otherwise the bean and each category are tagged with platform, and every
     * category id list is turned into models. Any exception is swallowed, and the partly built
     * bean is still returned and preloaded.
     */
    private synchronized GiftListBean parseGiftListBean(String json, int platform) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        GiftListBean listBean = null;
        try {
            listBean = JSONUtils.fromJson(GiftListBean.class, json);
            if (listBean == null || listBean.category == null || listBean.category.size() == 0) {
                if (listBean != null) {
                    listBean.processPortList(10);//默认营设置每行10个
                }
                return listBean;
            } else {
                // giftSet is rebuilt by parseGiftMap, which must run before the loop so
                // getGiftModelById finds the fresh models in giftModelMap.
                listBean.giftSet.clear();
                parseGiftMap(json, listBean);
                listBean.platform = platform;
                for (int i = 0; i < listBean.category.size(); i++) {
                    Category cat = listBean.category.get(i);
                    if (cat != null) {
                        cat.platform = platform;//设置category的platform使用的的外部平台
                        if (cat.gift == null || cat.gift.size() == 0) {
                            continue;
                        }
                        // Reusing and clearing the list keeps a re-parse from appending
                        // duplicates.
                        if (cat.giftModels == null) {
                            cat.giftModels = new ArrayList<>();
                        } else {
                            cat.giftModels.clear();
                        }
                        for (String id : cat.gift) {
                            if (!TextUtils.isEmpty(id)) {
                                GiftModel model = getGiftModelById(platform, id);
                                if (model != null) {
                                    // Models are shared through giftModelMap, so a gift listed in
                                    // several categories ends with the last category's id.
                                    model.categoryID = cat.category_id;
                                    // Only platform 104 drops red-packet gifts, both plain and exp
                                    // ones; parsing the same json as platform 4 keeps them.
                                    if (platform == 104 && (model.isRedPacket() || (model.property != null && model.property.isExpRedPacket()))) {
                                        LivingLog.logDebug("bundleData", "platform==" + platform + "有红包--删除红包");
                                    } else {
                                        if (model.isRedPacket()) {
                                            LivingLog.logDebug("bundleData", "platform==" + platform + "有红包--不删除红包");
                                        }
                                        cat.giftModels.add(model);
                                    }
                                    // PK free gifts are collected whether or not the red-packet
                                    // filter kept them, and their progress is reset on each parse.
                                    if (GiftBaseCache.isPkType(platform) && model.isPKFreeGift()) {
                                        if (listBean.pkFreeGiftModel == null) {
                                            listBean.pkFreeGiftModel = new HashSet<>();
                                        }
                                        model.resetPKFreeProgress();
                                        listBean.pkFreeGiftModel.add(model);
                                    }
                                }
                            } else {
                                LogManagerLite.getInstance().d("haoran,组合礼物出现致命错误出错的我的列表数据\n");
                            }
                        }
                    }
                }
            }
            listBean.processPortList(10);//默认营设置每行10个
        } catch (Exception e) {
        }
        // Uses giftModelList as filled by the parseGiftMap call inside this parse.
        if (listBean != null) {
            preloadGifts(giftModelList, listBean.repeat);
        }
        return listBean;
    }

    /**
     * Produces {"local_version_list":[{"platform":"1","version":"..."}, ...]} with one item per
     * platformVersions entry, in the map's iteration order.
     */
    private void buildLocalVersionJson() {
        Iterator<Map.Entry<String, String>> iter = platformVersions.entrySet().iterator();
        try {
            JSONObject obj = new JSONObject();
            JSONArray list = new JSONArray();
            if (iter != null) {
                while (iter.hasNext()) {
                    Map.Entry<String, String> platformVersion = iter.next();
                    JSONObject item = new JSONObject();
                    item.put("platform", platformVersion.getKey());
                    item.put("version", platformVersion.getValue());
                    list.put(item);
                }
                obj.put("local_version_list", list);
                localVersionJson = obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the list before queuing the task, so later clears of giftModelList do not change what
     * is preloaded. Nothing happens when the list is empty or Wi-Fi is not connected.
     */
    private void preloadGifts(List<GiftModel> giftModelList, List<GiftCustomRepeatBean> list) {
        List<GiftModel> copy = new ArrayList<>();
        try {
            copy.addAll(giftModelList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (copy.size() > 0) {
            if (NetworkUtils.isWifiConnected(BaseApplication.getContext())) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object object) {
                        GiftResManager.getInstance().preload(copy, list);
                    }
                });
            }
        }
    }

    private synchronized GiftListBean getCachedListBean(int platform) {
        if (platform == 0) {
            return null;
        }
        return listBeanCache.get(platform);
    }

    /**
     * Posts to GIFT_LIST with the platform mapped by toPlatform, so 104 asks for list 4. If the
     * response has no "data" object, neither callback method is called; on success the callback
     * gets the data object as a string.
     */
    private void requestGiftList(String reqPos, int type, final GetListCallBack callBack) {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncJsonResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    JSONObject giftJson = jsonObject.optJSONObject("data");
                    if (giftJson == null) {
                        return;
                    }
                    if (callBack != null) {
                        callBack.onSuccess(giftJson.toString());
                    }
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String s, JSONObject jsonObject) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        };
        Map<String, String> preferences = new HashMap<>();
        preferences.put("f", "wuye_android");
        preferences.put("req_pos", reqPos);
        preferences.put("lastLaunchTime", String.valueOf(PreferenceManagerLite.getLong("lastLaunchTime", 0L)));
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.GIFT_LIST, preferences);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        int gzip = 1;
        httpRequest.addSecurityPostParameter("gzip", "" + gzip);
        httpRequest.addSecurityPostParameter("platform", toPlatform(type));
        httpRequest.addSecurityPostParameter("support_vote_gift", 1);
        httpRequest.addSecurityPostParameter("device_platform", "android");
        listTask = HttpClient.addRequest(httpRequest);
    }

    /**
     * If the "data" string does not parse into a GiftVersionBean, neither callback method is
     * called; otherwise onSuccess receives its list, which may be null.
     */
    final void requestGiftVersions(String reqPos, final GetVersionCallBack callback) {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncJsonResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                GiftVersionBean versionBean = JSONUtils.fromJson(GiftVersionBean.class, jsonObject.optString("data"));
                if (callback != null && versionBean != null) {
                    callback.onSuccess(versionBean.list);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String s, JSONObject jsonObject) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        Map<String, String> preferences = new HashMap<>();
        preferences.put("f", "wuye_android");
        preferences.put("req_pos", reqPos);
        preferences.put("lastLaunchTime", String.valueOf(PreferenceManagerLite.getLong("lastLaunchTime", 0L)));

        String url = HttpUtils.buildUrl(HttpConstant.WALLET.GIFT_VERSION, preferences);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        // localVersionJson is null until initLocalVersions or a version update has built it.
        httpRequest.addSecurityPostParameter("localVersion", localVersionJson);
        versionTask = HttpClient.addRequest(httpRequest);
    }

    /**
     * Platform 1 gives "gift_live_type", and with isMySelf "gift_live_type_mySelf". Any platform
     * not listed in the switch, 104 included, gets an empty string, and platform 0 gets null.
     */
    private synchronized String buildPreferenceKey(int platform, boolean isMySelf) {
        if (platform == 0) {
            return null;
        }
        String key = "";
        if (isMySelf) {
            key += "_mySelf";
        }
        switch (platform) {
            case 1:
                key = "gift_live_type" + key;
                break;
            case 15:
                key = "gift_game_type" + key;
                break;
            case 4:
                key = "gift_message_type" + key;
                break;
            case 17:
                key = "gift_pk_type" + key;
                break;
            case 21:
                key = "gift_video_type" + key;
                break;
            case 20:
                key = "gift_special_type" + key;
                break;
            case 28:
                key = "gift_hailiao_type" + key;
                break;
            case 24:
                key = "gift_lottery_type" + key;
                break;
            case 25:
                key = "gift_proom_type" + key;
                break;
            case 27:
                key = "gift_party_type" + key;
                break;
            default:
                key = "";
                break;
        }
        return key;
    }

    /**
     * Runs only while platformVersions is empty. For each platformTypes entry it records the
     * cached or stored bean's version, or "0" when there is none; for example, no stored PK list
     * gives "17":"0". It then builds the json once.
     */
    final void initLocalVersions() {
        if (platformVersions.isEmpty()) {
            GiftListBean bean;
            for (int i = 0; i < platformTypes.length; i++) {
                bean = getGiftListBean(platformTypes[i]);
                if (bean != null) {
                    platformVersions.put(String.valueOf(platformTypes[i]), bean.version);
                } else {
                    platformVersions.put(String.valueOf(platformTypes[i]), "0");
                }
            }
            buildLocalVersionJson();
        }
    }

    public void cancelRequests() {
        if (versionTask != null) {
            versionTask.cancel();
            versionTask = null;
        }
        if (listTask != null) {
            listTask.cancel();
            listTask = null;
        }
    }

    /**
     * Null beans are ignored, so a failed parse leaves any existing cache entry in place.
     */
    public synchronized void putListBean(int platform, GiftListBean bean) {
        if (platform == 0) {
            return;
        }
        if (bean != null) {
            listBeanCache.put(platform, bean);
        }
    }

    public void saveMultiModeGiftId(String giftId, String multiModelGiftId) {
        try {
            selectMultiModeGiftMap.put(giftId, multiModelGiftId);
            PreferenceManagerLite.putString(MULTIMODE_GIFT_MAP, JSONUtils.toJson(selectMultiModeGiftMap));
        } catch (Exception e) {
            LivingLog.logDebug("kaiwen", "saveSelectMultiModeGiftRecord-------" + e.getMessage());
        }
    }

    /**
     * Merges {categoryID, pageIndex, giftID} under the platform key in the stored JSON object; a
     * categoryID that is not a number is saved as 0. If the stored text cannot be read, it returns
     * without saving, and memory is updated only after the storage write.
     */
    public void saveSelectedGift(int platform, GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        giftModel.setSelected(true);
        String selectedGiftInfoStr = PreferenceCacheManagerLite.getString("gift_manager_cache_selected_gift_info");
        JSONObject selectedGiftInfoJson;
        if (TextUtils.isEmpty(selectedGiftInfoStr)) {
            selectedGiftInfoJson = new JSONObject();
        } else {
            try {
                selectedGiftInfoJson = new JSONObject(selectedGiftInfoStr);
            } catch (Exception e) {
                LogManager.getInstance().d("GiftManagerCache saveSelectedCategory error " + e.getMessage());
                return;
            }
        }
        JSONObject giftJsonObject;
        try {
            giftJsonObject = new JSONObject();
            giftJsonObject.put("categoryID", NumberUtils.parseInt(giftModel.categoryID, 0));
            giftJsonObject.put("pageIndex", giftModel.pageIndex);
            giftJsonObject.put("giftID", giftModel.giftid);
            selectedGiftInfoJson.put(String.valueOf(platform), giftJsonObject);
            PreferenceCacheManagerLite.putString("gift_manager_cache_selected_gift_info", selectedGiftInfoJson.toString());
            selectedGiftInfo.put(platform, giftJsonObject);
        } catch (Exception e) {
            LogManager.getInstance().d("GiftManagerCache saveSelectedCategory error " + e.getMessage());
        }
    }

    /**
     * 在线程中检测，并且更新所有的礼物列表
     */
    public void updateAllGifts(final String reqPos) {
        // Version checks and fetches for all platforms run on GiftUpdateAllThread, not on the
        // caller's thread.
        Thread thread = new GiftUpdateAllThread(this, "GiftBaseCache-updateAll", reqPos);
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.detail.gift.GiftBaseCache");
        thread.start();
    }

    /**
     * 拉取对应礼物列表
     */
    protected void fetchGiftList(final String reqPos, final int platform, final GiftUpdateCallBack callBack) {
        if (platform == 0) {
            return;
        }
        requestGiftList(reqPos, platform, new GetListCallBack() {

            @Override
            public void onSuccess(String json) {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                saveGiftList(platform, json);
                if (callBack != null) {
                    callBack.onSuccess(platform, getGiftListBean(platform));
                }
            }

            @Override
            public void onFailure() {
                if (callBack != null) {
                    callBack.onFailure(platform);
                }
            }
        });
    }


    /**
     * With no usable bean it fetches directly. Otherwise it compares the cached version with the
     * server entry for toPlatform(platform): a different version fetches again, an equal one
     * reports the cached bean, and no matching entry or a failed version request reports nothing.
     */
    public void checkAndUpdateGiftList(final String reqPos, final int platform, final GiftUpdateCallBack callBack) {
        GiftListBean bean = getGiftListBean(platform);
        if (bean == null) {
            fetchGiftList(reqPos, platform, callBack);
            return;
        }
        requestGiftVersions(reqPos, new GetVersionCallBack() {
            @Override
            public void onSuccess(List<GiftVersionList> list) {
                if (list == null) {
                    return;
                }
                GiftListBean bean = getGiftListBean(platform);
                if (bean != null) {
                    int cuType = toPlatform(platform);
                    LivingLog.logDebug("bundleData", "cuType" + cuType + "   type==" + platform);
                    for (GiftVersionList item : list) {
                        if (cuType == item.platform) {
                            if (!item.version.equals(bean.version)) {
                                fetchGiftList(reqPos, platform, callBack);
                            } else {
                                // 同步到最新版本了
                                if (callBack != null) {
                                    callBack.onSuccess(platform, bean);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    clearPlatformCache(platform);
                    fetchGiftList(reqPos, platform, callBack);
                }
            }

            @Override
            public void onFailure() {
            }
        });

    }

    /**
     * Clears the memory entry and the stored json together, so getGiftListBean cannot restore the
     * list afterwards.
     */
    protected synchronized void clearPlatformCache(int platform) {
        removeListBean(platform);
        PreferenceCacheManagerLite.remove(getPreferenceKey(platform));
    }

    public synchronized void removeListBean(int platform) {
        // Platform 0 empties the whole cache by swapping in a new map.
        if (platform == 0) {
            listBeanCache = new ConcurrentHashMap<>();
            return;
        }
        listBeanCache.remove(Integer.valueOf(platform));
    }

    /**
     * 内存-listBeanCache-没有为获取本地
     */
    protected synchronized GiftListBean getGiftListBean(int platform) {
        GiftListBean listBean = getCachedListBean(platform);
        if (listBean != null && listBean.category != null && listBean.category.size() > 0) {
            return listBean;
        }
        String json = PreferenceCacheManagerLite.getString(getPreferenceKey(platform));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            if (platform == 4 || platform == 104) {
                GiftListBean messageBean = parseGiftListBean(json, 4);
                putListBean(4, messageBean);
                // 104 为去掉红包后的同一份列表
                GiftListBean filteredBean = parseGiftListBean(json, 104);
                putListBean(104, filteredBean);
                listBean = platform == 4 ? messageBean : filteredBean;
            } else {
                listBean = parseGiftListBean(json, platform);
                putListBean(platform, listBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBean;
    }

    public List<GiftCustomRepeatBean> getCustomRepeatList() {
        // Custom repeat options come from the platform 1 list only.
        GiftListBean listBean = getGiftListBean(1);
        if (listBean != null) {
            if (listBean.repeat != null) {
                return listBean.repeat;
            }
        }
        return null;
    }


    /**
     * 根据giftId返回礼物对象，该方法为同步方法
     * 先根据缓存从内存缓存中取，如果取不到再从缓存文件中取
     */
    public synchronized GiftModel getGiftModelById(int platform, String giftId) {

        GiftModel model = giftModelMap.get(giftId);
        if (model == null) {
            String json = PreferenceCacheManagerLite.getString(getPreferenceKey(platform));
            model = parseGiftModel(giftId, json);
        }
        if (model != null && model.isMultiModeGift()) {
            LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----giftId:" + giftId + ",giftName:" + model.giftname + "  is multiModeGift");
            if (model.bindGiftIds() != null && !model.bindGiftIds().isEmpty()) {
                LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----giftId:" + giftId + ",giftName:" + model.giftname + "  bindGiftIds:" + model.bindGiftIds());

                List<GiftModel> multiModelGiftList = new ArrayList<GiftModel>();

                //  用户上次选择的礼物id， 为空时 默认选中第一个
                String lastSelectMultiModeGiftId = getSelectMultiModeGiftId(giftId);
                LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----giftId:" + giftId + ",lastSelectMultiModeGiftId:" + lastSelectMultiModeGiftId);
                if (TextUtils.isEmpty(lastSelectMultiModeGiftId) || !model.bindGiftIds().contains(lastSelectMultiModeGiftId)) {
                    lastSelectMultiModeGiftId = model.bindGiftIds().get(0);
                    LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----giftId:" + giftId + ",default select first id:" + lastSelectMultiModeGiftId);
                }
                for (String bindGiftId : model.bindGiftIds()) {
                    LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----giftId:" + giftId + ",bindGiftId:" + bindGiftId);
                    GiftModel bind = giftModelMap.get(bindGiftId);
                    if (bind != null) {
                        bind.setParentGiftModel(model);
                        multiModelGiftList.add(bind);
                        LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----bindGiftId:" + bindGiftId + ",bindGiftName:" + bind.giftname + " is added from cache");
                    } else {
                        bind = parseGiftModel(bindGiftId, PreferenceCacheManagerLite.getString(getPreferenceKey(platform)));
                        if (bind != null) {
                            bind.setParentGiftModel(model);
                            multiModelGiftList.add(bind);
                            LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----bindGiftId:" + bindGiftId + ",bindGiftName:" + bind.giftname + " is added from json");
                        } else {
                            LogManagerLite.getInstance().i("MultiModeGift", "getGiftModelById----giftId:" + giftId + ",bindGiftId:" + bindGiftId + " is not exist and add failure");
                        }
                    }
                }
                model.setSelectMultiModeGiftId(lastSelectMultiModeGiftId);
                model.setMultiModelGiftList(multiModelGiftList);
            }
        }
        return model;
    }

    /**
     * Returns null for empty json, a missing "gift" object, a missing id or unreadable json.
     */
    public GiftModel parseGiftModel(String giftId, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        GiftModel model = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject objIds = jsonObject.optJSONObject("gift");
            if (objIds == null) {
                return null;
            }
            String giftJson = objIds.optString(giftId);

            if (!TextUtils.isEmpty(giftJson)) {
                model = JSONUtils.fromJson(GiftModel.class, giftJson);
            }
        } catch (Exception e) {

        }
        return model;
    }

    protected synchronized String getPreferenceKey(int platform) {
        return buildPreferenceKey(platform, false);
    }

    /**
     * Memory first; an entry found in storage is cached in memory for later calls.
     */
    public JSONObject getSelectedGiftInfo(int platform) {
        JSONObject giftJson = selectedGiftInfo.get(platform);
        if (giftJson != null) {
            return giftJson;
        }
        String selectedGiftInfoStr = PreferenceCacheManagerLite.getString("gift_manager_cache_selected_gift_info");
        if (TextUtils.isEmpty(selectedGiftInfoStr)) {
            return null;
        }
        try {
            JSONObject selectedGiftInfoJson = new JSONObject(selectedGiftInfoStr);
            JSONObject jsonObject = selectedGiftInfoJson.optJSONObject(String.valueOf(platform));
            if (jsonObject == null) {
                return null;
            }
            selectedGiftInfo.put(platform, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            LogManager.getInstance().d("GiftManagerCache getSelectedCategoryPageIndex error " + e.getMessage());
            return null;
        }
    }

    /**
     * On a memory miss, the whole stored map replaces selectMultiModeGiftMap before the lookup, so
     * later reads of other ids hit memory.
     */
    public String getSelectMultiModeGiftId(String giftId) {
        String multiModeGiftId = selectMultiModeGiftMap.get(giftId);
        try {
            if (TextUtils.isEmpty(multiModeGiftId)) {
                String multiModeGiftRecord = PreferenceManagerLite.getString(MULTIMODE_GIFT_MAP);
                if (!TextUtils.isEmpty(multiModeGiftRecord)) {
                    HashMap<String, String> temp = (HashMap<String, String>) JSONUtils.parseJson(multiModeGiftRecord, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    selectMultiModeGiftMap = temp;
                    if (temp != null) {
                        multiModeGiftId = temp.get(giftId);
                    }
                }
            }

        } catch (Exception e) {
            LivingLog.logDebug("kaiwen", "getSelectMultiModeGiftId-------" + e.getMessage());
        }
        return multiModeGiftId;
    }


    interface GetVersionCallBack {
        void onSuccess(List<GiftVersionList> list);

        void onFailure();
    }

    interface GetListCallBack {
        void onSuccess(String json);

        void onFailure();
    }


    /**
     * onFailure receives the platform that failed, not an error code.
     */
    public interface GiftUpdateCallBack {
        void onSuccess(int currentType, GiftListBean listBean);

        void onFailure(int errorType);
    }

}
