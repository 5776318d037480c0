/*
 * Loads a user's published feeds page by page for the works grid, using the server's offset as the
 * cursor. loadPage clears the cursor and fetches from the start, and loadMore sends the offset
 * saved from the last response. Both go through request, which posts uid, num and, when set,
 * offset to the user feed list and parses the answer as FocusData. Results go back through the
 * wrapper's RefreshCallback, and only loadPage reports the total work count.
 */
package com.bralefen.profile.works;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalWorksFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Pages a user's works (the feeds they published) for the works grid, with the server's offset as
 * the cursor; each first page reports the user's total number of works.
 */
public class PersonalWorksDataLoader implements RecyclerListViewWrapper.RefreshListener<List<BaseFeed>, List<BaseFeed>> {

    /**
     * This many feeds are asked for per request through the num parameter.
     */
    private static final int PAGE_SIZE = 30;

    private final String uid;
    private String offset;
    private PersonalWorksFragment.OnWorkCountChange onWorkCountChange;

    public PersonalWorksDataLoader(String uid) {
        this.uid = uid;
    }

    public void setOnWorkCountChange(PersonalWorksFragment.OnWorkCountChange onWorkCountChange) {
        this.onWorkCountChange = onWorkCountChange;
    }

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>> callback, boolean refresh) {
        // Clearing the offset before the request means request sends none, so the server answers
        // from the first feed.
        offset = null;
        request(refresh, new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                // A failed refresh reports no feeds, a failure, and no further pages.
                callback.onRefreshed(null, false, false);
            }

            @Override
            public void onResponse(FocusData response) {
                if (response == null) {
                    callback.onRefreshed(null, false, false);
                    return;
                }
                // The server's offset is kept as the cursor for the next loadMore.
                offset = response.offset;
                // The total is reported only when it is a non-empty string of digits, so "12"
                // gives 12 while "" or "1.2k" is skipped. A digit string above Integer.MAX_VALUE
                // would make parseInt throw.
                if (onWorkCountChange != null && !TextUtils.isEmpty(response.total) && TextUtils.isDigitsOnly(response.total)) {
                    onWorkCountChange.onCountChanged(Integer.parseInt(response.total));
                }
                // The third argument comes from response.more and tells the wrapper whether
                // another page exists.
                callback.onRefreshed(response.feeds, true, response.more);
            }

            @Override
            public void onAsyncResponse(FocusData response) {
            }
        });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>> callback) {
        // loadMore leaves the offset as it is, so this request continues from where the last
        // response ended.
        request(false, new ModelRequestListener<FocusData>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                // Unlike loadPage's failure, this one passes true for the third argument.
                callback.onMoreLoaded(null, false, true);
            }

            @Override
            public void onResponse(FocusData response) {
                if (response == null) {
                    callback.onMoreLoaded(null, false, true);
                    return;
                }
                // The cursor moves on to the offset of the page just received.
                offset = response.offset;
                callback.onMoreLoaded(response.feeds, true, response.more);
            }

            @Override
            public void onAsyncResponse(FocusData response) {
            }
        });
    }

    private void request(boolean refresh, ModelRequestListener<FocusData> listener) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty offset is left out, which asks the server for the first page.
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("uid", uid);
        params.put("num", String.valueOf(PAGE_SIZE));
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.USER_FEED_LIST, listener);
        request.setParser(new FocusData.FocusDataParser());
        // The uid, num and, when present, offset parameters go in the request's POST parameters.
        request.setPostParameters(params);
        request.setRefresh(refresh);
        HttpClient.addRequest(request);
    }
}
