/*
 * Loads past lotteries for one anchor id one page at a time through
 * LotteryNetManager.getPastLotteries. loadPage restarts from offset "0". Both loadPage and
 * loadMore store the offset the server returns in lastOffset, and the next loadMore sends that
 * value. Results go to onRefreshed or onMoreLoaded along with a success flag and response.more.
 * Each failure reports a null list, false and no more pages.
 */
package com.bralefen.focuslottery;

import com.bralefen.focuslottery.bean.AuthorOrdersBean;
import com.bralefen.focuslottery.bean.PastLotteriesBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.List;

public class LotteryPastWinnerDataLoader implements RecyclerListViewWrapper.RefreshListener<List<AuthorOrdersBean>, List<AuthorOrdersBean>> {
    private String anchorId;
    /**
     * Kept as a string because it is passed straight to the request; null until loadPage first
     * runs.
     */
    private String lastOffset;

    public LotteryPastWinnerDataLoader(String anchorId) {
        this.anchorId = anchorId;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback callback, boolean showLoading) {
        // Reset before the request so every refresh asks for the first page.
        lastOffset = "0";
        LotteryNetManager.getPastLotteries(lastOffset, anchorId,
                new ModelRequestListener<PastLotteriesBean>() {
                    @Override
                    public void onAsyncResponse(PastLotteriesBean o) {

                    }

                    @Override
                    public void onResponse(PastLotteriesBean response) {
                        // The next loadMore sends back the offset taken from this response, so
                        // load-more depends on at least one successful refresh.
                        lastOffset = response.offset + "";
                        callback.onRefreshed(response.list, true, response.more);
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, PastLotteriesBean extra) {
                        // Reports failure with no data and no further pages.
                        callback.onRefreshed(null, false, false);
                    }

                });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback callback) {
        LotteryNetManager.getPastLotteries(lastOffset, anchorId,
                new ModelRequestListener<PastLotteriesBean>() {
                    @Override
                    public void onAsyncResponse(PastLotteriesBean arg0) {

                    }

                    @Override
                    public void onResponse(PastLotteriesBean response) {
                        // Example: a response with offset 40 stores "40", and the next loadMore
                        // continues from there.
                        lastOffset = response.offset + "";
                        callback.onMoreLoaded(response.list, true, response.more);
                    }

                    @Override
                    public void onFailure(HttpError error, int errno,
                                          String errmsg, PastLotteriesBean extra) {
                        // lastOffset is not touched on failure, so a retried loadMore asks for the
                        // same page again.
                        callback.onMoreLoaded(null, false, false);
                    }
                });
    }

}
