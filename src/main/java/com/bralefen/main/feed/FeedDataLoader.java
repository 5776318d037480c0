/*
 * Asks the followed-feeds endpoint for its live entries and turns the parsed reply into a
 * FeedLiveInfo that counts its live feeds. loadFeedLiveInfo builds the request, parses it with
 * FocusDataParser and hands the result to the callback. A null reply and a failed request both
 * reach the callback as null. Callers must therefore tell "no answer" (null) apart from "no lives"
 * (liveCount 0).
 */
package com.bralefen.main.feed;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Loads the live streams of the people the user follows, for the count on the main screen's
 * follow tab. A failed request reports null.
 */
public class FeedDataLoader {

    public interface FeedLiveInfoCallback {
        void onLoaded(FeedLiveInfo info);
    }

    public static class FeedLiveInfo {
        public int liveCount;

        public boolean hasLive() {
            return liveCount > 0;
        }

        /**
         * Counts by runtime type, not by any flag. For example, a reply holding two LiveFeed
         * entries and one other feed gives liveCount 2. Null data or a null feed list gives 0.
         */
        static FeedLiveInfo from(FocusData data) {
            FeedLiveInfo info = new FeedLiveInfo();
            if (data != null && data.feeds != null) {
                for (BaseFeed feed : data.feeds) {
                    if (feed instanceof LiveFeed) {
                        info.liveCount++;
                    }
                }
            }
            return info;
        }
    }

    public void loadFeedLiveInfo(final FeedLiveInfoCallback callback) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.FOCUS_FEEDS,
                new ModelRequestListener<FocusData>() {
                    @Override
                    public void onResponse(FocusData response) {
                        if (callback != null) {
                            callback.onLoaded(response == null ? null : FeedLiveInfo.from(response));
                        }
                    }

                    @Override
                    public void onAsyncResponse(FocusData response) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                        if (callback != null) {
                            callback.onLoaded(null);
                        }
                    }
                });
        request.setParser(new FocusData.FocusDataParser());
        // Only the entries at offset 0 are requested and no later page is loaded, so the count
        // covers this one reply.
        request.addGetParameter("name", "live");
        request.addGetParameter("offset", "0");
        HttpClient.addRequest(request);
    }
}
