/*
 * Supplies a RecyclerListViewWrapper with guess-like live feeds for one liveId, page by page.
 * loadPage resets offset to 0 and fetches the first page, or replays a cached response once when
 * one is held for the same liveId. loadMore fetches from the offset the previous response
 * returned. Both parse with LiveGuessLikeBean.fromJSON, store bean.offset in the shared offset
 * field and report to the callback. An empty body, parse error or HTTP failure is reported as a
 * failed, final load with a null list. A non-empty first-page title goes to the TitleDataCallback.
 */
package com.bralefen.live.guesslike;

import android.text.TextUtils;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGuessLikeDataLoader implements RecyclerListViewWrapper.RefreshListener<List<LiveFeed>, List<LiveFeed>> {

    /**
     * Static, so a response held here is shared by every loader; loadPage uses it only when
     * cachedKey equals the current liveId, and it clears both fields after one use.
     */
    private static String cachedJson;
    private static String cachedKey;

    private static final String TAG = LiveGuessLikeDataLoader.class.getSimpleName();

    private String liveId;

    /**
     * Next offset to request: 0 after loadPage, then set from each successful response, so
     * loadMore sends whatever the last response returned.
     */
    protected int offset;

    private TitleDataCallback titleCallback;

    public LiveGuessLikeDataLoader(String liveId, TitleDataCallback titleCallback) {
        this.liveId = liveId;
        this.titleCallback = titleCallback;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<List<LiveFeed>, List<LiveFeed>> callback, boolean refreshing) {
        offset = 0;

        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onResponse(String jsonstring) {
                if (TextUtils.isEmpty(jsonstring) || callback == null) {
                    if (callback != null) {
                        callback.onRefreshed(null, false, false);
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jsonstring);
                    LiveGuessLikeBean bean = LiveGuessLikeBean.fromJSON(json);
                    boolean hasMore = bean.more;
                    // A server that says more but sends no feeds is treated as the end, e.g.
                    // more=true with feeds=[] gives hasMore=false, so the list stops asking for
                    // more.
                    if (hasMore && (bean.feeds == null || bean.feeds.size() == 0)) {
                        hasMore = false;
                    }
                    if (titleCallback != null && bean != null && ! TextUtils.isEmpty(bean.title)) {
                        titleCallback.onTitleChanged(bean.title);
                    }
                    // The next loadMore sends this value, e.g. a response with offset 40 makes it
                    // request offset=40.
                    offset = bean.offset;
                    callback.onRefreshed(bean.feeds, true, hasMore);
                } catch (Exception e) {
                    LivingLog.logDebug(TAG, e.getLocalizedMessage());
                    callback.onRefreshed(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                    // The toast appears only when the device has no network; other failures end
                    // the load without a message.
                    ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况");
                }
                if (callback != null) {
                    callback.onRefreshed(null, false, false);
                }
            }
        };
        // The cached response goes to the listener synchronously, so the callback runs before
        // loadPage returns; clearing afterwards makes it a one-time reuse.
        if (!TextUtils.isEmpty(cachedJson)&& liveId != null && liveId.equals(cachedKey)) {
            listener.onResponse(cachedJson);
            cachedJson = null;
            cachedKey = null;
        } else {
            // Asks for 40 feeds starting at offset 0.
            LiveGuessLikeNetUtils.requestGuessLike(liveId, String.valueOf(offset), String.valueOf(40), listener);
        }
    }

    /**
     * Changes the room later loads ask for; offset is not reset here, only loadPage resets it.
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<List<LiveFeed>, List<LiveFeed>> callback) {
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onResponse(String jsonstring) {
                if (TextUtils.isEmpty(jsonstring) || callback == null) {
                    callback.onMoreLoaded(null, false, false);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jsonstring);
                    LiveGuessLikeBean bean = LiveGuessLikeBean.fromJSON(json);
                    boolean hasMore = bean.more;
                    if (hasMore && (bean.feeds == null || bean.feeds.size() == 0)) {
                        hasMore = false;
                    }

                    offset = bean.offset;
                    callback.onMoreLoaded(bean.feeds, true, hasMore);
                } catch (JSONException e) {
                    LivingLog.logDebug(TAG, e.getLocalizedMessage());
                    callback.onMoreLoaded(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况");
                }

                if (callback != null) {
                    callback.onMoreLoaded(null, false, false);
                }
            }
        };

        // Continues from the offset left by the previous response, with the same page size of 40.
        LiveGuessLikeNetUtils.requestGuessLike(liveId, String.valueOf(offset), String.valueOf(40), listener);
    }

    public interface TitleDataCallback {
        void onTitleChanged(String title);
    }
}
