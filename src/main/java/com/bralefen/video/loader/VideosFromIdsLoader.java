/*
 * Supplies the video list for a set of video ids and, for the hot feed loop only, pages further
 * videos. refresh requests focus data for videoIds once and converts the result: type 4 feeds
 * become new VideoFeed objects holding just image and relateid, and forward feeds whose origin is
 * a video are kept, with deleted-origin forwards used only as a fallback. loadMoreVideos pages
 * through the hot feed with an offset cursor and the more-flag from each response. Both paths
 * check the inherited loading flag, so a refresh and a load more cannot run at once, and both
 * report to loadListener.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按视频id获取视频列表的加载器
 * 加载更多时, 仅当mLoadMoreVideoLoop为热门视频(hot_feeds)时才请求下一页数据
 */
public class VideosFromIdsLoader extends BaseVideosDataLoader {
    public static final String TAG = VideosFromIdsLoader.class.getSimpleName();
    private String offset;
    private String feedsType;
    private String videoIds;

    private String loadMoreVideoLoop;
    private boolean hasMore;

    /**
     * Parser passed with the hot-feed request so the response is read as FocusData.
     */
    private IParser<FocusData> focusParser = new FocusData.FocusDataParser();

    public VideosFromIdsLoader(String videoLoop, String videoIds, boolean hasMore, String offset) {
        loadMoreVideoLoop = videoLoop;
        this.videoIds = videoIds;
        this.offset = offset;

        // An empty or null loop forces hasMore false, so loadMoreVideos returns at the no-more
        // check and never reaches loadMoreVideoLoop.equals with a null value.
        this.hasMore = TextUtils.isEmpty(videoLoop) ? false : hasMore;
        LivingLog.logInfo(TAG, "mLoadMoreVideoLoop=" + loadMoreVideoLoop
                + ",mVideoIds=" + videoIds
                + ",mOffset=" + this.offset
                + ",mHasMore=" + this.hasMore
        );
    }

