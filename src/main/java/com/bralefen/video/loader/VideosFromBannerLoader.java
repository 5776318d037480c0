/*
 * Pages through the videos of one hot banner, picked by bannerId and bannerTag, using an offset
 * cursor that each response replaces. refresh and loadMore both go through loadMoreVideos and
 * differ only in the page size they ask for. A call returns early with a prompt when offline or
 * when hasMore is false, and silently while a request is pending or after destroy. The callback
 * filters the feeds to type 4 and passes them to loadListener, and the pending request is kept in
 * the inherited request field.
 */
package com.bralefen.video.loader;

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
 * 热门Banner视频的加载器, 加载更多的数据来源于该Banner接口
 * bannerId/bannerTag/offset 决定获取的下一页数据
 */
public class VideosFromBannerLoader extends BaseVideosDataLoader {
    private String bannerId;
    private String bannerTag;
    private String offset;
    private String pageSize;
    private boolean hasMore = false;

    /**
     * hasMore starts true whatever the caller knows, so the first call always sends a request;
     * pageSize is kept as a string and only parsed in refresh.
     */
    public VideosFromBannerLoader(String bannerId, String bannerTag, String offset, String pageSize) {
        this.bannerId = bannerId;
        this.bannerTag = bannerTag;
        this.offset = offset;
        this.pageSize = pageSize;
        this.hasMore = true;
    }

    @Override
    public void refresh() {
        // pageSize must hold a decimal integer, or Integer.parseInt throws NumberFormatException
        // here; e.g. "12" requests 12 items.
        loadMoreVideos(Integer.parseInt(pageSize), true);
    }

    @Override
    public void loadMore() {
        loadMoreVideos(20, true);
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void loadMoreVideos(int getToastSize, final boolean toast) {
        LivingLog.logFormat("ActivityVideoDetail", "加载热门Banner视频:isLoading:", isLoading(), "isDestroyed:", isDestroyed(), "hasMore:", getHasMore(), "num:", getToastSize, "canToast:", toast);
        //无网络
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showMessage(toast, R.string.cs8);
            return;
        }
        //无更多数据
        if (!getHasMore()) {
            showMessage(toast, R.string.cs7);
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
            public void onFailure(HttpError error, int errno, String errmsg, VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail", "加载更多:加载失败:", "errno:", errno, "msg:", errmsg, "response:", response);
                if (isDestroyed())
                    return;
                setLoading(false);
                showMessage(toast, R.string.cs7);
            }

            @Override
            public void onResponse(VideoFeedData response) {
                LivingLog.logFormat("ActivityVideoDetail", "loadMore加载成功,:response:", response);
                if (isDestroyed())
                    return;
                setLoading(false);
                if (response == null) {
                    onFailure(null, -1, null, null);
                    return;
                }
                //解析获取视频列表
                List<BaseFeed> feeds = response.feeds.data;
                //获取下一页的offset
                offset = response.offset;
                //未获取到数据
                if (Utils.isListEmpty(feeds)) {
                    // An empty page ends paging, so later calls only show the no-more prompt; any
                    // non-empty page sets hasMore back to true, since this loader reads no
                    // more-flag from the response.
                    hasMore = false;
                    showMessage(toast, R.string.cs7);
                    return;
                }
                hasMore = true;
                if (loadListener == null) {
                    return;
                }

                ArrayList<BaseFeed> datas = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    // Null and non-type-4 entries are dropped; if none remain, the no-more prompt
                    // is shown but hasMore stays true, so the next call requests the following
                    // offset.
                    if (feed == null || feed.type != 4) {
                        continue;
                    } else {
                        datas.add(feed);
                    }
                }
                if (Utils.isListEmpty(datas)) {
                    showMessage(toast, R.string.cs7);
                    return;
                }

                loadListener.onVideosLoaded(datas);
            }
        };

        // getToastSize becomes the page size sent to the server; setLoading(true) follows the call
        // and the callbacks clear it.
        request = VideoUtil.requestHotBannerVideos(bannerId, bannerTag, offset, String.valueOf(getToastSize), listener);
        setLoading(true);
    }
}
