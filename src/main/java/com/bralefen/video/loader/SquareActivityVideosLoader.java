/*
 * Loads short videos for one square activity through VideoUtil.requestSquareActivityVideos, 40
 * items on the first load and 50 on each later one. loadPage gates every request on network,
 * hasMore, and the loading and destroyed flags, and the listener updates the shared offset and
 * hasMore from each response. An empty page, or a page without type-4 feeds, ends that load with
 * the end message rather than fetching again. Feeds are not deduplicated across pages.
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

/**
 * @Description: 广场活动页面小视频 数据加载类
 */
public class SquareActivityVideosLoader extends BaseVideosDataLoader {
    private boolean hasMore = false;
    private String offset;
    /**
     * Activity whose videos are requested; if it is empty, paging is disabled at construction.
     */
    private String activityId;

    public SquareActivityVideosLoader(String activityId, String offset, boolean hasMore) {
        this.activityId = activityId;
        this.offset = offset;
        this.hasMore = hasMore;
        // A missing offset, an offset of "0" or an empty activity id turns paging off, so loadPage
        // never issues a request.
        if (TextUtils.isEmpty(offset) || "0".equals(offset) || TextUtils.isEmpty(activityId)) {
            this.hasMore = false;
        }
    }

    @Override
    public void loadFirst() {
        loadPage(40, false);

    }

    @Override
    public void loadMore() {
        loadPage(50, true);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void loadPage(int size, final boolean canToast) {
        LivingLog.logFormat("ActivityVideoDetail", "加载更多广场活动小视频:isLoading:", isLoading(),"isDestroyed:", isDestroyed(), "hasMore:", hasMore(), "num:", size, "canToast:", canToast);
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
                LivingLog.logFormat("ActivityVideoDetail","加载成功,:response:" ,response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail","加载更多:" + "加载失败:" ,"errno:", errno ,"msg:", msg,"response:" ,response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(canToast, R.string.cs7);
            }

            @Override
            public void onResponse(VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail","loadMore加载成功,:response:" ,response);
                // A destroyed loader ignores late responses and leaves the loading flag as it is.
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    this.onFailure(null, -1, null, null);
                    return;
                }
                // hasMore and offset are taken from the response before the emptiness check, so a
                // later loadMore continues or stops as the server said, even after an empty page.
                hasMore = response.more;
                List<BaseFeed> feeds = response.feeds.data;
                offset = response.offset;
                if (Utils.isEmpty(feeds)) {
                    showMessage(canToast, R.string.cs7);
                    return;
                }

                if (loadListener == null) {
                    return;
                }

                ArrayList<BaseFeed> arrayList = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    // Only feeds of type 4 are passed on in server order; a page of 50 with 30
                    // such feeds delivers those 30.
                    if (feed != null && feed.type == 4) { // video
                        arrayList.add(feed);
                    }
                }
                if (Utils.isEmpty(arrayList)) {
                    showMessage(canToast, R.string.cs7);
                    return;
                }
                loadListener.onVideosLoaded(arrayList);
            }
        };
        // The loading flag is set after the request is stored; onResponse or onFailure clears it
        // unless the loader has been destroyed.
        request = VideoUtil.requestSquareActivityVideos(activityId, size,offset, listener);
        setLoading(true);
    }

}
