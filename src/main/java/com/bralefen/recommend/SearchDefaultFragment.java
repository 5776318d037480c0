/*
 * Shows the default content of the search page before a query: up to three horizontal rows of feed
 * cards, a list of search tags, and a loading, error or empty state in place of them.
 * onViewCreated binds the views once, wires every click listener, creates a
 * SearchDefaultDataloader with this fragment as its listener and calls requestData. The loader
 * answers through onSearchDataLoaded, which fills or hides each section and then picks the content
 * or empty state. The isLoading flag spans the gap between requestData and that callback. Each
 * feed row also stores its list in the shared WatchesPagerManager under a key, and uses the same
 * key as the statistics tag for its card clicks.
 */
package com.bralefen.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.TagBannerItem;
import com.bralefen.bean.TagsBannerFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.main.explore.activity.TagsBannerView;
import com.bralefen.main.explore.activity.TagsSearchView;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.recommend.views.RankViewSwitcherContainer;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;
import com.bralefen.search.SearchActivity;
import com.ixvavan.kuaiya.topic.twocoloum.TwoColumnFeedActivity;
import com.qihoo.utils.NetworkUtils;

import java.util.List;

/**
 * 搜索页默认内容界面
 */
public class SearchDefaultFragment extends BaseFragment implements StaggeredLayout.OnItemClickListener, SearchDefaultDataloader.SearchDefaultDataloaderListener {
    /**
     * Inflated on the first onCreateView and kept afterwards, so the view fields bound in
     * onViewCreated keep pointing at the views that are shown.
     */
    private View rootView;

    /**
     * Set by requestData just before calling the loader and cleared only at the end of
     * onSearchDataLoaded; while it is true, requestData still shows the loading state but starts
     * no second load.
     */
    private boolean isLoading = false;

    /**
     * Holds every data section. Only showContent makes it visible; the other three state methods
     * hide it.
     */
    private ScrollView scrollContent;

    private ViewError errorView;

    private ViewLoading loadingView;

    private ViewEmpty emptyView;

    /**
     * Its staggered layout sends tag clicks to onItemClick and builds tag views through
     * createTagView.
     */
    private TagWallLayout tagWallLayout;

    /**
     * Rotation is started from outside through startRankSwitcher and stopped in onStop.
     */
    private RankViewSwitcherContainer rankSwitcher;

    private TextView recommendMore;

    /**
     * Each row has an outer layout that onSearchDataLoaded shows or hides, and an inner container
     * that receives the generated cards. The container is cleared only when the row is filled
     * again.
     */
    private RelativeLayout liveTagLayout;
    private LinearLayout liveTagContainer;

    private RelativeLayout anchorTagLayout;
    private LinearLayout anchorTagContainer;

    private TextView latestMore;

    private RelativeLayout trumpAnchorLayout;
    private LinearLayout trumpAnchorContainer;
    private TextView trumpAnchorMore;

    private RelativeLayout tagsSearchLayout;
    private TagsBannerView tagsBannerView;
    private TagsSearchView tagsSearchView;
    /**
     * Shared instance. Each feed row stores its list here under the same key it gives its
     * FeedGridViewListenerImpl.
     */
    private WatchesPagerManager watchesPagerManager = WatchesPagerManager.getInstance();

    private SearchDefaultDataloader dataLoader;

