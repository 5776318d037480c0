/*
 * Keeps face-effect, charm and sticker lists as strings in one preference store, and refreshes
 * them from the network in two steps. fetchFaceuConfig and fetchStickerConfig each request a
 * config JSON. When errno is 0, they compare its version with the stored version and stored body.
 * Only when the stored copy is stale and the config gives a url is the full list downloaded with a
 * string request. The download saves the version and body, then notifies the callback. The sticker
 * body is also parsed on an IO worker into stickerMap, which hasSticker reads. When the stored
 * copy is already current, nothing is downloaded and the callback is not invoked.
 */
package com.bralefen.live.faceu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.bean.StickerCategory;
import com.bralefen.live.bean.StickerData;
import com.bralefen.live.bean.StickerItem;
import com.bralefen.manager.HJMMKVManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceuListManager {
    private static FaceuListManager instance;
    public interface LoadFaceuListener {
        void onLoadSuccess(String response);
        void onLoadFailed();
    }

    /**
     * isStickerVersionCurrent compares a config version against the value saved here.
     */
    private void saveStickerVersion(String stickerVersion) {
        saveToPrefs("sticker_version", stickerVersion);
    }

    /**
     * The write is dropped without notice when the store cannot be obtained. commit writes
     * synchronously, so the calling thread waits for the disk write.
     */
    public static void saveToPrefs(String key, String value) {
        Context context = AppEnvLite.getContext();
        SharedPreferences s = getPreferences(context);
        if (s == null) {
            return;
        }
        SharedPreferences.Editor editor = s.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveVersion(String version) {
        saveToPrefs("key_version", version);
    }

    /**
     * Stores an empty string rather than removing the key, so getCharmList returns the same value
     * after a clear as before any save.
     */
    public static void clearCharmList() {
        saveToPrefs("charm_faceu_list", "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return HJMMKVManager.getSharedPreferences(context, "faceu_cache_preferences", "faceu_cache_preferences");
    }

    public static String getCharmList() {
        return getPrefString("charm_faceu_list", "");
    }

    public static String getSavedList() {
        return getPrefString("key_list", "");
    }

    /**
     * Downloads the full list body. The version is saved only after a non-empty response, so a
     * failed download keeps the old version and the new one keeps reading as stale.
     */
    private void fetchFaceuList(final String url, final String version, final LoadFaceuListener callback) {
       HttpListener o = new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body is routed through onFailure with a null error, so the callback
                // sees onLoadFailed.
                if (TextUtils.isEmpty(response)) {
                    onFailure(null);
                    return;
                }
                // The version is written before the list. isFaceuVersionCurrent also requires a
                // non-empty saved list, so a version saved without its list still reads as stale.
                saveVersion(version);
                saveList(response);
                if (callback != null) {
                    callback.onLoadSuccess(response);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };
        HttpClient.sendStringRequest(new StringRequest(url, o), false);
    }

    public static String getFavorite() {
        return getPrefString("key_favorite", "");
    }

    /**
     * Created lazily on first call; the second null check inside the lock keeps a waiting thread
     * from building another instance.
     */
    public static FaceuListManager getInstance() {
        if (instance == null) {
            synchronized (FaceuListManager.class) {
                if (instance == null) {
                    instance = new FaceuListManager();
                }
            }
        }
        return instance;
    }

    public static String getStickerList() {
        return getPrefString("sticker_list", "");
    }


    /**
     * Same flow as fetchFaceuList, but it writes the sticker keys and then rebuilds the in-memory
     * sticker map.
     */
    private void fetchSticker(final String stickerUrl, final String stickerVersion, final LoadFaceuListener callback) {
        LivingLog.logInfo("wzt-stick", "getSticker url:" + stickerUrl + " version:" + stickerVersion);
        HttpListener o = new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    onFailure(null);
                    return;
                }
                LivingLog.logInfo("wzt-stick", "getSticker response:" + response);
                saveStickerVersion(stickerVersion);
                saveStickerList(response);
                if (callback != null) {
                    callback.onLoadSuccess(response);
                }
                // The callback runs before parsing, and parsing is asynchronous. Inside
                // onLoadSuccess, hasSticker may still answer from the previous map, or false.
                parseStickers(response);
            }

            @Override
            public void onFailure(HttpError error) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };
        HttpClient.sendStringRequest(new StringRequest(stickerUrl, o), false);
    }

    private String getStickerVersion() {
        return getPrefString("sticker_version", "");
    }

    /**
     * Returns defValue when the store is unavailable or the key is absent. Every getter here
     * passes an empty default, so a missing value and a stored empty one read the same.
     */
    public static String getPrefString(String key, String defValue) {
        Context context = AppEnvLite.getContext();
        SharedPreferences s = getPreferences(context);
        if (s == null) {
            return defValue;
        }
        return s.getString(key, defValue);
    }

    public static String getVersion() {
        return getPrefString("key_version", "");
    }

    public static void saveCharmList(String charmList) {
        saveToPrefs("charm_faceu_list", charmList);
    }

    public static void saveList(String response) {
        saveToPrefs("key_list", response);
    }

    public static void saveFavorite(String response) {
        saveToPrefs("key_favorite", response);
    }

    private void saveStickerList(String response) {
        saveToPrefs("sticker_list", response);
    }

    /**
     * Starts both config requests independently with no callback, so a failure of one does not
     * stop the other.
     */
    public void refreshLists() {
        fetchFaceuConfig(null);
        fetchStickerConfig(null);

    }
    /**
     * A config response with errno 0 and a data object carries a version and a url. The list
     * itself is fetched only when that version is not current.
     */
    public void fetchFaceuConfig(final LoadFaceuListener callback) {
        JsonAsyncRequestListener o = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncJsonResponse(final JSONObject jsonObject) {

            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                // A null body, a missing data object, or any errno other than 0 all end in
                // onLoadFailed. An absent errno reads as -1.
                if(jsonObject == null)
                {
                    onFailure(null, 0, "", jsonObject);
                    return;
                }
                int errno = jsonObject.optInt("errno", -1);
                final JSONObject data =  jsonObject.optJSONObject("data");
                if (data == null || errno != 0) {
                    onFailure(null, 0, "", jsonObject);
                    return;
                }
                // The charm list is stored from every successful config response, regardless of
                // the version check below. It is stored only when charm.charm_meng_yan is a JSON
                // array.
                final JSONObject charmJson = data.optJSONObject("charm");
                if (charmJson != null) {
                    JSONArray faceuArray = charmJson.optJSONArray("charm_meng_yan");
                    if (faceuArray != null) {
                        saveCharmList(faceuArray.toString());
                    }
                }
                final String version = data.optString("version");
                final String url = data.optString("url");
                // Example: config version 5, stored version 5 and a non-empty saved list means no
                // download. A stored version of 4, or an empty saved list, triggers
                // fetchFaceuList. An empty url skips the download and the callback.
                if (!isFaceuVersionCurrent(version) && !TextUtils.isEmpty(url)) {
                    fetchFaceuList(url, version, callback);
                }
            }

            @Override
            public void onFailure(final HttpError error, int errno, String errmsg, final JSONObject jsonObject) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };
        HttpClient.sendRequest(new JsonRequest(HttpConstant.Faceu.FACEU_LIST, o));
    }

    /**
     * Same two-step flow as fetchFaceuConfig, without the charm list, using the sticker keys and
     * the sticker download.
     */
    public void fetchStickerConfig(final LoadFaceuListener callback) {
        JsonAsyncRequestListener o = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncJsonResponse(final JSONObject jsonObject) {

            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                if(jsonObject == null)
                {
                    onFailure(null, 0, "", jsonObject);
                    return;
                }
                int errno = jsonObject.optInt("errno", -1);
                LivingLog.logInfo("wzt-stick", "-----updateStickerList response:" + jsonObject);
                final JSONObject data =  jsonObject.optJSONObject("data");
                if (data == null || errno != 0) {
                    onFailure(null, 0, "", jsonObject);
                    return;
                }
                final String version = data.optString("version");
                final String url = data.optString("url");
                // As with the face list, a current version or an empty url ends here without
                // calling the callback.
                if (!isStickerVersionCurrent(version) && !TextUtils.isEmpty(url)) {
                    fetchSticker(url, version, callback);
                }
            }

            @Override
            public void onFailure(final HttpError error, int errno, String errmsg, final JSONObject jsonObject) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };
        HttpClient.sendRequest(new JsonRequest(HttpConstant.Faceu.STICKER_LIST, o));
    }

    /**
     * Null until the first successful parseStickers and keyed by texiao_id. volatile makes the
     * whole-map swap in parseStickers visible to readers on other threads.
     */
    private volatile HashMap<String, StickerItem> stickerMap = null;

    /**
     * Until parseStickers has published a map, every id reads as absent.
     */
    public boolean hasSticker(String id) {
        if (stickerMap == null) {
            return false;
        }
        return stickerMap.containsKey(id);
    }

    /**
     * An empty version is never current, even when the stored version is also empty. A matching
     * version with an empty saved list is also not current.
     */
    public boolean isFaceuVersionCurrent(String version) {
        if(!TextUtils.isEmpty(version) && TextUtils.equals(getVersion(), version)) {
            return !TextUtils.isEmpty(getSavedList());
        }
        return false;
    }

    public boolean isStickerVersionCurrent(String version) {
        if(!TextUtils.isEmpty(version) && TextUtils.equals(getStickerVersion(), version)) {
            return !TextUtils.isEmpty(getStickerList());
        }
        return false;
    }


    /**
     * Returns at once; the work runs on an IO worker. A null parse result or a missing sticker
     * array returns silently, and an exception is only logged. In each of these cases the previous
     * map stays in place.
     */
    public void parseStickers(final String json) {
        JobWorker.submit_IO(new JobWorker.Task<Void>(){

            @Override
            public Void doInBackground() throws IOException, JSONException {

                try {
                    if (!TextUtils.isEmpty(json)) {
                        StickerData data = JSONUtils.fromJson(StickerData.class, json);
                        if (data == null || data.sticker == null) {
                            return super.doInBackground();
                        }
                        // A new map is filled and then published, so readers on other threads
                        // never see it partly filled while it is rebuilt.
                        HashMap<String, StickerItem> newMap = new HashMap<>();
                        for (StickerCategory category : data.sticker) {
                            if (category == null) {
                                continue;
                            }
                            List<StickerItem> fenlei_arr = category.fenlei_arr;
                            if (fenlei_arr == null) {
                                continue;
                            }
                            for (StickerItem item : fenlei_arr) {
                                if (item == null) {
                                    continue;
                                }
                                // Duplicate texiao_id values keep the last item seen. A null id is
                                // accepted, since HashMap allows a null key.
                                newMap.put(item.texiao_id, item);
                            }
                        }
                        stickerMap = newMap;

                    }
                } catch (Exception e) {
                    LivingLog.logInfo("wzt-stick", "parseStickers failed:" + e);
                }
                return super.doInBackground();
            }

        });


    }
}
