/*
 * Looks up a per-gift title record, first from a JSON map kept in preferences and then from the
 * network, and announces the result on a GiftEventSubject. fetchTitle reads the cache in a
 * JobWorker task and uses the entry only when it is at most 60 seconds old. Otherwise it calls
 * requestTitle, whose listener writes the response into the cache and posts a
 * SHOW_GIFT_TITLE_DESC_PICTORIAL event. pushTitleUpdate rewrites the collection of an already
 * cached entry and posts UPDATE_GIFT_PICTORIAL. One shared instance holds at most one HttpTask, so
 * a new request or cancelRequest stops the previous one.
 */
package com.bralefen.giftnew.manager.top.title;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.gift.model.GiftPictorialTitleBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.Map;

public class GiftTitleManager {
    /**
     * Created lazily by getInstance; every caller shares this instance and therefore its httpTask.
     */
    private static GiftTitleManager instance;
    /**
     * Handle of the latest title request; requestTitle cancels it before replacing it, and
     * cancelRequest cancels and clears it.
     */
    private HttpTask httpTask;

    private GiftTitleManager() {
    }

    public static GiftTitleManager getInstance() {
        if (instance == null) {
            synchronized (GiftTitleManager.class) {
                if (instance == null) {
                    instance = new GiftTitleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached entry for giftId, or null when the cache is empty, unreadable or has no
     * such key. Each call parses the whole stored map again.
     */
    private GiftPictorialTitleBean getCachedTitle(String giftId) {
        final HashMap<String, GiftPictorialTitleBean> cacheMap = loadTitleCache();
        if (cacheMap != null) {
            return cacheMap.get(giftId);
        }
        return null;
    }

    /**
     * The whole cache is one JSON object keyed by gift id under a single preference key; an empty
     * value and a parse error both yield null.
     */
    private HashMap<String, GiftPictorialTitleBean> loadTitleCache() {
        final String cacheContent = PreferenceManagerLite.getString("GIFT_PICTORIAL_TITLE_CACHE_NEW");
        if (!TextUtils.isEmpty(cacheContent)) {
            try {
                return new Gson().fromJson(cacheContent,
                        new TypeToken<HashMap<String, GiftPictorialTitleBean>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Starts a network request for one gift's title record; getTitle is sent as given, "1" or "0"
     * when it comes through GiftTitleViewManager.
     */
    private void requestTitle(final String giftName, final String giftId, final String getTitle, final GiftEventSubject subject) {
        if (httpTask != null) {
            httpTask.cancel();
        }
        final ModelRequestListener<GiftPictorialTitleBean> listener = new ModelRequestListener<GiftPictorialTitleBean>() {
            @Override
            public void onAsyncResponse(final GiftPictorialTitleBean bean) {
                // Responses whose giftid differs from the requested one are neither cached nor
                // announced.
                if (bean != null && TextUtils.equals(bean.giftid, giftId)) {
                    saveTitleToCache(giftId, bean);
                }
            }

            @Override
            public void onResponse(final GiftPictorialTitleBean bean) {
                if (bean != null && TextUtils.equals(bean.giftid, giftId)) {
                    LivingLog.logDebug("liuwei", "gift title data from http");
                    if (subject != null) {
                        // The "http" source string sets this event apart from the "cache" and
                        // "push" paths, which post the same bean type.
                        final GiftEvent event = GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_TITLE_DESC_PICTORIAL, "http", bean);
                        subject.notifyEvent(event);
                    }
                }
            }

            @Override
            public void onFailure(final HttpError error, final int errno, final String errmsg, final GiftPictorialTitleBean extra) {

            }
        };
        final Map<String, String> headers = new HashMap<>();
        headers.put("f", "wuye_android");
        final String url = HttpUtils.buildUrl(HttpConstant.WALLET.GIFT_TITLE_INFO, headers);
        final HttpRequest request = new SecurityPostModelRequest<GiftPictorialTitleBean>(url, listener);
        request.addSecurityPostParameter("giftid", giftId);
        request.addSecurityPostParameter("gift_name", giftName);
        request.addSecurityPostParameter("get_title", getTitle);
        // Retries are turned off, so one failed attempt ends the request.
        request.setRetry(false);
        httpTask = HttpClient.execute(request);
    }

    /**
     * synchronized serialises the load-modify-write of the shared map on this instance, so two
     * saves at once cannot overwrite each other's entry. If the stored JSON cannot be parsed, a
     * fresh map is started and the old entries are dropped on write.
     */
    private synchronized void saveTitleToCache(final String giftId, final GiftPictorialTitleBean gift) {
        if (TextUtils.isEmpty(giftId) || gift == null) {
            return;
        }
        HashMap<String, GiftPictorialTitleBean> map = loadTitleCache();
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(giftId, gift);
        writeTitleCache(map);
    }

    private void writeTitleCache(final HashMap<String, GiftPictorialTitleBean> map) {
        if (map != null) {
            String json = new Gson().toJson(map);
            PreferenceManagerLite.putString("GIFT_PICTORIAL_TITLE_CACHE_NEW", json);
        }
    }

    /**
     * Also called from GiftTitleViewManager.release; since the instance is shared, it stops
     * whichever title request was started last.
     */
    public void cancelRequest() {
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
    }

    /**
     * The cache lookup runs in doInBackground; onComplete then either posts the cached bean or
     * falls through to requestTitle.
     */
    public void fetchTitle(final String giftName, final String giftId, final String getTitle, final GiftEventSubject subject) {
        JobWorker.submit(new JobWorker.Task<GiftPictorialTitleBean>() {
            @Override
            public GiftPictorialTitleBean doInBackground() {
                return getCachedTitle(giftId);
            }

            @Override
            public void onComplete(GiftPictorialTitleBean bean) {
                boolean bCacheOK = false;
                if (bean != null) {
                    long now = System.currentTimeMillis() / 1000;
                    // Cache age is measured in seconds: with now = 1000, a time of 970 (30 s old)
                    // is used, 930 (70 s old) is refetched, and a time of 1000 or later fails now
                    // > time and is also refetched.
                    if (now - bean.time <= 60 &&
                            now > bean.time && TextUtils.equals(bean.giftid, giftId)) {
                        bCacheOK = true;
                        LivingLog.logDebug("liuwei", "gift title data from cache");
                        if (subject != null) {
                            final GiftEvent event = GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_TITLE_DESC_PICTORIAL, "cache", bean);
                            subject.notifyEvent(event);
                        }
                    }
                }
                if (!bCacheOK) {
                    requestTitle(giftName, giftId, getTitle, subject);
                }
            }
        });
    }

    /**
     * Applies a new collection to the cached entry for giftId and announces it. Without a cached
     * entry titleBean stays null, saveTitleToCache returns at once and no event is posted.
     */
    public void pushTitleUpdate(final String giftId, final GiftPictorialBean pictorial, final GiftEventSubject subject) {
        JobWorker.submit_IO(new JobWorker.Task<GiftPictorialTitleBean>() {
            @Override
            public GiftPictorialTitleBean doInBackground() {
                GiftPictorialTitleBean titleBean = getCachedTitle(giftId);
                if (titleBean != null) {
                    titleBean.collection = pictorial;
                }
                saveTitleToCache(giftId, titleBean);
                return titleBean;
            }

            @Override
            public void onComplete(GiftPictorialTitleBean bean) {
                if (bean != null && TextUtils.equals(bean.giftid, giftId)) {
                    LivingLog.logDebug("liuwei", "gift title data from push");
                    if (subject != null) {
                        final GiftEvent event = GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_GIFT_PICTORIAL, "push", bean);
                        subject.notifyEvent(event);
                    }
                }
            }
        });
    }
}
