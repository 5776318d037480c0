/*
 * Hosts one explore category page as a two-column grid of lives. onCreateView builds the list
 * wrapper, a two-span GridLayoutManager, the grid adapter and a data loader, and gives the adapter
 * and the loader the same getRankName() value, so a subclass overriding that method changes what
 * is loaded. onResume loads a page that is still empty, scrollToTopAndRefresh jumps to the top and
 * reloads, and onLeave and onDestroy pause the visible cells. Taps come back from the adapter
 * through the listener field, which opens live rooms or H5 pages.
 */
package com.bralefen.main.exploretag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bralefen.bean.ActionIcon;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.exploretag.hot.ExploreHotAdapterDataLoader;
import com.bralefen.main.exploretag.hot.ExploreHotGridAdapter;
import com.bralefen.main.exploretag.hot.HotHeadBeanNew;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import java.util.List;

/**
 * A category page of the explore tabs (latest, school, guess like): the category's lives in two
 * columns, paged by the category's rank name. A tap opens the live room.
 */
public class ExploreTagFragment extends BaseExploreFragment {

    protected TitleCategoryBean category;
    protected String sourceName = "";
    protected RecyclerListViewWrapper<HotHeadBeanNew, FocusData> listWrapper;
    protected ExploreHotGridAdapter adapter;
    protected ExploreHotAdapterDataLoader dataLoader;
    private GridLayoutManager layoutManager;

    /**
     * Same as the three-argument form with an empty source name.
     */
    public static ExploreTagFragment newInstance(Bundle bundle, int index) {
        return newInstance(bundle, index, "");
    }

    public static ExploreTagFragment newInstance(Bundle bundle, int index, String sourceName) {
        ExploreTagFragment fragment = new ExploreTagFragment();
        // withIndex writes into the bundle it is given, so a caller's bundle is changed and
        // becomes the fragment's arguments.
        fragment.setArguments(withIndex(bundle, index, sourceName));
        return fragment;
    }

