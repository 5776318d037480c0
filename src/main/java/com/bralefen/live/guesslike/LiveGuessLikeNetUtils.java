/*
 * Holds the network call for guess-like feeds and a callback-based loader built on it.
 * requestGuessLike builds a StringRequest to the NEWGUESSLIVE feed endpoint with offset, num and
 * liveId as query parameters and queues it on HttpClient; the listener receives the raw body.
 * loadGuessLike wraps such a listener, parses the body with LiveGuessLikeBean.fromJSON and reports
 * feeds, a success flag, hasMore and the next offset through LoadDataListener.
 */
package com.bralefen.live.guesslike;

import android.text.TextUtils;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGuessLikeNetUtils {

    public static void loadGuessLike(final String liveId, final String offset, final int num, final LoadDataListener callback) {
        // 加载下一页数据
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onResponse(String jsonstring) {
                // On an empty body, a parse error or an HTTP failure the callback gets a fresh
                // empty list rather than null, with success=false, hasMore=false and next offset
                // 0.
                if (TextUtils.isEmpty(jsonstring) || callback == null) {
                    callback.onLoaded(new ArrayList<LiveFeed>(), false, false, 0);//没有新的数据
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jsonstring);
                    LiveGuessLikeBean bean = LiveGuessLikeBean.fromJSON(json);
                    boolean hasMore = bean.more;
                    // more=true with no feeds becomes hasMore=false, so the caller does not ask
                    // for another empty page.
                    if (hasMore && (bean.feeds == null || bean.feeds.size() == 0)) {
                        hasMore = false;
                    }
                    // The caller passes this back as offset for the following page.
                    int next = bean.offset;
                    callback.onLoaded(bean.feeds, true, hasMore, next);
                } catch (JSONException e) {
                    LivingLog.logDebug("LiveGuessLikeNetUtils", e.getLocalizedMessage());
                    callback.onLoaded(new ArrayList<LiveFeed>(), false, false, 0);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                callback.onLoaded(new ArrayList<LiveFeed>(), false, false, 0);
            }
        };

        requestGuessLike(liveId, String.valueOf(offset), String.valueOf(num), listener);
    }

    public static <T extends LiveGuessLikeBean> void requestGuessLike(String liveId, String offset, String num, HttpListener<String> listener) {
        // Values go to addGetParameter as given, so callers convert numbers first, e.g. offset 0
        // and page size 40 become "0" and "40".
        HttpRequest<String> request = new StringRequest(0, HttpConstant.FEED.NEWGUESSLIVE, listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("num", num);
        request.addGetParameter("liveId", liveId);

        HttpClient.addRequest(request);
    }

    /**
     * nextoffset is 0 whenever success is false.
     */
    public interface LoadDataListener {
        void onLoaded(List<LiveFeed> feeds, boolean success, boolean hasMore, int nextoffset);
    }
}
