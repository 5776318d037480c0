/*
 * Loads short videos for one square tab category through VideoUtil.requestRankTabVideos, 40 on the
 * first load and 20 on each later one. loadPage checks network, hasMore, and the loading and
 * destroyed flags before requesting, and the listener updates the shared offset and hasMore. Here
 * hasMore comes from whether a page had any feeds, not from a server flag, so paging continues
 * until a page comes back empty. Pages are neither retried nor deduplicated.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SquareVideosLoader extends BaseVideosDataLoader {

    private boolean hasMore = false;
    private String offset;
    /**
     * Tab category sent with each request; if it is empty, paging is disabled at construction.
     */
    private String category;

    public SquareVideosLoader(String category, String offset, boolean hasMore) {
        this.category = category;
        this.offset = offset;
        this.hasMore = hasMore;
        // A missing offset, an offset of "0" or an empty category turns paging off, so loadPage
        // never issues a request.
        if (TextUtils.isEmpty(offset) || "0".equals(offset) || TextUtils.isEmpty(category)) {
            this.hasMore = false;
        }
    }

    @Override
    public void loadFirst() {
        loadPage(40, false);

    }

    @Override
    public void loadMore() {
        loadPage(20, true);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void loadPage(int size, final boolean canToast) {
        LivingLog.logFormat("ActivityVideoDetail", "加载更多广场tab小视频:isLoading:", isLoading(),
                "isDestroyed:", isDestroyed(), "hasMore:", hasMore(), "num:", size, "canToast:", canToast);

        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showMessage(canToast, R.string.cs8);

            return;
        }

        if (!hasMore()) {
            showMessage(canToast, R.string.cs7);
            return;
        }

        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelRequestListener<VideoFeedData> listener = new ModelRequestListener<VideoFeedData>() {
            @Override
            public void onAsyncResponse(VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail", "loadMore加载成功,:response:", response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail", "加载更多:" + "加载失败:", "errno:", errno, "msg:", msg, "response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(canToast, R.string.cs7);
            }

            @Override
            public void onResponse(VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail", "loadMore加载成功,:response:", response);
                // A destroyed loader ignores the response and leaves the loading flag set.
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    this.onFailure(null, -1, null, null);
                    return;
                }
                // The offset is taken from the response even when the page turns out empty.
                List<BaseFeed> feeds = response.feeds.data;
                offset = response.offset;
                if (Utils.isEmpty(feeds)) {
                    // Example: a page of 20 feeds keeps hasMore true even if none of them is type
                    // 4; the next empty page sets it false, after which loadPage only shows the
                    // end message.
                    hasMore = false;
                    showMessage(canToast, R.string.cs7);
                    return;
                } else {
                    hasMore = true;
                }

                if (loadListener == null) {
                    return;
                }

                ArrayList<BaseFeed> arrayList = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    if (feed != null && feed.type == 4) { // video
                        arrayList.add(feed);
                    }
                }
                // If the page had feeds but none of type 4, the end message is shown, yet hasMore
                // stays true, so a later loadMore still requests from the new offset.
                if (Utils.isEmpty(arrayList)) {
                    showMessage(canToast, R.string.cs7);
                    return;
                }
                loadListener.onVideosLoaded(arrayList);
            }
        };
        // The request handle is kept in the inherited field, and the loader stays busy until
        // onResponse or onFailure clears the flag.
        request = VideoUtil.requestRankTabVideos(category, size, offset, listener);
        setLoading(true);
    }

}