    /**
     * Shared by the retry buttons of both the error view and the empty view. Each click runs the
     * full requestData path again, including the network check.
     */
    public View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestData();

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate only once; later calls return the kept view.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.aar, container, false);
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until onViewCreated has bound the views.
        if (rankSwitcher!=null) {
            rankSwitcher.stopSwitching();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check makes view binding, listener setup and the first data request run once
        // per fragment instance. Because rootView is reused, the views found on a later call are
        // the same objects anyway.
        if (scrollContent==null) {
            scrollContent = (ScrollView) view.findViewById(R.id.bvh);
            errorView = (ViewError) view.findViewById(com.qihoo.qchatkit.R.id.error_view);
            loadingView = (ViewLoading) view.findViewById(com.qihoo.qchatkit.R.id.loading_view);
            emptyView = (ViewEmpty) view.findViewById(com.qihoo.qchatkit.R.id.empty_view);

            TextView tagWallTitle = (TextView) view.findViewById(R.id.das);

            tagWallLayout = (TagWallLayout) view.findViewById(R.id.cxi);
            tagWallLayout.staggeredLayout.setOnItemClickListener(this);

            rankSwitcher = (RankViewSwitcherContainer) view.findViewById(R.id.cbg);

            liveTagLayout = (RelativeLayout) view.findViewById(R.id.cbv);
            recommendMore = (TextView) view.findViewById(R.id.bqw);
            // The three "more" buttons each open TwoColumnFeedActivity and differ only in the
            // feedName extra, which selects the feed, and the title string. Only the trump anchor
            // button logs an event first.
            recommendMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
                    intent.putExtra("feedName", "recommend");
                    intent.putExtra("feedTitle", StringUtils.getString(R.string.bs6));
                    getActivity().startActivity(intent);
                }
            });
            liveTagContainer = (LinearLayout) view.findViewById(R.id.cbw);

            anchorTagLayout = (RelativeLayout) view.findViewById(R.id.cbs);
            latestMore = (TextView) view.findViewById(R.id.bqo);
            latestMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
                    intent.putExtra("feedName", "search_latest");
                    intent.putExtra("feedTitle", StringUtils.getString(R.string.bs4));
                    getActivity().startActivity(intent);
                }
            });
            anchorTagContainer = (LinearLayout) view.findViewById(R.id.cbt);

            trumpAnchorLayout = (RelativeLayout) view.findViewById(R.id.d77);
            trumpAnchorMore = (TextView) view.findViewById(R.id.br3);
            trumpAnchorMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(v.getContext(), "on_trump_anchor_more_click");
                    Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
                    intent.putExtra("feedName", "search_trump_anchor");
                    intent.putExtra("feedTitle", StringUtils.getString(R.string.c9g));
                    getActivity().startActivity(intent);
                }
            });
            trumpAnchorContainer = (LinearLayout) view.findViewById(R.id.d78);

            RelativeLayout tagsBannerLayout = (RelativeLayout) view.findViewById(R.id.cn3);
            tagsBannerView = (TagsBannerView) view.findViewById(R.id.cnj);

            tagsSearchLayout = (RelativeLayout) view.findViewById(R.id.cj6);
            tagsSearchView = (TagsSearchView) view.findViewById(R.id.cnk);

            // A banner click opens item.scheme in the in-app web page only when it is non-empty,
            // and logs the clicked index as the page.
            tagsBannerView.setListener(new TagsBannerView.Listener() {
                @Override
                public void onItemClick(int index, TagBannerItem item) {
                    if (item!=null && !TextUtils.isEmpty(item.scheme)) {
                        JumpUtils.H5Inner.create(item.scheme).start(SearchDefaultFragment.this.mContext);
                        EventAgentWrapper.onEvent(SearchDefaultFragment.this.mContext, "search_tag", "page", String.valueOf(index));
                    }
                }

            });

            tagsSearchView.setListener(new TagsSearchView.Listener() {
                @Override
                public void onItemClick(int index, TagBannerItem item) {
                    // A null item is ignored, including for the statistics event below.
                    if (item!=null) {
                        String keyword = item.name;
                        // Items with a URL open that page and are saved as a recent keyword. Items
                        // without one run a search for the name. Both branches assume the host
                        // activity is SearchActivity and fail with ClassCastException otherwise.
                        if (!TextUtils.isEmpty(item.url)) {
                            JumpUtils.H5Inner.create(item.url).start(SearchDefaultFragment.this.mContext);
                            ((SearchActivity) getContext()).recentSearchManager.saveKeyword(keyword);
                        } else {
                            ((SearchActivity) getContext()).searchAndShowResults(keyword);
                        }
                        // Logged for every non-null item, whichever branch ran above.
                        EventAgentWrapper.onEvent(SearchDefaultFragment.this.mContext, "hot_search_click", "hot", String.valueOf(item.isHot));
                    }
                }
            });

            // The loader must exist before the first requestData, because requestData calls it
            // directly. The retry buttons are wired after the first request.
            dataLoader = new SearchDefaultDataloader(this);
            requestData();

            errorView.retryButton.setOnClickListener(retryListener);
            emptyView.retryButton.setOnClickListener(retryListener);
        }
    }

    /**
     * One instance serves all cards of a row. tagName is both the statistics tag and the source
     * passed on when a card opens.
     */
    private class FeedGridViewListenerImpl implements FeedGridView.Listener {
        private String tagName;
        public FeedGridViewListenerImpl(String tagName) {
            this.tagName = tagName;
        }
        @Override
        public void onFeedClick(View v, BaseFocusFeed feed) {
            EventAgentWrapper.onEvent(v.getContext(), "on_search_default_click", "tag", tagName);
            ActivityJumpUtils.jumpFocuse(feed, getActivity(), "serach", tagName, -1, null);
        }

        /**
         * Exposure events are ignored.
         */
        @Override
        public void onFeedExposed(View v, BaseFocusFeed feed) {

        }
    }

    /**
     * Each of the four state methods makes exactly one of the error, empty, loading and content
     * views visible and hides the other three.
     */
    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        scrollContent.setVisibility(View.GONE);
    }

    private void requestData() {
        // Loading is shown first. With no network the screen switches straight to the error state
        // and a toast appears, and isLoading is left unchanged.
        showLoading();
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            showError();
            ToastUtils.showToast(getActivity(),
                    StringUtils.getString(R.string.og));
            return;
        }

        // Because the network check comes first, an offline retry shows the error state even while
        // an earlier load is still pending.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Results come back through onSearchDataLoaded, which clears isLoading.
        dataLoader.loadData();
    }

    private void showContent() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        scrollContent.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        scrollContent.setVisibility(View.GONE);
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        scrollContent.setVisibility(View.GONE);
    }

    /**
     * Called by the staggered layout for each tag index. It inflates with the staggered layout as
     * parent, so the view gets that layout's params, but does not attach it; attaching is left to
     * the caller.
     */
    @Override
    public TextView createTagView(int index) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.vo, tagWallLayout.staggeredLayout, false);
        return (TextView) view;
    }

    /**
     * Does nothing if the views have not been bound yet.
     */
    public void startRankSwitcher() {
        if (rankSwitcher!=null) {
            rankSwitcher.startSwitching();
        }
    }

    /**
     * The values are put into the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static SearchDefaultFragment newInstance(String style, boolean isTodayHotUser) {
        SearchDefaultFragment fragment = new SearchDefaultFragment();
        Bundle args = new Bundle();
        args.putString("style", style);
        args.putBoolean("isTodayHotUser", isTodayHotUser);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAnchorTags(FocusData data) {
        anchorTagLayout.setVisibility(View.VISIBLE);
        anchorTagContainer.removeAllViews();

        List feeds = data.feeds;

        // Dividing the screen width by 3.5 leaves room for three and a half cards. For example, a
        // 1080 px screen gives 1080/3.5 = 308.57, truncated to 308 px per card.
        int viewWidth = (int) (DisplayUtils.getScreenWidth()/3.5);
        FeedGridViewListenerImpl listener = new FeedGridViewListenerImpl("recommand_anchor_tag");
        // Every element is cast to BaseFocusFeed, unlike showLiveTags, which skips elements of
        // other types.
        for(Object feed : feeds) {
            FeedGridView gridView = new FeedGridView(getActivity());
            gridView.setFeed((BaseFocusFeed) feed, true);
            gridView.setListener(listener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            anchorTagContainer.addView(gridView, params);
        }

        // Stores the same list the cards were built from, under this row's key.
        watchesPagerManager.setFeedList("recommand_anchor_tag", feeds);
    }

    private void showLiveTags(FocusData data) {
        liveTagLayout.setVisibility(View.VISIBLE);
        liveTagContainer.removeAllViews();

        List feeds = data.feeds;

        int viewWidth = (int) (DisplayUtils.getScreenWidth()/3.5);
        FeedGridViewListenerImpl listener = new FeedGridViewListenerImpl("recommand_live_tag");
        for(Object feed : feeds) {
            // Only BaseFocusFeed elements become cards; other elements are skipped.
            if (feed instanceof BaseFocusFeed) {
                FeedGridView gridView = new FeedGridView(getActivity());
                gridView.setFeed((BaseFocusFeed) feed, true);
                gridView.setListener(listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                liveTagContainer.addView(gridView, params);
            }
        }

        // The manager receives the full list, including any elements skipped above.
        watchesPagerManager.setFeedList("recommand_live_tag", feeds);
    }

    private void showTrumpAnchorTags(FocusData data) {
        trumpAnchorLayout.setVisibility(View.VISIBLE);
        trumpAnchorContainer.removeAllViews();

        List feeds = data.feeds;

        // Same width rule as the other rows: screen width divided by 3.5.
        int viewWidth = (int) (DisplayUtils.getScreenWidth()/3.5);
        FeedGridViewListenerImpl listener = new FeedGridViewListenerImpl("trump_anchor_tag");
        for(Object feed : feeds) {
            FeedGridView gridView = new FeedGridView(getActivity());
            gridView.setFeed((BaseFocusFeed) feed, true);
            gridView.setListener(listener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            trumpAnchorContainer.addView(gridView, params);
        }

        watchesPagerManager.setFeedList("trump_anchor_tag", feeds);
    }

    @Override
    public void onItemClick(View view, String tag, int index) {
        // Builds the source and category names from the tag. For the tag "music", these are
        // "tag_music" and "banner_tag_music".
        String tag_source_type = "tag_"+tag;
        String tag_category_type = "banner_"+tag_source_type;
        ActivityJumpUtils.jumpTopicListCategoryActivity(getActivity(), tag, tag_source_type, tag_category_type, false , false);
    }

    @Override
    public void onSearchDataLoaded(List<String> tagsData, FocusData liveTagsData, FocusData anchorTagsData, TagsBannerFeed tagsBannerFeed, FocusData trumpAnchorTagsData) {
        // Results that arrive after the activity is gone are dropped without touching any view.
        // isLoading is not cleared on this path.
        if (isActivityFinished() || getActivity()==null) {
            return;
        }

        // The tag wall is hidden on every load.
        tagWallLayout.setVisibility(View.GONE);

        boolean haveAnchorData = false;
        boolean haveLiveData = false;
        boolean haveTrumpAnchorData = false;
        boolean haveTagData = false;


        // A row is filled only when its list is non-null and non-empty. Otherwise its outer layout
        // is hidden, and any cards left from an earlier load stay in the container, just not
        // visible.
        if (liveTagsData!=null && liveTagsData.feeds!=null && liveTagsData.feeds.size()>0) {
            haveLiveData = true;
            showLiveTags(liveTagsData);
        } else {
            liveTagLayout.setVisibility(View.GONE);
        }

        if (anchorTagsData!=null && anchorTagsData.feeds!=null && anchorTagsData.feeds.size()>0) {
            haveAnchorData = true;
            showAnchorTags(anchorTagsData);
        } else {
            anchorTagLayout.setVisibility(View.GONE);
        }

        if (trumpAnchorTagsData!=null && trumpAnchorTagsData.feeds!=null && trumpAnchorTagsData.feeds.size()>0) {
            haveTrumpAnchorData = true;
            trumpAnchorLayout.setVisibility(View.VISIBLE);
            showTrumpAnchorTags(trumpAnchorTagsData);
        } else {
            trumpAnchorLayout.setVisibility(View.GONE);
        }

        // The check uses tagsBannerFeed.tags, but the whole feed is passed to tagsSearchView.
        if (tagsBannerFeed!=null && tagsBannerFeed.tags!=null && tagsBannerFeed.tags.size()>0) {
            haveTagData = true;
            tagsSearchLayout.setVisibility(View.VISIBLE);
            tagsSearchView.setData(tagsBannerFeed);
        } else {
            tagsSearchLayout.setVisibility(View.GONE);
        }

        // The empty state appears only when all four sections lack data. For example, with only
        // live data, the content view is shown with just the live row visible.
        if (!haveLiveData && !haveAnchorData && !haveTagData && !haveTrumpAnchorData) {
            showEmpty();
        } else {
            showContent();
        }

        // Cleared last, so that the next requestData can start a new load.
        isLoading = false;
    }
}
