/*
 * Searches feeds for a keyword and lists them in the linear feed rows. A keyword handed in through
 * setKeyword reaches onKeywordChanged, which starts searchFeeds only when a new load is needed;
 * the reply fills the adapter and switches between the content, empty and error views that
 * BaseSearchFragment manages. Each reply is checked against searchKeyword, the keyword of the
 * latest request, so replies to an earlier keyword are dropped. The adapter outlives the view, so
 * a view made again shows the feeds already found.
 */
package com.bralefen.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The feeds tab of the search results: the feeds whose text holds the keyword, as linear feed rows.
 */
public class MoreFeedFragment extends BaseSearchFragment {

    static final String FEEDS_URL = "https://" + HttpConstant.HOST + "/search/feeds";

    /**
     * Created with the fragment, not the view, so the feeds found stay in it when the view is
     * destroyed and made again.
     */
    private final MorePublicRoomAdapter adapter = new MorePublicRoomAdapter(keyword,
            new LinearFeedListenerImpl("search", "search", "personal_home"));

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_more_feeds, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.search_more_feeds_list);
        // The list is the content that the empty and error views hide; the loading view leaves it
        // visible, since BaseSearchFragment's show skips the content for that view.
        contentView = list;
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        // A view made again while a request is pending, or after a search found nothing, gets its
        // loading or empty view back, because the state views belong to the new layout.
        if (isLoading) {
            showLoading();
        } else if (adapter.getItemCount() == 0 && !TextUtils.isEmpty(searchKeyword)) {
            showEmptyView();
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A search runs for a new keyword, after markStale (a tap on the error view sets
        // needReset), or when nothing is listed and no request is pending; e.g. setKeyword("cat")
        // again while cat's feeds show does nothing.
        if (!keyword.equals(searchKeyword) || needReset || (adapter.getItemCount() == 0 && !isLoading)) {
            searchKeyword = keyword;
            // Cleared so that the same keyword does not load again unless it is marked stale once
            // more.
            needReset = false;
            searchFeeds(keyword);
        }
    }

    /** A feed liked on another page: its row here shows the like too. */
    public void updateFeed(BaseFocusFeed feed) {
        adapter.updateFeed(feed);
    }

    private void searchFeeds(final String keyword) {
        showLoading();
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest<>(1, FEEDS_URL, new ModelRequestListener<SearchInfo>() {
            @Override
            public void onResponse(SearchInfo info) {
                // A reply to a keyword no longer searched for is ignored, leaving the loading view
                // to the newer request.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                hideLoading();
                hideErrorView();
                if (info != null && info.feeds != null && !info.feeds.isEmpty()) {
                    hideEmptyView();
                    if (contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                    adapter.setFeeds(info.feeds, keyword, info.offset);
                } else {
                    // No feeds, or no reply body, empties the list and shows the empty view, with
                    // offset "0".
                    adapter.setFeeds(new ArrayList<>(), keyword, "0");
                    showEmptyView();
                }
            }

            @Override
            public void onAsyncResponse(SearchInfo info) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchInfo info) {
                // The same check applies to failures; feeds already listed stay in the adapter,
                // hidden behind the error view.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                hideLoading();
                showErrorView();
            }
        });
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        HttpClient.send(request);
    }

    /** The feeds found, each in the linear feed row of its kind (the listener hears every row). */
    public static class MorePublicRoomAdapter extends RecyclerView.Adapter<FeedViewHolder> {

        private final List<BaseFeed> feeds = new ArrayList<>();
        private final LinearFeedListener listener;
        private String keyword;
        private String offset;

        public MorePublicRoomAdapter(String keyword, LinearFeedListener listener) {
            this.keyword = keyword;
            this.listener = listener;
        }

        public void setFeeds(List<BaseFocusFeed> list, String keyword, String offset) {
            this.keyword = keyword;
            this.offset = offset;
            feeds.clear();
            if (list != null) {
                feeds.addAll(list);
            }
            notifyDataSetChanged();
        }

        public List<BaseFeed> getFeeds() {
            return feeds;
        }

        /** A feed changed elsewhere (its counts, its like) replaces the one with its relate id. */
        public void updateFeed(BaseFocusFeed feed) {
            // Replaces every row whose relateid matches, not only the first; a null feed changes
            // nothing.
            for (int i = 0; feed != null && i < feeds.size(); i++) {
                if (TextUtils.equals(feeds.get(i).relateid, feed.relateid)) {
                    feeds.set(i, feed);
                    notifyItemChanged(i);
                }
            }
        }

        public void removeFeed(BaseFeed feed) {
            // Removes only the first match and stops, so the index loop never runs over the
            // shifted rows.
            for (int i = 0; feed != null && i < feeds.size(); i++) {
                if (TextUtils.equals(feeds.get(i).relateid, feed.relateid)) {
                    feeds.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return AdapterUtils.getViewType(feeds.get(position));
        }

        @NonNull
        @Override
        public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FeedViewHolder holder = AdapterUtils.createViewHolder(parent.getContext(), parent, viewType, listener);
            // When AdapterUtils makes no holder for the view type, an empty View is wrapped
            // instead, so RecyclerView still gets a holder.
            return holder != null ? holder : new FeedViewHolder(new View(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
            AdapterUtils.bindFeedViewHolder(feeds.get(position), holder, position, null, LinearShowConfig.DEFAULT);
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }
    }
}
