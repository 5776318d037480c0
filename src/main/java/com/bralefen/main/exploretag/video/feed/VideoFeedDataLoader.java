/*
 * Loads the video feed for one named list in pages. loadPage clears the stored offset and fetches
 * the home cards and the first page together, then keeps the returned offset. loadMore fetches the
 * next page from that offset and replaces it with the new one. Both report through the wrapper's
 * RefreshCallback, and a successful first page is also passed to the optional
 * VideoRefreshListener.
 */
package com.bralefen.main.exploretag.video.feed;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

public class VideoFeedDataLoader implements RecyclerListViewWrapper.RefreshListener<VideoFeedWithCard, VideoFeedData> {
    private final String name;
    private final String tag;
    private boolean refreshing;
    /**
     * The paging position shared by loadPage and loadMore. It is null before the first load
     * finishes, and each successful response overwrites it.
     */
    private String offset;
    private IParser<VideoFeedData> dataParser = new VideoFeedData.VideoFeedDataParser();
    private IParser<CardBean> cardParser = new CardBean.CardBeanParser();
    private VideoRefreshListener refreshListener;

    public VideoFeedDataLoader(String name, String tag, String offset) {
        this.name = name;
        this.tag = tag;
        this.offset = offset;
    }

    /**
     * Leaves tag null, so loadPage asks for home cards with a null tag.
     */
    public VideoFeedDataLoader(String name, String offset) {
        this(name, null, offset);
    }

    private ModelAdapterRequest<VideoFeedData> buildRequest() {
        // Each call builds a new request from the current offset, so it must be called after the
        // offset is updated.
        return RequestUtils.getVideoFeeds(dataParser, name, offset, 50);
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<VideoFeedWithCard, VideoFeedData> callback, boolean force) {
        // The offset is cleared before buildRequest runs, so the first-page request always starts
        // from the beginning.
        offset = null;
        // The force flag is kept so that later loadMore requests use the same refresh setting as
        // this page load.
        refreshing = force;
        final ModelAdapterRequest<CardBean> request = RequestUtils.getHomeCards(cardParser, tag);
        request.setRefresh(force);
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        // The class array, the request array and the results all use the same index order: cards
        // at 0, feed page at 1.
        Class[] classes = new Class[2];
        classes[0] = CardBean.class;
        classes[1] = VideoFeedData.class;

        ModelAdapterRequest[] requests = new ModelAdapterRequest[2];
        requests[0] = request;
        requests[1] = buildRequest();
        loader.loadAll(requests, classes, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onComplete(Object[] results) {
                // If either request fails, the whole load is reported as failed, with no partial
                // result.
                if (results == null || ConcurrentDataLoader.hasFailure(results)) {
                    callback.onRefreshed(null, false, false);
                    return;
                }

                CardBean card = null;
                VideoFeedData data = null;
                if (results.length > 0) {
                    if (results[0] instanceof CardBean) {
                        card = (CardBean) results[0];
                    }
                }
                if (results.length > 1) {
                    if (results[1] instanceof VideoFeedData) {
                        data = (VideoFeedData) results[1];
                        offset = data.offset;
                    }
                }
                // The card list is built even when the card result is missing; the has-more flag
                // is true only when a page arrived and says more exists.
                callback.onRefreshed(
                        new VideoFeedWithCard(data, CardBean.getCards(card)),
                        true,
                        data != null && data.more);
                if (data != null && refreshListener != null) {
                    refreshListener.onDataLoaded(data);
                }
            }
        });
    }

    public String getOffset() {
        return offset;
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<VideoFeedWithCard, VideoFeedData> callback) {
        ModelAdapterRequest<VideoFeedData> request = buildRequest();
        request.setRefresh(refreshing);
        request.setListener(new ModelRequestListener<VideoFeedData>() {
            @Override
            public void onFailure(HttpError arg0, int arg1, String arg2, VideoFeedData arg3) {
                callback.onMoreLoaded(null, false, false);
            }

            @Override
            public void onResponse(VideoFeedData data) {
                if (data == null) {
                    callback.onMoreLoaded(null, false, false);
                    return;
                }
                offset = data.offset;
                // A successful page reports has-more from the page's own more flag.
                callback.onMoreLoaded(data, true, data != null & data.more);
            }

            @Override
            public void onAsyncResponse(VideoFeedData arg0) {

            }
        });
        HttpClient.addRequest(request);
    }

    public interface VideoRefreshListener {
        void onDataLoaded(VideoFeedData data);
    }
}
