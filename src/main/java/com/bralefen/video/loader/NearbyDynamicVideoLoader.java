/*
 * Pages nearby short-video feeds 50 at a time through VideoUtil.requestNearbyVideoFeed and hands
 * each page's new type-4 feeds to the inherited loadListener. loadFirst (no toasts) and loadMore
 * (toasts) both go through loadPage. loadPage stops early when offline, when no further page
 * exists, while a request is in flight, or once the loader is destroyed. The response callback
 * overwrites the shared offset and hasMore, then either delivers the filtered feeds or requests
 * the next page at once when nothing usable arrived. relateIds persists for the loader's lifetime,
 * so a feed whose relateid appeared on any earlier page is not delivered again.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NearbyDynamicVideoLoader extends BaseVideosDataLoader {

    private final String TAG = NearbyDynamicVideoLoader.class.getSimpleName();

    /**
     * Cursor sent with each request and replaced by the offset of every non-null response.
     */
    private String offset;

    private boolean hasMore = false;
    private IParser<FocusData> parser = new FocusData.FocusDataParser();
    private ArrayList<BaseFeed> feedList;
    /**
     * Every relateid seen among type-4 feeds across all pages; it only grows and decides which
     * feeds count as repeats.
     */
    private HashSet relateIds;
    private String rankName;

    public NearbyDynamicVideoLoader(String rankName, String offset, boolean hasMore) {

        this.rankName = rankName;
        this.offset = offset;
        this.hasMore = hasMore;
        // Without a starting offset, paging is off whatever hasMore was passed, so loadPage goes
        // to the end message instead of requesting.
        if (TextUtils.isEmpty(offset)) {
            this.hasMore = false;
        }
        LivingLog.logWarning(TAG, "**附近动态页**mRankName=" + this.rankName
                + ",mOffset=" + this.offset + ",mHasMore=" + hasMore);
        relateIds = new HashSet();
    }


    @Override
    public void loadFirst() {
        loadPage(50, false);

    }

    @Override
    public void loadMore() {
        loadPage(50, true);
    }


    public boolean hasMore() {
        return hasMore;
    }

    public void loadPage(int size, final boolean canToast) {
        LivingLog.logFormat(TAG, "附近小视频加载_前", ",mRankName=" + rankName, ",mOffset=" + offset, ",mHasMore=" + hasMore);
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

        ModelRequestListener<FocusData> listener = new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
                LivingLog.logWarning(TAG, "**onAsyncResponse**");
            }

            @Override
            public void onResponse(FocusData response) {
                if (response != null) {
                    LivingLog.logWarning(TAG, "**附近小视频加载_后**" + "response feeds size=" + response.feeds.size() + "mOffset=" + response.offset + "mHasMore=" + response.more);
                }
                // Cleared before anything else so that the follow-up loadPage calls below get past
                // the isLoading guard.
                setLoading(false);
                if (response == null) {
                    this.onFailure(null, -1, null, null);
                    return;
                }
                List<BaseFeed> feeds = response.feeds;
                offset = response.offset;
                hasMore = response.more;
                if (Utils.isEmpty(feeds)) {
                    // An empty page goes straight to the next request, and nothing more is done
                    // with this response.
                    loadPage(50, true);
                    return;
                }

                if (loadListener == null) {
                    return;
                }

                feedList = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    // The seen check runs before the id is recorded, so within one page relateids
                    // a, b, a yield a and b, and a later page with b, c yields only c.
                    if (feed != null && feed.type == 4) {
                        if (!relateIds.contains(feed.relateid)) {
                            feedList.add(feed);
                        }
                        relateIds.add(feed.relateid);
                    }
                }
                if (!Utils.isEmpty(feedList)) {
                    loadListener.onVideosLoaded(feedList);
                } else {
                    // Every feed was filtered out or already seen, so the next page is requested.
                    // The chain ends once the server reports no more pages, when the hasMore guard
                    // shows the end message instead.
                    loadPage(50, true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                LivingLog.logWarning(TAG, "**onFailure**");
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(canToast, R.string.cs7);
            }
        };
        // feedList is null until a response has produced a filtered list; after that, the latest
        // one is sent along. The loading flag is set only after the request handle is stored.
        request = VideoUtil.requestNearbyVideoFeed(offset, rankName, size, listener, parser, feedList);
        setLoading(true);
    }


}
