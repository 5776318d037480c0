/*
 * Pages a hot feed of short videos 50 per call through VideoUtil.requestViewedFeedVideos, passing
 * the fixed kind "video", the rank name and a source tag. loadPage applies the same guards as the
 * other loaders, and its listener writes the returned offset and hasMore into the loader before
 * looking at the feeds. Type-4 feeds are delivered unless their relateid appears in a
 * comma-separated exclusion list read from PreferenceManager on every response, so changes to that
 * list take effect on the next page. When a page is empty or fully excluded, the listener requests
 * the next page straight away.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquareHotDynamicVideoLoader extends BaseVideosDataLoader {

    private final String TAG = SquareHotDynamicVideoLoader.class.getSimpleName();

    private String offset;

    private boolean hasMore = false;
    private IParser<FocusData> parser = new FocusData.FocusDataParser();
    /**
     * Rank sent with each request; when it is empty, paging is disabled at construction.
     */
    private String rankName;
    /**
     * Latest filtered page, also passed to the next request; it is null until the first page has
     * been delivered.
     */
    private ArrayList<BaseFeed> feedList;
    /**
     * Passed unchanged as the last argument of every request.
     */
    private String source;

    public SquareHotDynamicVideoLoader(String rankName, String offset, boolean hasMore, String source) {

        this.rankName = rankName;
        this.offset = offset;
        this.hasMore = hasMore;
        this.source = source;
        // An empty rank name, an empty offset or an offset of "0" turns paging off, overriding the
        // hasMore argument.
        if (TextUtils.isEmpty(rankName) || TextUtils.isEmpty(offset) || "0".equals(offset)) {
            this.hasMore = false;
        }
        LivingLog.logWarning(TAG, "**热门动态页_前**mRankName=" + this.rankName
                + ",mOffset=" + this.offset + ",mHasMore=" + hasMore);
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
        LivingLog.logFormat(TAG, "热门动态页_中", ",mRankName=" + rankName, ",mOffset=" + offset, ",mHasMore=" + hasMore);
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
                    // The log line builds a string over the whole feed list, so its cost grows
                    // with the page size.
                    LivingLog.logWarning(TAG, "**热门动态页_后**" + "response feeds size=" + response.feeds.size() + "mOffset=" + response.offset + "mHasMore=" + response.more
                            + "response=" + response.feeds.toString());
                }
                // Cleared before the possible refetch below so that the isLoading guard lets it
                // through.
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
                // The stored string is split on commas each time; a value such as 11,22 gives two
                // entries, and a feed whose relateid equals either one is left out. Matching uses
                // List.contains, which compares with equals. Nothing is remembered between pages,
                // so repeats across pages are not filtered here.
                List blockedRelateIds = Arrays.asList(PreferenceManager.getBlockedRelateIds().split(","));
                for (BaseFeed feed : feeds) {
                    if (feed != null && feed.type == 4&&!blockedRelateIds.contains(feed.relateid)) {// skip videos whose relateid is in the stored exclusion list
                            feedList.add(feed);
                    }
                }
                if (!Utils.isEmpty(feedList)) {
                    loadListener.onVideosLoaded(feedList);
                } else {
                    // Refetches with toasts on; the loop ends when the server reports no more
                    // pages and the hasMore guard shows the end message.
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
        request = VideoUtil.requestViewedFeedVideos("video", offset, rankName, size, listener, parser, feedList, source);
        setLoading(true);
    }


}
