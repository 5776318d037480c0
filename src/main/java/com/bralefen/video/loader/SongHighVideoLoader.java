/*
 * Pages a short-video feed 20 items at a time through VideoUtil.requestSongHighFeed and hands each
 * page's unseen type-4 feeds to the inherited loadListener. loadFirst (no toasts) and loadMore
 * (toasts) share loadPage, whose guards stop on no network, no further page, an active request or
 * a destroyed loader. Each response overwrites the shared offset and hasMore before filtering, so
 * any follow-up loadPage continues from the newest cursor. relateIds lives as long as the loader,
 * so repeats are dropped across pages as well as within one.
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

public class SongHighVideoLoader extends BaseVideosDataLoader {

    private final String TAG = SongHighVideoLoader.class.getSimpleName();

    private String offset;

    private boolean hasMore = false;
    private IParser<FocusData> parser = new FocusData.FocusDataParser();
    /**
     * Last filtered page, rebuilt for each non-empty response; unlike the nearby loader, it is not
     * sent with the request.
     */
    private ArrayList<BaseFeed> feedList;
    /**
     * Raw HashSet of every relateid seen in type-4 feeds so far; membership decides whether a feed
     * is new.
     */
    private HashSet relateIds;


    public SongHighVideoLoader(String offset, boolean hasMore) {
        this.offset = offset;
        this.hasMore = hasMore;
        // An empty initial offset disables paging regardless of the hasMore argument.
        if (TextUtils.isEmpty(offset)) {
            this.hasMore = false;
        }
        LivingLog.logWarning(TAG, "**mOffset=" + offset + ",mHasMore=" + hasMore);
        relateIds = new HashSet();
    }


    @Override
    public void loadFirst() {
        loadPage(20, false);

    }

    @Override
    public void loadMore() {
        loadPage(20, true);
    }


    public boolean hasMore() {
        return hasMore;
    }

    public void loadPage(int size, final boolean canToast) {
        LivingLog.logFormat(TAG, "小视频加载_前" + "mOffset=" + offset, ",mHasMore=" + hasMore);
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
                    LivingLog.logWarning(TAG, "**小视频加载_后**" + "response feeds size=" + response.feeds.size() + "mOffset=" + response.offset + "mHasMore=" + response.more);
                }
                // Cleared first so that the refetch calls below pass the isLoading guard.
                setLoading(false);
                if (response == null) {
                    // A null response is routed into onFailure with errno -1, which clears loading
                    // and shows the end message according to canToast.
                    this.onFailure(null, -1, null, null);
                    return;
                }
                List<BaseFeed> feeds = response.feeds;
                offset = response.offset;
                hasMore = response.more;
                // This fetches again and returns, so the empty filtered list below does not call
                // loadPage a second time.
                if (Utils.isEmpty(feeds)) {
                    loadPage(20, true);
                    return;
                }

                if (loadListener == null) {
                    return;
                }

                feedList = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    // The seen check comes before recording, so the first copy of a relateid is
                    // kept and every later one, in this page or any other, is skipped.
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
                    // When every feed was filtered out, this fetches again with the caller's toast
                    // setting; the chain stops when hasMore turns false.
                    loadPage(20, canToast);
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
        // The handle goes into the inherited request field, and the flag then marks the loader
        // busy until a callback clears it.
        request = VideoUtil.requestSongHighFeed(offset, size, listener, parser);
        setLoading(true);
    }
}
