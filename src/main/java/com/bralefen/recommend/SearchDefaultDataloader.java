package com.bralefen.recommend;

import com.bralefen.bean.TagsBannerFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the search screen's default page: the server's named feed lists of its three card rows
 * (the same lists that each row's "more" opens in TwoColumnFeedActivity) and the hot search words.
 * The listener hears once, when every request has answered; a refused or failed request leaves its
 * section null, so the page shows what came.
 */
public class SearchDefaultDataloader {

    /** Hot search words: {"hotList": [{name, url, isHot}, ...]}. */
    static final String HOT_WORDS = "https://" + HttpConstant.HOST + "/search/hotWords";

    public interface SearchDefaultDataloaderListener {
        void onSearchDataLoaded(List<String> tagsData, FocusData liveTagsData, FocusData anchorTagsData,
                                TagsBannerFeed tagsBannerFeed, FocusData trumpAnchorTagsData);
    }

    private final SearchDefaultDataloaderListener listener;

    private int pending;
    private FocusData liveTags;
    private FocusData anchorTags;
    private FocusData trumpAnchorTags;
    private TagsBannerFeed hotWords;

    public SearchDefaultDataloader(SearchDefaultDataloaderListener listener) {
        this.listener = listener;
    }

    public void loadData() {
        pending = 4;
        liveTags = null;
        anchorTags = null;
        trumpAnchorTags = null;
        hotWords = null;
        loadFeeds("recommend", data -> liveTags = data);
        loadFeeds("search_latest", data -> anchorTags = data);
        loadFeeds("search_trump_anchor", data -> trumpAnchorTags = data);
        ModelAdapterRequest<TagsBannerFeed> request = new ModelAdapterRequest<>(0, HOT_WORDS,
                new Answer<TagsBannerFeed>(data -> hotWords = data), TagsBannerFeed::fromJSON);
        // The answer's class is named here: a generic listener does not carry it.
        request.setResponseClass(TagsBannerFeed.class);
        HttpClient.addRequest(request);
    }

    private void loadFeeds(String name, Sink<FocusData> sink) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.FEED_LIST,
                new Answer<FocusData>(sink), new FocusData.FocusDataParser());
        request.setResponseClass(FocusData.class);
        request.addGetParameter("name", name);
        request.addGetParameter("offset", "0");
        request.addGetParameter("num", "20");
        HttpClient.addRequest(request);
    }

    private interface Sink<T> {
        void take(T data);
    }

    /** One request's answer: kept, and the listener called when it was the last one out. */
    private class Answer<T> implements ModelRequestListener<T> {
        private final Sink<T> sink;

        Answer(Sink<T> sink) {
            this.sink = sink;
        }

        @Override
        public void onAsyncResponse(T response) {
        }

        @Override
        public void onResponse(T response) {
            sink.take(response);
            done();
        }

        @Override
        public void onFailure(HttpError error, int errno, String errmsg, T response) {
            done();
        }
    }

    private void done() {
        if (--pending == 0 && listener != null) {
            listener.onSearchDataLoaded(new ArrayList<>(), liveTags, anchorTags, hotWords, trumpAnchorTags);
        }
    }
}
