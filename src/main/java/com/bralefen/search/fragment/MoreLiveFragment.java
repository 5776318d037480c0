/*
 * Shows live-room results for a search keyword in a two-column grid and opens the live activity
 * when a live item is tapped. setKeyword decides whether to request again through reloadSearch and
 * searchLives. Each answer stores the feed list, hands it to MoreLiveRoomAdapter and switches the
 * loading, empty and error views. The adapter builds and binds holders through AdapterUtils. On a
 * tap it registers its whole feed list with WatchesPagerManager and then jumps to the live
 * activity. The event bus registration lasts from construction until onDestroy, and UserBean
 * events of type 1 or 15 rerun the search.
 */
package com.bralefen.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.search.manager.FirstAndSecondMarginTopItemDecoration;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class MoreLiveFragment extends BaseSearchFragment {

    /**
     * Holds the last results received; a non-empty response replaces this reference with the
     * response's own list.
     */
    private List<BaseFocusFeed> lives = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Every callback here is empty, so anything the view holders report through this listener does
     * nothing. Item taps are handled by the adapter's own click listener instead.
     */
    private StaggeredViewListener listener = new StaggeredViewListener() {
        @Override
        public void onFocusFeedClick(View v, BaseFocusFeed feed) {

        }

        @Override
        public void onActivityInfoClick(View v, ActivityInfo feed, String tag) {

        }

        @Override
        public void onFocusFeedAction(View v, BaseFocusFeed feed) {

        }

        @Override
        public void onAuthorClick(View v, BaseFocusFeed feed, AuchorBean author) {

        }

        @Override
        public void onFeedClick(View v, BaseFeed feed) {

        }

        @Override
        public void onFeedAction(View v, BaseFeed feed) {

        }

        @Override
        public void onCityIconSelected(@Nullable CityIconManager.CityIconBean cityIconBean, boolean fromLive) {

        }

        @Override
        public void onFeedTagClick(View v, BaseFeed baseFeed, String tag) {

        }

        @Override
        public void onFocusFeedTagClick(View v, BaseFocusFeed baseFeed, String tag, boolean isClick) {

        }
    };
    private MoreLiveRoomAdapter adapter = new MoreLiveRoomAdapter(keyword, listener);

    public MoreLiveFragment() {
        // The isRegistered check keeps the same instance from being registered twice, which
        // greenrobot EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    /**
     * Every call in this fragment passes pos "0", so each reload replaces the adapter's list
     * instead of appending to it.
     */
    private void reloadSearch(String keyword, String pos) {
        searchLives(keyword, pos);
    }

    /**
     * Returns at once for an empty keyword. Otherwise it shows loading and posts the keyword with
     * live set to 1 to the live search endpoint.
     */
    public void searchLives(String keyword, String pos) {
        if (TextUtils.isEmpty(keyword))
            return;

        showLoading();
        ModelRequestListener<SearchInfo> roomListener = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onResponse(SearchInfo info) {
                // Answers for a keyword that has since been replaced are dropped, which leaves
                // loading shown for the newer request.
                if (!TextUtils.equals(keyword, MoreLiveFragment.this.keyword)) {
                    return;
                }
                hideError();
                hideEmpty();
                if (info != null) {
                    if (info.lives != null && info.lives.size() > 0) {
                        lives = info.lives;
                        if (contentView != null)
                            contentView.setVisibility(View.VISIBLE);
                        // pos comes from the original call, so an answer to a "0" request replaces
                        // what the adapter shows.
                        adapter.updateFeeds(info.lives, keyword, pos);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(),"search_result_content","type","live");
                    } else {
                        // An empty list shows the empty view and a null answer shows the error
                        // view; in both cases the stored lives are cleared, and hideLoading runs
                        // last.
                        lives.clear();
                        showEmpty();
                    }
                } else {
                    lives.clear();
                    showError();
                }
                hideLoading();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchInfo extra) {
                if (!TextUtils.equals(keyword, MoreLiveFragment.this.keyword)) {
                    return;
                }
                hideLoading();
                showError();
                lives.clear();
            }
        };

        ModelAdapterRequest<SearchInfo> roomRequest = new ModelAdapterRequest<SearchInfo>(1, HttpConstant.SEARCH.LIVE_URL, roomListener);
        roomRequest.setParser(new SearchInfo.SearchInfoParser());
        roomRequest.addPostParameter("keyword", keyword);
        roomRequest.addPostParameter("live", "1");
        HttpClient.addRequest(roomRequest);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a9y, container, false);
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = recyclerView = (RecyclerView) view.findViewById(R.id.d1c);
        // The grid has two columns and scrolls vertically. Its two decorations are built from
        // 10dp, and from 5dp and 10dp, each converted to pixels.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FirstAndSecondMarginTopItemDecoration(DisplayUtils.dip2px(10f)));
        recyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(5f),DisplayUtils.dip2px(10f)));
        recyclerView.setAdapter(adapter);
        // With no request pending and no stored lives, the empty view is shown right away.
        if (loading) {
            showLoading();
        } else {
            if(lives.size()==0)showEmpty();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        // Same keyword with data or a pending load only needs a refresh
        if(!(keyword.equals(this.keyword)&&(lives.size()!=0||loading)&&needReload==false)){
            // For example, setting "cat" again while its request is still loading only refreshes
            // the adapter. Setting it after an empty answer, with nothing loading, fetches again.
            this.keyword = keyword;
            // A forced reload empties the stored and shown lives before the new request.
            // needReload is reset afterwards, so the next identical keyword is not fetched again.
            if(needReload==true){
                lives.clear();
                adapter.updateFeeds(lives, keyword,"0");
            }
            needReload = false;
            reloadSearch(keyword,"0");
            return;
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {

        if(isPageHidden())
            return;

        // For these two types the adapter is emptied, refilled from the stored lives and the
        // keyword is requested again. Hidden pages skip this.
        if (event.type == 1 || event.type == 15) {
            adapter.clear();
            adapter.updateFeeds(lives, keyword,"0");
            reloadSearch(keyword,"0");
        }
    }


    /**
     * Keeps its own feed list, filled only through updateFeeds and cleared by clear, and gives
     * every item view type 0.
     */
    public static class MoreLiveRoomAdapter extends RecyclerView.Adapter<FeedViewHolder> {
        /**
         * Picks the tab value sent with live click analytics: "all" when set through setAllTab,
         * "live" otherwise.
         */
        private volatile boolean allTab = false;
        private StaggeredViewListener listener;
        private List<BaseFocusFeed> feeds = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // There is a single view type, so createViewHolder and bindFeed always receive 0.
            return 0;
        }

        public MoreLiveRoomAdapter(String keyword, StaggeredViewListener listener) {
            this.listener = listener;
        }

        public void clear() {
            feeds.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FeedViewHolder holder, final int position) {
            BaseFocusFeed feedItem = null;
            if (position >= 0 && position < feeds.size()) {
                feedItem = feeds.get(position);
            }
            // Out-of-range positions bind nothing and set no click listener.
            if (feedItem != null) {
                AdapterUtils.bindFeed(0,holder.itemView, feedItem, FeedGridView.ShowConfig.DEFAULE_SHOWCONFIG);
                // The click reads the item again at the bound position. If the list changed after
                // binding, it acts on whatever is there now, and does nothing past the end.
                holder.itemView.setOnClickListener(v -> {
                    BaseFocusFeed feedItem1 = null;
                    if (position >= 0 && position < feeds.size()) {
                        feedItem1 = feeds.get(position);
                    }
                    // Only LiveFeed items open anything; taps on other feed types are ignored.
                    if (feedItem1 instanceof LiveFeed) {

                        if (allTab){
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "all", "type", "detail_living");
                        }else {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "live", "type", "detail_living");
                        }
                        LiveFeed live = (LiveFeed) feedItem1;
                        // Records the tapped position on the feed, then registers the full current
                        // list with WatchesPagerManager under "search" before opening the live
                        // activity.
                        live.positionInList = position;
                        WatchesPagerManager.getInstance().setFeedList("search", feeds);
                        ActivityJumpUtils.jumpLiveActivity(v.getContext(), live, "null_搜索", "search", 0, true, null, null);
                    }
                });
            }
        }

        @NonNull
        @Override
        public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // AdapterUtils builds the holder and wires in the listener given to the constructor.
            return AdapterUtils.createViewHolder(viewType, listener, parent.getContext(), parent);
        }

        // A pos of "0" starts a new result list instead of appending
        void updateFeeds(List<BaseFocusFeed> feeds, String keyword, String pos) {
            // Any other pos appends; for example, a "20" update after a "0" one adds its feeds
            // after the first batch.
            if (TextUtils.equals(pos, "0")) {
                this.feeds.clear();
            }
            this.feeds.addAll(feeds);
            notifyDataSetChanged();
        }

        public void setAllTab(boolean allTab) {
            this.allTab = allTab;
        }

    }
}
