/*
 * Pages through a topic's feeds from a server offset and hands only the feeds of type 4 to
 * loadListener. loadMore runs loadPage, which checks the network, then hasMore, then whether a
 * request is running or the loader is destroyed, before asking for 20 feeds at the current offset,
 * with the tab added when one is set. Each response replaces offset and hasMore for the next call.
 * The loading flag is set once the request is executed and cleared by the response or failure
 * callback.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.bralefen.network.HttpUtilsLite;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the videos of a topic collection page (one tab of the topic), from the offset the page
 * reached. Only video feeds (type 4) are handed on.
 */
public class TopicDynamicVideoLoader extends BaseVideosDataLoader {

    private static final String TAG = "TopicDynamicVideoLoader";

    private final String tab;
    private final String topicName;
    private String offset;
    private boolean hasMore;

    public TopicDynamicVideoLoader(String tab, String topicName, String offset, boolean hasMore) {
        this.tab = tab;
        this.topicName = topicName;
        this.offset = offset;
        this.hasMore = hasMore;
        // An empty topic name, an empty offset or an offset of "0" turns paging off from the
        // start, so loadMore only shows the cs7 message and sends no request.
        if (TextUtils.isEmpty(topicName) || TextUtils.isEmpty(offset) || "0".equals(offset)) {
            this.hasMore = false;
        }
    }

    @Override
    public void loadMore() {
        loadPage(true);
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * canToast is passed on to every showMessage call. Being offline is checked before hasMore, so
     * with no network the cs8 message wins even when no more pages exist.
     */
    private void loadPage(final boolean canToast) {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            showMessage(canToast, R.string.cs8);
            return;
        }
        if (!hasMore) {
            showMessage(canToast, R.string.cs7);
            return;
        }
        // Returns with no message, so a second loadMore while a page is in flight is dropped
        // instead of sending the same offset twice.
        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelAdapterRequest<VideoFeedData> request = RequestUtils.getVideoFeeds(new VideoFeedData.VideoFeedDataParser(), topicName, offset, 20);
        if (!TextUtils.isEmpty(tab)) {
            request.addGetParameter("tab", tab);
        }
        request.setListener(new ModelRequestListener<VideoFeedData>() {
            @Override
            public void onAsyncResponse(VideoFeedData response) {
            }

            @Override
            public void onResponse(VideoFeedData response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                // A null response goes through onFailure with errno -1, so it is logged and shows
                // the same cs7 message as a network error.
                if (response == null) {
                    onFailure(null, -1, null, null);
                    return;
                }
                // offset and hasMore are taken before filtering, so a page with no type-4 feeds
                // still moves the offset forward for the next call.
                offset = response.offset;
                hasMore = response.more;
                ArrayList<BaseFeed> videos = new ArrayList<>();
                List<BaseFeed> feeds = response.feeds == null ? null : response.feeds.data;
                if (feeds != null) {
                    for (BaseFeed feed : feeds) {
                        if (feed != null && feed.type == 4) {
                            videos.add(feed);
                        }
                    }
                }
                // When nothing passes the filter, the listener is not called and cs7 is shown
                // instead.
                if (Utils.isEmpty(videos)) {
                    showMessage(canToast, R.string.cs7);
                    return;
                }
                if (loadListener != null) {
                    loadListener.onVideosLoaded(videos);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                LivingLog.logFormat(TAG, "loadPage failed:", errno, msg);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(canToast, R.string.cs7);
            }
        });
        this.request = HttpClient.execute(request);
        setLoading(true);
    }
}
