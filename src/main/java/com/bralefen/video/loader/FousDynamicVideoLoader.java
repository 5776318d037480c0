/*
 * loadMore is the only entry point; it checks the network, then whether pages remain, then whether
 * a load is running or the loader is gone, before sending one request. Each answer advances offset
 * and hasMore, filters the page and hands a non-empty result to the listener. A failure keeps the
 * old offset, so the next loadMore asks for the same page again.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.env.AppEnvLite;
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
 * Pages the videos of the followed users' feed (the follow tab), from the offset the tab reached.
 * Only video feeds (type 4) are handed on; paging follows the server's "more".
 */
public class FousDynamicVideoLoader extends BaseVideosDataLoader {

    private static final String TAG = "FousDynamicVideoLoader";

    private final String rankName;
    private String offset;
    private boolean hasMore;

    public FousDynamicVideoLoader(String rankName, String offset, boolean hasMore) {
        this.rankName = rankName;
        this.offset = offset;
        this.hasMore = hasMore;
        // Without an offset there is no page to continue from.
        if (TextUtils.isEmpty(offset) || "0".equals(offset)) {
            this.hasMore = false;
        }
    }

    @Override
    public void loadMore() {
        // Each load here is asked for by the user, so every check that stops it may show a toast.
        loadPage(true);
    }

    public boolean hasMore() {
        return hasMore;
    }

    private void loadPage(final boolean canToast) {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            showMessage(canToast, R.string.cs8);
            return;
        }
        // Once the server has answered more as false, every further call only shows a toast.
        if (!hasMore) {
            showMessage(canToast, R.string.cs7);
            return;
        }
        // A second call while a request is running is ignored silently, without a toast.
        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelAdapterRequest<FocusData> request = RequestUtils.getFocusFeeds(new FocusData.FocusDataParser(), "N", 20,
                offset, null, null, 4, false, rankName);
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
            }

            @Override
            public void onResponse(FocusData response) {
                if (isDestroyed()) {
                    return;
                }
                // Cleared before any outcome so the next loadMore is allowed, even when this page
                // turns out empty.
                setLoading(false);
                if (response == null) {
                    // A missing body is treated as a failure with errno -1, and the old offset is
                    // kept.
                    onFailure(null, -1, null, null);
                    return;
                }
                // Offset and more advance before filtering, so a page with no type-4 feed is
                // skipped and the next call continues after it.
                offset = response.offset;
                hasMore = response.more;
                ArrayList<BaseFeed> videos = new ArrayList<>();
                List<BaseFeed> feeds = response.feeds;
                if (feeds != null) {
                    for (BaseFeed feed : feeds) {
                        if (feed != null && feed.type == 4) {
                            videos.add(feed);
                        }
                    }
                }
                // Example: a page of five feeds with two of type 4 passes those two on; with none,
                // the listener hears nothing and the user gets the no-more toast.
                if (Utils.isEmpty(videos)) {
                    showMessage(canToast, R.string.cs7);
                    return;
                }
                if (loadListener != null) {
                    loadListener.onVideosLoaded(videos);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                LivingLog.logFormat(TAG, "loadPage failed:", errno, msg);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(canToast, R.string.cs7);
            }
        });
        this.request = HttpClient.execute(request);
        // Set after execute; while set, the flag blocks further calls.
        setLoading(true);
    }
}
