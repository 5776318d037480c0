/*
 * Loads a paged feed of FocusData for one type (defaulting to "live" until the constructor
 * replaces it) and passes it to a RecyclerListViewWrapper through its refresh and load-more
 * callbacks. loadPage clears the offset and fetches the first page through a ConcurrentDataLoader.
 * loadMore sends the next request straight to HttpClient, using the offset left by the previous
 * response. Both paths share offset, which updateOffset advances after each non-null response, and
 * the refreshing flag, which loadPage sets and loadMore reuses. loadPage has to run before
 * loadMore so that an offset exists for paging.
 */
package com.bralefen.main.exploretag.hot;

import android.text.TextUtils;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.StartupStatisticHelper;
import com.bralefen.base.BaseApplication;

public class ExploreHotAdapterDataLoader implements RecyclerListViewWrapper.RefreshListener<HotHeadBeanNew, FocusData> {

    private FocusData.FocusDataParser parser = new FocusData.FocusDataParser();
    private String type = "live";
    private RecyclerListViewWrapper.RefreshAdapter refreshAdapter;
    private String offset;
    private boolean refreshing;

    public String getOffset(){
        return offset;
    }

    public ExploreHotAdapterDataLoader(String type) {
        this.type = type;
    }

    /**
     * Builds the request for the next page of 40 items. When an offset is set and an adapter is
     * attached, the last argument is the adapter's current item count: after a first page that
     * filled 40 items, the next request carries that response's offset and 40. With no offset, as
     * on the first page, it is 0.
     */
    public ModelAdapterRequest<FocusData> createRequest() {
        int uid;
        if(!TextUtils.isEmpty(offset) && refreshAdapter != null){
            uid = refreshAdapter.getDataCount();
        }else{
            uid = 0;
        }
        return RequestUtils.getHotCardFocusData(parser, type, offset, 40, uid);
    }

    public void setRefreshAdapter(RecyclerListViewWrapper.RefreshAdapter refreshAdapter) {
        this.refreshAdapter = refreshAdapter;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<HotHeadBeanNew, FocusData> callbacks, boolean userRefresh) {
        // Clearing the offset first makes createRequest ask for the first page with a count of 0.
        offset = null;
        ModelAdapterRequest<FocusData> dailyopen = createRequest();
        // Kept in the field so that later loadMore requests carry the same refresh setting.
        refreshing = userRefresh;
        dailyopen.setRefresh(refreshing);
        @SuppressWarnings("unchecked")
        ModelAdapterRequest<FocusData>[] requests = new ModelAdapterRequest[]{dailyopen};
        @SuppressWarnings("unchecked")
        Class<FocusData>[] clses = new Class[]{FocusData.class};
        ConcurrentDataLoader concurrentDataLoader = new ConcurrentDataLoader();

        concurrentDataLoader.load(requests, clses, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onLoaded(Object[] datas) {
                FocusData focusData = null;
                boolean hasMore = false;

                boolean success = false;
                // A reply counts as successful only when it holds no error and its first element
                // is a FocusData. Otherwise success stays false, yet onRefreshed is still called
                // below with a header built from null data.
                if (datas != null && !ConcurrentDataLoader.hasError(datas)) {
                    if (datas.length > 0 && (datas[0] instanceof FocusData)) {
                        focusData = (FocusData) datas[0];
                        success = true;
                    }
                    // updateOffset ignores null, so a missing FocusData leaves the offset at the
                    // null set in loadPage.
                    updateOffset(focusData);
                    if (callbacks != null) {
                        HotHeadBeanNew hotHeadBean = new HotHeadBeanNew(focusData);
                        if (focusData != null && focusData.more) {
                            hasMore = true;
                        }
                        callbacks.onRefreshed(hotHeadBean, success, hasMore);
                    }
                } else {
                    if (callbacks != null) {
                        callbacks.onRefreshed(null, false, false);
                    }
                }

                // The startup statistic is reported on every reply, including errors, with the
                // same success flag given to the callback.
                StartupStatisticHelper.onFeedLoaded(BaseApplication.getContext(), success);

            }
        });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<HotHeadBeanNew, FocusData> refreshCallback) {
        // Uses the offset stored from the last response, so this page continues where the previous
        // one ended.
        ModelAdapterRequest<FocusData> modelAdapterRequest = createRequest();
        modelAdapterRequest.setListener(new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData dailyhotlive) {
            }
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                if(refreshCallback != null){
                    refreshCallback.onMoreLoaded(null, false, false);
                }
            }
            // A null response is passed on as a failure with no more pages. A real one moves the
            // offset forward before the callback so that the next loadMore continues after it, and
            // its more flag tells the list whether to keep paging.
            @Override
            public void onResponse(FocusData response) {
                if(response == null){
                    if(refreshCallback != null){
                        refreshCallback.onMoreLoaded(response, false, false);
                    }
                }else {
                    updateOffset(response);
                    if(refreshCallback != null){
                        updateOffset(response);
                        refreshCallback.onMoreLoaded(response, true, response.more);
                    }
                }
            }
        });
        modelAdapterRequest.setRefresh(refreshing);
        HttpClient.addRequest(modelAdapterRequest);
    }

    /**
     * A null reply keeps the current offset, so an empty or failed page does not reset paging.
     */
    private void updateOffset(FocusData hotBeanNew) {
        if(hotBeanNew == null){
            return;
        }
        offset = hotBeanNew.offset;
    }
    public void setOffset(String offset) {
        this.offset = offset;
    }
}
