/*
 * Keeps one shared manager for the mount, border, medal and title-card equipment list. It fetches
 * the list from the server, stores it in preferences and answers lookups by id.
 * updateAllLaShouWithCheck sends the stored version, or "0" from the "start" page, through
 * requestLaShouList. On success the raw data JSON is saved, title-card images are prefetched, and
 * cacheEquipmentList rebuilds the three id-to-property maps, persists each one and then the
 * version. On errno 999, checkUnDownloadEquipmentList rebuilds the same maps from the last saved
 * raw list instead. Lookups try memory, then the persisted map JSON; border and medal bitmaps are
 * decoded from per-version PNG files into LRU caches that clearBitmapCaches empties.
 */
package com.bralefen.lashou;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.manager.LaShouMedalManager;
import com.bralefen.lashou.model.list.EquipmentPackBean;
import com.bralefen.lashou.model.list.EquipmentPackList;
import com.bralefen.lashou.model.list.EquipmentProperty;
import com.bralefen.lashou.model.list.LaShouListBean;
import com.bralefen.lashou.preload.LaShouResManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.TitleCardSecurityPostJsonRequest;
import com.bralefen.ninepatch.NinePatchChunk;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LaShouBaseManager {
    /**
     * Id-to-property maps, one per kind, filled by the matching save method and lazily by the
     * matching getXxxById. They are written inside JobWorker tasks. ConcurrentHashMap rejects null
     * keys and values, which is why the save loops skip beans with a null id or property.
     */
    private ConcurrentHashMap<String, EquipmentProperty> mountCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EquipmentProperty> borderCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EquipmentProperty> medalCache = new ConcurrentHashMap<>();
    /**
     * Shared parser for the border and medal lookups; the mount lookup and all three save methods
     * build their own Gson instead.
     */
    private final Gson gson = new GsonBuilder().create();
    private static LaShouBaseManager instance = null;
    /**
     * Holds the version sent by the most recent updateAllLaShouWithCheck call; it is overwritten
     * on every call.
     */
    private static String localVersion;
    /**
     * Border bitmaps keyed by border id. Because sizeOf counts kilobytes, the 600 limit is about
     * 600 KB of pixels in total. For example, a 100x100 ARGB_8888 bitmap is 40000 bytes and counts
     * as 39.
     */
    @NonNull
    private final LruCache<String, Bitmap> borderBitmapCache = new LruCache<String, Bitmap>(300 * 2) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 and never
            // pushes anything out. A null value also counts as 0.
            return value == null ? 0 : value.getByteCount() / 1024;
        }
    };
    /**
     * Same kilobyte-sized limit as the border cache, keyed by medal id.
     */
    @NonNull
    private final LruCache<String, Bitmap> medalBitmapCache = new LruCache<String, Bitmap>(300 * 2) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value == null ? 0 : value.getByteCount() / 1024;
        }
    };

    /**
     * Instances come only from getInstance.
     */
    private LaShouBaseManager() {

    }

    /**
     * The first call creates the instance while holding the class lock, with a second null check
     * inside it. Every later call returns that same object.
     */
    public static LaShouBaseManager getInstance() {
        if (instance == null) {
            synchronized (LaShouBaseManager.class) {
                if (instance == null) {
                    instance = new LaShouBaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 校验网络请求拉取失败返回码==999的本地列表
     */
    private void checkUnDownloadEquipmentList() {
        // Runs on the IO worker after the server answered with errno 999. It rebuilds the maps
        // from the raw list JSON that the last successful request saved. The stored version is not
        // touched on this path.
        JobWorker.submit_IO(new JobWorker.Task() {
            // A field of the task rather than a local, so that the posted Runnable can read the
            // value assigned later in doInBackground.
            LaShouListBean listBean = null;

            @Override
            public Object doInBackground() throws IOException, JSONException {
                LogManagerLite.getInstance().info("dev-lashou", "checkUnDownloadEquipmentList-start");
                String localJson = PreferenceManagerLite.getString("key_local_equipment_list");
                if (TextUtils.isEmpty(localJson)) {
                    LogManagerLite.getInstance().info("dev-lashou", "checkUnDownloadEquipmentList-localJson is null");
                    // With no saved list the task ends here, and the maps and their persisted JSON
                    // stay as they were.
                    return true;
                }
                try {
                    // A parse failure is only logged; it leaves listBean null, which ends the task
                    // just below.
                    listBean = JSONUtils.fromJson(LaShouListBean.class, localJson);
                } catch (Exception e) {
                    LivingLog.logDebug("lashou", e.getMessage());
                    LogManagerLite.getInstance().info("dev-lashou", "checkUnDownloadEquipmentList-format error =" + e.getMessage());
                }
                if (listBean == null) {
                    LogManagerLite.getInstance().info("dev-lashou", "checkUnDownloadEquipmentList-listBean is null");
                    return true;
                }

                // Each kind is replaced only when its list is present; a missing list leaves that
                // kind's map and persisted JSON unchanged.
                EquipmentPackList equipmentPackList = listBean.equipment_pack_list;
                if (equipmentPackList != null && equipmentPackList.mounts_list != null) {
                    List<EquipmentPackBean> mounts = equipmentPackList.mounts_list;
                    saveMountCache(mounts);
                }

                if (equipmentPackList != null && equipmentPackList.border_list != null) {
                    List<EquipmentPackBean> borders = equipmentPackList.border_list;
                    saveBorderCache(borders);
                }

                if (equipmentPackList != null && equipmentPackList.medal_list != null) {
                    List<EquipmentPackBean> medals = equipmentPackList.medal_list;
                    saveMedalCache(medals);
                }
                LogManagerLite.getInstance().info("dev-lashou", "checkUnDownloadEquipmentList-end");

                // Preloading is posted only after the three maps have been rebuilt, so it runs
                // against the new data.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        LaShouResManager.getInstance().preloadResources(listBean);
                    }
                });
                return super.doInBackground();
            }
        });
    }

    private void cacheEquipmentList(LaShouListBean listBean) {
        if (listBean == null) {
            return;
        }
        // Uses JobWorker.submit rather than the IO variant used by the fallback path. The listBean
        // parameter is captured directly because it is effectively final.
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() throws IOException, JSONException {
                EquipmentPackList equipmentPackList = listBean.equipment_pack_list;
                if (equipmentPackList != null && equipmentPackList.mounts_list != null) {
                    List<EquipmentPackBean> mounts = equipmentPackList.mounts_list;
                    saveMountCache(mounts);
                }

                if (equipmentPackList != null && equipmentPackList.border_list != null) {
                    List<EquipmentPackBean> borders = equipmentPackList.border_list;
                    saveBorderCache(borders);
                }

                if (equipmentPackList != null && equipmentPackList.medal_list != null) {
                    List<EquipmentPackBean> medals = equipmentPackList.medal_list;
                    saveMedalCache(medals);
                }

                // The version is stored only after the three saves. If one of them throws, the old
                // version stays, and the next request asks from that old version again.
                PreferenceManagerLite.putString("key_local_equipment_version", listBean.version);
                LivingLog.logDebug("dev-lashou", "downloadLaShouZipTask listBean.version=" + listBean.version);
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        LaShouResManager.getInstance().preloadResources(listBean);
                    }
                });
                return super.doInBackground();
            }
        });
    }

    //拉收边框Bitmap
    public Bitmap getBorderBitmap(String borderId) {
        // Combines the id lookup with the shared border bitmap cache.
        return loadBorderBitmap(borderId, getBorderById(borderId), borderBitmapCache);
    }

    /**
     * The cache is keyed by border id, but the file is chosen by the effect's ver. For ver "12"
     * the path is getBorderDir() + "12.png". A bitmap already cached under an id keeps being
     * returned after its ver changes, until it is evicted or clearBitmapCaches runs. Returns null
     * when there is no property or effect.
     */
    private Bitmap loadBorderBitmap(String borderId, EquipmentProperty property, LruCache<String, Bitmap> borderBitmapCache) {
        if (property == null || property.getEffectByRule() == null) {
            return null;
        }
        Bitmap bitmap = borderBitmapCache.get(borderId);
        if (bitmap == null) {

            String bitmapPath = FileUtilsLite.getBorderDir() + property.getEffectByRule().ver + ".png";
            try {
                // Any decoding exception is swallowed and treated the same as a missing file.
                bitmap = BitmapUtilsLite.decodeFilePath(bitmapPath);
            } catch (Exception e) {
            }
            if (bitmap == null) {
                LogManagerLite.getInstance().debug(" dev 未找到拉收边框Bitmap资源" + bitmapPath);
                return null;
            }
            // Only a successful decode is cached, so a missing file is looked up again and decoded
            // again on every call.
            borderBitmapCache.put(borderId, bitmap);
        }
        return bitmap;
    }

    //拉收勋章Bitmap
    public Bitmap getMedalBitmap(String borderId) {
        // The parameter holds a medal id despite its name; it keys both the lookup and the medal
        // bitmap cache.
        return loadMedalBitmap(borderId, getMedalById(borderId), medalBitmapCache);
    }

    /**
     * Same flow as loadBorderBitmap, but reads the medal directory; for ver "5" the path is
     * getMedalDir() + "5.png".
     */
    private Bitmap loadMedalBitmap(String medalId, EquipmentProperty property, LruCache<String, Bitmap> medalBitmapCache) {
        if (property == null || property.getEffectByRule() == null) {
            return null;
        }
        Bitmap bitmap = medalBitmapCache.get(medalId);
        if (bitmap == null) {

            String bitmapPath = FileUtilsLite.getMedalDir() + property.getEffectByRule().ver + ".png";
            try {
                bitmap = BitmapUtilsLite.decodeFilePath(bitmapPath);
            } catch (Exception e) {
            }
            if (bitmap == null) {
                LogManagerLite.getInstance().debug(" dev 未找到拉收勋章Bitmap资源" + bitmapPath);
                return null;
            }
            medalBitmapCache.put(medalId, bitmap);
        }
        return bitmap;
    }

    /** The room is left: the decoded bitmaps go, the equipment lists stay. */
    public void destroy() {
        clearBitmapCaches();
    }

    public void clearBitmapCaches() {
        borderBitmapCache.evictAll();
        medalBitmapCache.evictAll();
        // Also tells LaShouMedalManager to clear its own cache, so every call resets that cache
        // along with the two bitmap caches.
        LaShouMedalManager.getInstance().clearCache();
    }

    private void requestLaShouList(String pageName, String local_version, final GetListCallBack callBack) {
        // Results are read in onAsyncJsonResponse and onFailure; onResponse is left empty.
        JsonAsyncRequestListener jsonAsyncRequestListener = new JsonAsyncRequestListener() {
            @Override
            public void onResponse(JSONObject json) {

            }

            @Override
            public void onAsyncJsonResponse(JSONObject json) {
                // A null body or a missing "data" object ends quietly, and the callback receives
                // neither success nor failure.
                if (json == null) {
                    return;
                }

                JSONObject response = json.optJSONObject("data");
                if (response == null) {
                    LogManagerLite.getInstance().info("dev-lashou", "getLaShouList-onAsyncResponse  dataObject is null");
                    return;
                }
                if (callBack != null) {
                    // Hands over the "data" object as a string; the success path stores that
                    // string verbatim as the fallback list.
                    callBack.onSuccess(response.toString());
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LogManagerLite.getInstance().info("dev-lashou", "lashou,getLaShouList onFailure- errno=" + errno + ",msg=" + msg);
                if (callBack != null) {
                    // Any failure errno is forwarded; the caller only reacts to 999.
                    callBack.onFailure5(errno);
                }
            }
        };
        // "f" goes into the URL query; the version, gzip and platform values go in as security
        // POST parameters.
        Map<String, String> httpMap = new HashMap<>();
        httpMap.put("f", "wuye_android");
        String mUrl = HttpUtils.buildUrl(HttpConstant.LASHOU.LIST_URL, httpMap);
        HttpRequest httpRequest = new TitleCardSecurityPostJsonRequest(mUrl, jsonAsyncRequestListener);
        httpRequest.addSecurityPostParameter("versionNew", local_version);
        httpRequest.addSecurityPostParameter("gzip", "1");
        httpRequest.addSecurityPostParameter("platform", "1");
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Receives either the raw data JSON or the failure errno from requestLaShouList.
     */
    interface GetListCallBack {
        void onSuccess(String json);

        void onFailure5(int errno);
    }


    /**
     * Looks in memory first, then parses the whole persisted medal map on every memory miss. A hit
     * from preferences is copied into memory. A miss in both places returns null and is not
     * remembered, so the next call for that id parses the JSON again.
     */
    private EquipmentProperty getMedalById(String medalId) {
        if (TextUtils.isEmpty(medalId)) {
            LogManagerLite.getInstance().debug("lashou-getMedalById medal id is empty");
            return null;
        }
        if (medalCache == null) {
            medalCache = new ConcurrentHashMap<>();
        }
        EquipmentProperty bean = medalCache.get(medalId);
        if (bean != null) {
            return bean;
        }
        // The key must match exactly the string that saveMedalCache writes.
        String json = PreferenceManagerLite.getString("key_local_madels_cache");
        if (!TextUtils.isEmpty(json)) {
            ConcurrentHashMap<String, EquipmentProperty> thisMap = gson.fromJson(json, new TypeToken<ConcurrentHashMap<String, EquipmentProperty>>() {
            }.getType());
            if (thisMap != null) {
                LogManagerLite.getInstance().debug("lashou-getMedalById-- from PreferenceManagerLite cache by id=" + medalId);
                try {
                    EquipmentProperty bean2 = thisMap.get(medalId);
                    if (bean2 != null) {
                        medalCache.put(medalId, bean2);
                    }
                    // Returns null when the persisted map lacks the id, without falling through to
                    // the final log line.
                    return bean2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LogManagerLite.getInstance().debug("lashou-getMedalById-- return null by  medalId:" + medalId);
        return null;
    }

    /**
     * Same memory-then-preferences lookup as getMedalById, but reads the border map and logs
     * caught exceptions through LogManagerLite.
     */
    public EquipmentProperty getBorderById(String borderId) {
        if (TextUtils.isEmpty(borderId)) {
            LogManagerLite.getInstance().debug("lashou-getBorderById--local border is empty ");
            return null;
        }
        if (borderCache == null) {
            borderCache = new ConcurrentHashMap<>();
        }
        EquipmentProperty bean = borderCache.get(borderId);
        if (bean != null) {
            return bean;
        }
        String json = PreferenceManagerLite.getString("key_local_borders_cache");
        if (!TextUtils.isEmpty(json)) {
            ConcurrentHashMap<String, EquipmentProperty> thisMap = gson.fromJson(json, new TypeToken<ConcurrentHashMap<String, EquipmentProperty>>() {
            }.getType());
            if (thisMap != null) {
                try {
                    LogManagerLite.getInstance().debug("lashou-getBorderById-- from PreferenceManagerLite cache by id=" + borderId);
                    EquipmentProperty bean2 = thisMap.get(borderId);
                    if (bean2 != null) {
                        borderCache.put(borderId, bean2);
                    }
                    return bean2;
                } catch (Exception e) {
                    LogManagerLite.getInstance().error("lashou", e);
                }
            }
        }
        LogManagerLite.getInstance().debug("lashou-getBorderById-- return null by  borderId:" + borderId);
        return null;
    }

    //拉收座驾入场动画
    public Drawable getMountEnterDrawable(String mountId) {
        // An unknown mount or a missing file yields an empty path. Decoding then fails and the
        // method returns null.
        String filePath = getMountEnterFilePath(mountId);
        LivingLog.logDebug("lashou", "filePath==" + filePath);
        LogManagerLite.getInstance().debug("lashou-getMountEnterDrawableById--filePath=" + filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The file is treated as 480 dpi art and scaled to the device density. On a 320 dpi
        // screen, a 300 px wide image decodes to 200 px wide.
        options.inDensity = 480;
        options.inTargetDensity = AppEnvLite.getContext().getResources().getDisplayMetrics().densityDpi;
        Bitmap b = BitmapFactory.decodeFile(filePath, options);
        if (b != null && !b.isRecycled()) {
            // A decoded, unrecycled bitmap is passed to NinePatchChunk.createDrawable; any other
            // result gives null.
            return NinePatchChunk.createDrawable(AppEnvLite.getContext(), b, null);
        }
        return null;
    }

    //拉收座驾入场动画文件path
    private String getMountEnterFilePath(String mountId) {
        // For ver "7", it tries getMountDir() + "7/gold/bg.png" first and then "7/gold/bg.9.png".
        // It returns the first path that exists, or "" when neither exists or the mount has no
        // effect.
        EquipmentProperty mountBean = getMountById(mountId);
        String bgPath = "";
        if (mountBean == null || mountBean.getEffectByRule() == null) {
            LogManagerLite.getInstance().debug("lashou-getMountEnterDrawableById--bean?null:" + (mountBean == null));
            return bgPath;
        }
        bgPath = FileUtilsLite.getMountDir() + mountBean.getEffectByRule().ver + File.separator + "gold" + File.separator + "bg.png";
        if (FileUtilsLite.fileExists(bgPath)) {
            return bgPath;
        } else {
            //还存在.9.png的资源
            bgPath = FileUtilsLite.getMountDir() + mountBean.getEffectByRule().ver + File.separator + "gold" + File.separator + "bg.9.png";
        }

        LogManagerLite.getInstance().debug("lashou-getMountEnterDrawableById--bgPath=" + bgPath);

        if (FileUtilsLite.fileExists(bgPath)) {
            return bgPath;
        }

        LogManagerLite.getInstance().debug("lashou-getMountEnterDrawableById--bgPath:" + bgPath + " is not exist");
        LivingLog.logDebug("dev-lashou", "getMountEnterFilePathById--id:" + mountId + ",ver:" + mountBean.getEffectByRule().ver + ",url:" + mountBean.getEffectByRule().url);
        return "";
    }

    /**
     * Returns "" for an unknown mount; a known mount returns its desc field as stored, which may
     * itself be null.
     */
    public String getMountDesc(String mountId) {
        EquipmentProperty mountBean = getMountById(mountId);
        if (mountBean != null) {
            return mountBean.desc;
        }
        return "";
    }

    public EquipmentProperty getMountProperty(String mountId) {
        return getMountById(mountId);
    }

    /**
     * Same memory-then-preferences lookup as the border and medal versions. The JSON is parsed
     * with a freshly built Gson, and it is logged in full on each memory miss.
     */
    private EquipmentProperty getMountById(String mountId) {
        if (TextUtils.isEmpty(mountId)) {
            LogManagerLite.getInstance().debug("lashou-getMountById--local mount is not valid by id=" + mountId);
            return null;
        }

        if (mountCache == null) {
            mountCache = new ConcurrentHashMap<>();
        }
        EquipmentProperty bean = mountCache.get(mountId);
        if (bean != null) {
            LogManagerLite.getInstance().debug("lashou-getMountById-- from memory cache by id=" + mountId);
            return bean;
        }
        String json = PreferenceManagerLite.getString("key_local_mounts_cache");
        LivingLog.logDebug("getMountById", "json===" + json);
        if (!TextUtils.isEmpty(json)) {
            ConcurrentHashMap<String, EquipmentProperty> thisMap = new GsonBuilder().create().fromJson(json, new TypeToken<ConcurrentHashMap<String, EquipmentProperty>>() {
            }.getType());
            if (thisMap != null) {
                LogManagerLite.getInstance().debug("lashou-getMountById-- from disk cache by id=" + mountId);
                EquipmentProperty bean2 = thisMap.get(mountId);
                if (bean2 != null) {
                    mountCache.put(mountId, bean2);
                }
                return bean2;
            }
        }
        LogManagerLite.getInstance().debug("lashou-getMountById-- return null by  mountId:" + mountId);
        return null;
    }


    /**
     * The map is cleared first, so ids that are absent from the new list disappear. A null list
     * returns before the save, which leaves memory empty while the old persisted JSON stays and is
     * reloaded by later lookups.
     */
    private void saveMountCache(List<EquipmentPackBean> mountList) {
        if (mountCache == null) {
            mountCache = new ConcurrentHashMap<>();
        }
        mountCache.clear();
        if (mountList == null) {
            return;
        }
        // Entries with a duplicate id keep the last one. A bean with a null id or a null property
        // is skipped.
        for (EquipmentPackBean mountBean : mountList) {
            if (mountBean == null || mountBean.id == null || mountBean.property == null) {
                continue;
            }
            if (mountCache != null) {
                mountCache.put(mountBean.id, mountBean.property);
            }
        }
        // Persisting the whole map lets getMountById find entries after the in-memory map is lost,
        // for example in a new process.
        String json = new GsonBuilder().create().toJson(mountCache);
        LivingLog.logDebug("dev-lashou", "saveMountCache-json=" + json);
        PreferenceManagerLite.putString("key_local_mounts_cache", json);

    }

    /**
     * Same replace-then-persist rule as saveMountCache, written to the border key; duplicate ids
     * keep the last bean.
     */
    private void saveBorderCache(List<EquipmentPackBean> mountList) {
        if (borderCache == null) {
            borderCache = new ConcurrentHashMap<>();
        }
        borderCache.clear();
        if (mountList == null) {
            return;
        }
        for (EquipmentPackBean mountBean : mountList) {
            if (mountBean == null || mountBean.id == null || mountBean.property == null) {
                continue;
            }
            if (borderCache != null) {
                borderCache.put(mountBean.id, mountBean.property);
            }
        }
        String json = new GsonBuilder().create().toJson(borderCache);
        LivingLog.logDebug("dev-lashou", "saveBorderCache-json=" + json);
        PreferenceManagerLite.putString("key_local_borders_cache", json);
    }

    /**
     * Same replace-then-persist rule, written to the medal key that getMedalById reads.
     */
    private void saveMedalCache(List<EquipmentPackBean> mountList) {
        if (medalCache == null) {
            medalCache = new ConcurrentHashMap<>();
        }
        medalCache.clear();
        if (mountList == null) {
            return;
        }
        for (EquipmentPackBean mountBean : mountList) {
            if (mountBean == null || mountBean.id == null || mountBean.property == null) {
                continue;
            }
            if (medalCache != null) {
                medalCache.put(mountBean.id, mountBean.property);
            }
        }
        String json = new GsonBuilder().create().toJson(medalCache);
        LivingLog.logDebug("dev-lashou", "saveMedalCache-json=" + json);
        PreferenceManagerLite.putString("key_local_madels_cache", json);
    }

    /**
     * Only asks Fresco to prefetch each title card's effect URL; nothing is added to the id maps.
     * Entries with no property, no effect or an empty URL are skipped.
     */
    private void cacheTitleCardResources(List<EquipmentPackBean> titleCardList) {
        List<String> linkList = new ArrayList<>();
        Context context = AppEnvLite.getContext();

        if (Utils.isNotEmpty(titleCardList)) {
            for (EquipmentPackBean titleCard : titleCardList) {
                if (titleCard == null || titleCard.property == null || titleCard.property.getEffectByRule() == null || TextUtils.isEmpty(titleCard.property.getEffectByRule().url)) {
                    continue;
                }

                linkList.add(titleCard.property.getEffectByRule().url);
                FrescoImageLoader.getInstance().prefetchImage(titleCard.property.getEffectByRule().url, context);
                LivingLog.logWarning("saveTitleCardCache", "cacheUrl=" + titleCard.property.getEffectByRule().url + ", is cache successful=" + FrescoImageLoader.isImageCached(titleCard.property.getEffectByRule().url));
            }
        }
    }


    /**
     * 拉收渠道校验检查更新
     *
     * @param pageName
     */
    public void updateAllLaShouWithCheck(String pageName) {
        // "0" is used when no version has been stored yet. It is also forced below for the "start"
        // page, which makes the server return the complete list.
        localVersion = PreferenceManagerLite.getStringOrDefault("key_local_equipment_version", "0");
        LivingLog.logDebug("dev-lashou", "localVersion=" + localVersion);
        LogManagerLite.getInstance().info("dev-lashou", "updateAllLaShouWithCheck-start from :" + pageName);
        // 从启动入口进入时按版本0请求全部列表
        if (TextUtils.equals(pageName, "start")) {
            localVersion = "0";
        }
        requestLaShouList(pageName, localVersion, new GetListCallBack() {
            @Override
            public void onSuccess(String json) {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // The raw JSON is stored before parsing, so even a body that fails to parse
                // replaces the copy that the 999 fallback would read.
                PreferenceManagerLite.putString("key_local_equipment_list", json);
                LaShouListBean listBean = null;
                try {
                    listBean = JSONUtils.fromJson(LaShouListBean.class, json);
                } catch (Exception e) {
                    LivingLog.logDebug("lashou", e.getMessage());
                    LogManagerLite.getInstance().info("dev-lashou", "updateAllLaShouWithCheck-getListSuccess-json format error =" + e.getMessage());
                }
                if (listBean == null) {
                    LogManagerLite.getInstance().info("dev-lashou", "updateAllLaShouWithCheck-getListSuccess listBean is null");
                    return;
                }

                LivingLog.logDebug("dev-lashou", "serverVersion=" + listBean.version);
                if (listBean.equipment_pack_list != null && listBean.equipment_pack_list.title_list != null) {
                    List<EquipmentPackBean> titleCards = listBean.equipment_pack_list.title_list;
                    // Title cards are only prefetched here; cacheEquipmentList then handles
                    // mounts, borders and medals.
                    cacheTitleCardResources(titleCards);
                }
                cacheEquipmentList(listBean);
            }

            @Override
            public void onFailure5(int errno) {
                LogManagerLite.getInstance().info("dev-lashou", "updateAllLaShouWithCheck-getListFailure--errno:" + errno);
                // Only errno 999 falls back to the saved list; other failures are just logged and
                // leave the current state unchanged.
                if (errno == 999) {
                    checkUnDownloadEquipmentList();
                }
            }
        });
    }
}