    /** The arguments of a page: the category, its one-based tag position and the source name. */
    protected static Bundle withIndex(Bundle bundle, int index, String sourceName) {
        Bundle args = bundle != null ? bundle : new Bundle();
        // Stored one-based: index 0 is written as tagPosition 1.
        args.putInt("tagPosition", index + 1);
        // A null source name is stored as an empty string, so later reads get a non-null value.
        args.putString("sourceName", sourceName == null ? "" : sourceName);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The category comes from the caller's bundle; when it is absent it stays null and
            // getRankName falls back to an empty string.
            category = args.getParcelable("category");
            sourceName = args.getString("sourceName", "");
        }
    }

    /** The rank name the page lists. */
    protected String getRankName() {
        // Overridden by the city page to return the selected city's name; onCreateView passes this
        // value to both the adapter and the data loader.
        return category != null ? category.rank_name : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a fresh wrapper, layout manager, adapter and loader, replacing any from
        // an earlier view.
        listWrapper = new RecyclerListViewWrapper<HotHeadBeanNew, FocusData>(inflater.getContext());
        layoutManager = new GridLayoutManager(inflater.getContext(), 2);
        adapter = new ExploreHotGridAdapter(listWrapper, inflater.getContext(), layoutManager, getRankName());
        // init installs the span size lookup on this same layout manager, so banner and action
        // rows span both columns.
        adapter.init();
        adapter.setListener(listener);
        dataLoader = new ExploreHotAdapterDataLoader(getRankName());
        dataLoader.setRefreshAdapter(adapter);
        // The decoration is an inner instance of this adapter, so it reads this adapter's feeds to
        // size each child's offsets.
        listWrapper.setupList(layoutManager, adapter, dataLoader, adapter.new GridNewItermDecoration());
        return listWrapper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown yet, so returning to a page that already has data keeps
        // its items and scroll position.
        if (adapter != null && adapter.getDataCount() == 0) {
            listWrapper.refreshWithForce(false);
        }
    }

    @Override
    public int getCount() {
        // Counts only the adapter's data items, and is 0 before the view exists.
        return adapter != null ? adapter.getDataCount() : 0;
    }

    @Override
    public void scrollToTopAndRefresh(boolean isShowIndicator) {
        // Before onCreateView there is no list to scroll or reload.
        if (listWrapper == null) {
            return;
        }
        // Stopping a running fling first keeps it from carrying the list away from the top right
        // after the jump.
        listWrapper.getRecyclerView().stopScroll();
        // Offset 0 puts the first item flush with the top edge.
        layoutManager.scrollToPositionWithOffset(0, 0);
        listWrapper.refreshWithForce(isShowIndicator);
    }

    /** The user leaves what the page shows: its cells stop. */
    public void onLeave() {
        if (adapter != null && listWrapper != null) {
            // Passing false clears the adapter's tabSelected flag, so onLayoutRefreshed stops
            // reporting action icons until notifyTabSelected is called again.
            adapter.release(false, listWrapper.getRecyclerView());
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null && listWrapper != null) {
            // The same pause as onLeave, done before the fragment's own teardown runs.
            adapter.release(false, listWrapper.getRecyclerView());
        }
        super.onDestroy();
    }

    private void openLive(LiveFeed feed) {
        // Without an activity there is nothing to start the live room from.
        if (feed == null || getActivity() == null) {
            return;
        }
        // The category's position goes along with the jump, or 0 when there is no category.
        int position = category != null ? category.position : 0;
        ActivityJumpUtils.jumpFocuse(feed, getActivity(), Events.VideoFrom.EXPLORE_HOT_TWO_COLUMN.name(), getRankName(), position, sourceName);
    }

    /**
     * Only taps on lives, covers, action icons, banner URLs and card banners lead anywhere; every
     * other callback is left empty.
     */
    private final ExploreHotGridAdapter.Listener listener = new ExploreHotGridAdapter.Listener() {
        @Override
        public void onFeedCoverClick(View parent, BaseFocusFeed feed) {
            // A cover tap on a feed that is not a live is ignored.
            if (feed instanceof LiveFeed) {
                openLive((LiveFeed) feed);
            }
        }

        @Override
        public void onFeedItemClick(View parent, BaseFeed feed) {
        }

        @Override
        public void onActionIconsShow(List<ActionIcon> icons) {
        }

        @Override
        public void onActionIconClick(ActionIcon icon, int position, View actionIcon) {
            if (icon != null) {
                JumpUtils.H5Inner.create(icon.url).start(getActivity());
            }
        }

        @Override
        public void onBannerUrlClick(BannerInfo bannerInfo, View view) {
            if (bannerInfo != null) {
                // This one starts from the tapped view's context rather than from getActivity().
                JumpUtils.H5Inner.create(bannerInfo.url).start(view.getContext());
            }
        }

        @Override
        public void onCardBannerClick(CardInfo feedCardInfo, int position) {
            if (feedCardInfo != null) {
                // A card banner opens its target field, not its image.
                JumpUtils.H5Inner.create(feedCardInfo.target).start(getActivity());
            }
        }

        @Override
        public void onFeedTagClick(View view, BaseFeed feed, String tagName) {
        }

        @Override
        public void onBannerShow(CardInfo currentCardInfo, int currentPosition, CardInfo lastCardInfo, int lastPosition) {
        }

        @Override
        public void onNotLikeClick(View v, BaseFocusFeed feed) {
        }

        @Override
        public void onLiveFeedClick(LiveFeed feed, View parent) {
            openLive(feed);
        }

        @Override
        public void onTopicClick(View v, BaseFocusFeed feed, String topic, boolean hasInput) {
        }

        @Override
        public void onAuthorClick(View v, BaseFocusFeed feed, AuchorBean author) {
        }

        @Override
        public void onFeedItemLongClick(View v, BaseFeed feed) {
        }
    };
}