    /**
     * loadListener is dereferenced directly on the offline, failure and success paths, so
     * setLoadListener must be called before refresh; offline, the listener gets onLoadFailed with
     * the same text as the prompt.
     */
    @Override
    public void refresh() {
        //无网络
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showMessage(true, R.string.cs8);
            loadListener.onLoadFailed(StringUtils.getResourceString(R.string.cs8));
            return;
        }
        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelRequestListener<FocusData> modelRequestListener = new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                LivingLog.logFormat(TAG, "加载更多:加载失败:", "errno:", errno, "msg:", errmsg, "response:", response);
                if (isDestroyed())
                    return;
                setLoading(false);
                // A failure without text falls back to a resource string, so the toast and
                // onLoadFailed both get a message.
                if (TextUtils.isEmpty(errmsg)) {
                    errmsg = StringUtils.getResourceString(R.string.b4o);
                }
                showToastText(true, errmsg);
                loadListener.onLoadFailed(errmsg);
            }

            @Override
            public void onResponse(FocusData response) {
                LivingLog.logFormat(TAG, "preLoad加载成功,:response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);

                // An empty feed list is reported as onNoMoreVideos, not as a failure.
                if (Utils.isListEmpty(response.feeds)) {
                    loadListener.onNoMoreVideos();
                    return;
                }

                ArrayList<BaseFeed> datas = new ArrayList<>();

                List<BaseFeed> forwardList = new ArrayList<>();
                for (BaseFeed feed : response.feeds) {
                    if (feed == null) continue;
                    switch (feed.type) {
                        case 4:
                            // Type 4 feeds are rebuilt as fresh VideoFeed objects carrying only
                            // the image and relateid that VideoUtil derives from the original.
                            VideoFeed videoFeed = new VideoFeed();
                            videoFeed.image = VideoUtil.getFeedImage(feed);
                            videoFeed.relateid = VideoUtil.getFeedRelateId(feed);
                            datas.add(videoFeed);
                            break;
                        case 5:
                            // Type 5 feeds are cast to ForwardFeed; those whose origin is not a
                            // video are dropped, and those whose origin is deleted are held back.
                            ForwardFeed forwardFeed = (ForwardFeed) feed;
                            if (forwardFeed.originIsVideo()) {
                                if (forwardFeed.isOriginDeleted()) {
                                    forwardList.add(forwardFeed);
                                } else {
                                    datas.add(forwardFeed);
                                }
                            }
                            break;
                    }
                }
                // A deleted-origin forward is shown only when nothing else qualified, and then
                // only the first one: e.g. [deleted A, deleted B] gives [A], while [type 4 X,
                // deleted A] gives just the VideoFeed built from X.
                if (Utils.isListEmpty(datas) && forwardList.size() > 0) {
                    datas.add(forwardList.get(0));
                }
                // Feeds that arrived but none qualified also count as no more videos.
                if (datas.size() > 0) {
                    loadListener.onVideosLoaded(datas);
                } else {
                    loadListener.onNoMoreVideos();
                }
            }
        };
        VideoUtil.requestMapFocusData(videoIds, modelRequestListener);
        setLoading(true);
    }

    @Override
    public void loadMore() {
        // Load more asks the hot feed for 50 items per page.
        loadMoreVideos(50, true);
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * Only a loadMoreVideoLoop equal to "hot_feeds" issues a request; any other loop passes the
     * checks and then does nothing, leaving the loading flag untouched.
     */
    public void loadMoreVideos(int num, final boolean toast) {
        LivingLog.logFormat(TAG, "加载更多小视频", ",mLoadMoreVideoLoop=" + loadMoreVideoLoop, ",mOffset=" + offset, ",mHasMore=" +hasMore);
        //无网络
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showMessage(toast, R.string.cs8);
            return;
        }
        //无更多数据了
        if (!getHasMore()) {
            showMessage(toast, R.string.cs7);
            return;
        }
        if (isLoading() || isDestroyed()) {
            return;
        }

        //热门视频
        if (loadMoreVideoLoop.equals("hot_feeds")) {
            feedsType = "hotnewfeeds";
            ModelRequestListener<FocusData> modelRequestListener = new ModelRequestListener<FocusData>() {
                @Override
                public void onAsyncResponse(FocusData response) {
                    LivingLog.logWarning(TAG, "**onAsyncResponse**");
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                    LivingLog.logWarning(TAG, "**onFailure**");
                    if (isDestroyed())
                        return;
                    setLoading(false);
                    showMessage(toast, R.string.cs7);
                }

                @Override
                public void onResponse(FocusData response) {
                    LivingLog.logWarning(TAG, "**onResponse**" + "response feeds size=" + (response == null ? "null" : response.feeds.size() + response.toString()));
                    setLoading(false);
                    if (response == null) {
                        onFailure(null, -1, null, null);
                        return;
                    }
                    List<BaseFeed> feeds = response.feeds;
                    offset = response.offset;
                    // An empty page ends paging; otherwise hasMore follows response.more, and
                    // offset is replaced in both cases.
                    if (Utils.isListEmpty(feeds)) {
                        hasMore = false;
                        showMessage(toast, R.string.cs7);
                        return;
                    } else {
                        hasMore = response.more;
                    }
                    if (loadListener == null) {
                        return;
                    }

                    ArrayList<BaseFeed> datas = new ArrayList<>();
                    for (BaseFeed feed : feeds) {
                        // The original type 4 feed objects are passed on as they are, whereas
                        // refresh rebuilds them.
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
            // The feed type goes out as the literal "hotnewfeeds", the same value stored in
            // feedsType; offset carries the cursor from the previous page or from the constructor.
            request = VideoUtil.requestViewedFeedVideos(null, offset, "hotnewfeeds", num, modelRequestListener, focusParser, null,"");
            setLoading(true);
        }
    }
}
