/*
 * Loads further pages of nearby short videos, starting from the offset and more-flag given at
 * construction. Each loadMoreVideos call first checks the network, the more-flag and the
 * loading/destroyed state, then sends one request. Its callback updates offset and hasMore, keeps
 * only type 4 feeds, hands the whole response to NearbySinglePageFragmentHook and passes the
 * filtered list to loadListener. The loading flag is set right after the request is sent and
 * cleared in the callbacks, so a second call while a page is in flight does nothing.
 */
package com.bralefen.video.loader;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.NearbySinglePageFragmentHook;
import com.bralefen.video.VideoListFeed;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近按钮小视频的加载器, 加载更多的数据来源于附近视频接口
 * 加载成功后通过NearbySinglePageFragmentHook.dispatchFeed(response)将数据交给NearbySinglePageFragmentHook
 */
public class VideoFromNearbyLoader extends BaseVideosDataLoader {
    private String offset;
    private boolean hasMore = false;

    /**
     * offset is the paging cursor sent with the next request; passing hasMore false makes every
     * loadMoreVideos call stop at the no-more prompt without a request.
     */
    public VideoFromNearbyLoader(String offset, boolean hasMore) {
        this.offset = offset;
        this.hasMore = hasMore;
    }

    /**
     * Does nothing; this loader only appends pages.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
        loadMoreVideos(20, true);
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * getToastSize is only logged, because the request below always asks for 20 items; toast is
     * passed to every showMessage call so callers can silence the prompts.
     */
    public void loadMoreVideos(int getToastSize, final boolean toast) {
        LivingLog.logFormat("ActivityVideoDetail", "加载更多附近按钮小视频:isLoading:", isLoading(), "isDestroyed:", isDestroyed(), "hasMore:", getHasMore(), "num:", getToastSize, "canToast:", toast);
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
        ModelRequestListener<VideoListFeed> listener = new ModelRequestListener<VideoListFeed>() {
            @Override
            public void onAsyncResponse(VideoListFeed response) {
                LivingLog.logFormat("ActivityVideoDetail", "加载成功,:response:", response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, VideoListFeed response) {
                LivingLog.logFormat("ActivityVideoDetail", "加载更多:加载失败:", "errno:", errno, "msg:", errmsg, "response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(toast, R.string.cs7);
            }

            @Override
            public void onResponse(VideoListFeed response) {
                LivingLog.logFormat("ActivityVideoDetail", "loadMore加载成功,:response:", response);
                if (isDestroyed())
                    return;
                setLoading(false);
                if (response == null) {
                    onFailure(null, -1, null, null);
                    return;
                }

                // hasMore and offset are stored before any early return, so even an empty page
                // moves the cursor and can end paging.
                hasMore = response.more;
                //获取视频列表
                List<BaseFeed> videoList = response.list;
                offset = response.offset;
                if (Utils.isListEmpty(videoList)) {
                    showMessage(toast, R.string.cs7);
                    return;
                }

                if (loadListener == null) {
                    return;
                }

                ArrayList<BaseFeed> datas = new ArrayList<>();
                for (BaseFeed feed : videoList) {
                    // Only type 4 entries are passed on; e.g. a page of [type 4, null, type 5]
                    // yields one item.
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

                // The hook gets the unfiltered response, and only after at least one type 4 item
                // survived the filter.
                NearbySinglePageFragmentHook.dispatchFeed(response);

                loadListener.onVideosLoaded(datas);
            }
        };

        VideoUtil.requestNearbySingleVideos(offset,20, listener);
        setLoading(true);
    }
}
