/*
 * Shows one explore category as a two-column grid of feeds inside a pull-to-refresh list, and
 * wires up video auto-play, live schedule checks, "not like" feedback and click statistics.
 * onViewCreated builds the list, adapter, data loader and scroll helpers once. It then either
 * restores the head data and paging offset from a saved state under 30 seconds old, or forces a
 * refresh. When the adapter reports a full data change it sets a flag, and the next real layout
 * pass acts on that flag: it refreshes the adapter's layout state, posts a schedule focus check
 * and checks auto-play. The refresh callback feeds loaded data to the negative-feedback handler,
 * so a feed the user dismissed during a reload is dropped from the new list. The grid listener
 * turns adapter clicks into page jumps and statistics events.
 */
package com.bralefen.main.exploretag.hot;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.advertmanager.AdReportManager;
import com.bralefen.bean.ActionIcon;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.home.channels.hot.LiveAutoPlayController;
import com.bralefen.home.negativefeedback.LoadHelper;
import com.bralefen.home.negativefeedback.NegativeFeedBackHandler;
import com.bralefen.home.negativefeedback.PostNotLikeUseCase;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.component.HotFeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;
import com.bralefen.network.NetWorkBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;

/**
 * Grid page for one explore tab; the category comes from the "category" argument or defaults to
 * the hot category in onCreate.
 */
public class ExploreHotFragment extends BaseExploreFragment {
     /**
      * Inflated once and reused, so a recreated view hierarchy gets the same root and keeps its
      * list state.
      */
     private View rootView;
     private SimpleDraweeView coverView;
     private TitleCategoryBean category;
     private ExploreHotGridAdapter gridAdapter;
     private LiveScheduleForRecyclerView scheduleHelper;
     private ExploreHotAdapterDataLoader dataLoader;
     /**
      * Also acts as the run-once guard in onViewCreated: all list, adapter and loader setup
      * happens only while this is null.
      */
     private RecyclerListViewWrapper<HotHeadBeanNew, FocusData> listWrapper;
     private RecyclerView recyclerView;
     private LiveAutoPlayController autoPlayController;
     private NegativeFeedBackHandler negativeFeedBackHandler;
     /**
      * Set by the adapter observer's onChanged and cleared in onLayoutCompleted, so each full data
      * change leads to at most one schedule and auto-play check.
      */
     private boolean needsScheduleFocus;
     //是否为推荐结果
     private boolean isRecommendTab;
     private GridLayoutManager layoutManager;
    /**
     * Lets the negative-feedback handler page the list. Before the view exists it reports no more
     * data and loading does nothing.
     */
    LoadHelper loadHelper = new LoadHelper() {
        @Override
        public void loadMore() {
            if (listWrapper != null) {
                listWrapper.loadMoreIfNeeded();
            }
        }

        @Override
        public boolean hasMore() {
            if (listWrapper != null) {
                return listWrapper.isHasMore();
            }
            return false;
        }
    };

    public static ExploreHotFragment newInstance(Bundle bundle, int index) {
        ExploreHotFragment fragment = new ExploreHotFragment();
        if (bundle != null) {
            // The stored tagPosition is one-based, so index 0 is saved as 1; with a null bundle no
            // arguments are set and onCreate falls back to the hot ("live") category.
            bundle.putInt("tagPosition", index + 1);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Saved state counts as fresh for 30 000 ms. For example, a state saved 12 s ago gives 12000 <
     * 30000 and is restored. A missing key reads as 0, so the difference is huge and the page
     * refreshes.
     */
    private boolean isCacheFresh(long cache_time) {
        return System.currentTimeMillis() - cache_time < 30 * 1000;
    }

    public View getCoverView() {
        return coverView;
    }

    /** The user leaves what the page shows (another tab is tapped): the playing cells stop. */
    public void onLeave() {
        pauseHotGridViews();
    }

    /**
     * Looks only at the children currently attached to the RecyclerView. Cells that have been
     * recycled off screen are not touched. Called when the page is left and on touch down or move.
     */
    public void pauseHotGridViews() {
        if (recyclerView == null)
            return;
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof HotFeedGridView) {
                ((HotFeedGridView) view).pause();
            }
        }
    }

      @Override
      public void scrollToTopAndRefresh(boolean isShowIndicator) {
        if (listWrapper != null) {
            listWrapper.getRecyclerView().stopScroll();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.refreshWithForce(isShowIndicator);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        if (gridAdapter != null) {
            gridAdapter.notifyTabSelected();
        } else {
            pendingReload = true;
        }
    }

    @Override
    public int getCount() {
        if (gridAdapter != null) {
            return gridAdapter.getDataCount();
        }
        return 0;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category");
        }
        if (category == null) {
            // Without a category (the factory's null bundle) the page is the hot tab, rank name "live".
            category = new TitleCategoryBean();
            category.rank_name = TitleCategoryBean.LIVE_CATEGOTY;
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view. Later calls
     * return the cached rootView without inflating again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.re, parent, false);
            coverView = (SimpleDraweeView) rootView.findViewById(R.id.elh);
        }
        return rootView;
    }

    /**
     * The adapter is released before super.onDestroy with the current page-selected state. The
     * auto-play controller is released afterwards, and any remembered tab selection is dropped.
     */
    public void onDestroy() {
        if (gridAdapter != null) {
            gridAdapter.release(isPageSelected(), recyclerView);
        }
        super.onDestroy();
        if (autoPlayController != null) {
            autoPlayController.release();
        }
        pendingReload = false;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Relies on gridAdapter and listWrapper having been set in onViewCreated. An empty adapter
     * triggers a forced refresh with the indicator flag false.
     */
    public void onResume() {
        super.onResume();
        if (gridAdapter.getDataCount() == 0) {
            listWrapper.refreshWithForce(false);
        }
        UrgentActivityManager.getInstance().refresh(false);
    }

    /**
     * Saves the adapter's head data, the loader's paging offset and a timestamp. On restore,
     * isCacheFresh checks the timestamp to decide between reusing the head data and offset or
     * refreshing.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gridAdapter != null) {
            HotHeadBeanNew adapterHead = gridAdapter.getHeadBean();
            if (adapterHead != null) {
                outState.putParcelable("adapter", adapterHead);
            }
        }
        if (dataLoader != null) {
            String offset = dataLoader.getOffset();
            if (offset != null) {
                outState.putString("offset", offset);
            }
        }
        outState.putLong("cache_time", System.currentTimeMillis());
    }

    /**
     * Setup inside the null check runs once per fragment instance. The restore-or-refresh step
     * below runs on every call.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (listWrapper == null) {
            listWrapper = (RecyclerListViewWrapper) view.findViewById(R.id.d1h);
            listWrapper.setHeadRefreshListener(new RecyclerListViewWrapper.OnHeadRefreshListener() {
                @Override
                public void onHeadRefresh() {
                    EventAgentWrapper.onEvent(getContext(), "pull_refresh_event", "from", "live");
                }
            });
            listWrapper.setRefreshCallBack(refreshCallBack);
            recyclerView = listWrapper.getRecyclerView();
            final RecyclerView recycler = listWrapper.getRecyclerView();
            FragmentActivity activity = getActivity();
            // The auto-play controller is created only when the host activity implements
            // NetWorkObserver. It then serves as the recycler listener, a scroll listener and a
            // child attach listener.
            if ((activity instanceof NetWorkBean.NetWorkObserver)) {
                NetWorkBean.NetWorkObserver observer = (NetWorkBean.NetWorkObserver) activity;
                autoPlayController = new LiveAutoPlayController();
                recycler.setRecyclerListener(autoPlayController);
                recycler.addOnScrollListener(autoPlayController);
                recycler.addOnChildAttachStateChangeListener(autoPlayController);
            }
            recycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                    // Actions 0 and 2 are MotionEvent ACTION_DOWN and ACTION_MOVE. Touching
                    // anything other than an active HotFeedGridView pauses every attached grid
                    // cell. Returning false means touches are never intercepted.
                    switch (event.getAction()) {
                        case 0:
                        case 2:
                            View child = recycler.findChildViewUnder(event.getX(), event.getY());
                            if ((!(child instanceof HotFeedGridView)) || (!((HotFeedGridView) child).isActive())) {
                                pauseHotGridViews();
                            }
                            break;
                    }
                    return false;
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
            // Two spans. The subclass hooks layout completion to run the checks that follow a data
            // change.
            layoutManager = new GridLayoutManager(activity, 2) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // Only the real layout pass after a full data change counts; pre-layout passes
                    // during animations are ignored. On the first such pass, the layout refresh
                    // and schedule check are skipped, but the flag is still cleared and auto-play
                    // is still checked.
                    if ((needsScheduleFocus) && (!state.isPreLayout())) {
                        if (firstLayout) {
                            firstLayout = false;
                        } else {
                            if (gridAdapter != null) {
                                gridAdapter.onLayoutRefreshed();
                            }
                            // Posting defers the schedule check until the current layout pass has
                            // finished. scheduleHelper is assigned further down in this setup
                            // block.
                            recycler.post(new Runnable() {
                                public void run() {
                                    scheduleHelper.scheduleFocusLives();
                                }
                            });
                        }
                        needsScheduleFocus = false;
                        // autoPlayController is only created when the activity is a NetWork
                        // observer, so it may be null here.
                        if (autoPlayController != null) {
                            autoPlayController.checkAutoPlay(recycler);
                        }
                    }
                }
            };
            // category comes from arguments, or is the hot category set in onCreate when none was given.
            gridAdapter = new ExploreHotGridAdapter(listWrapper, activity, layoutManager, category.rank_name);
            // The handler removes dismissed items through the adapter and pages more data through
            // loadHelper.
            negativeFeedBackHandler = new NegativeFeedBackHandler(gridAdapter, loadHelper, PostNotLikeUseCase.INSTANCE);
            gridAdapter.init();
            gridAdapter.setHasStableIds(false);
            gridAdapter.setListener(gridListener);
            // Replays a tab selection that arrived before the adapter existed.
            if (pendingReload) {
                gridAdapter.notifyTabSelected();
            }
            // Only onChanged sets the flag. The range callbacks only delegate to super, so
            // inserts, moves and removals alone do not trigger a schedule or auto-play check.
            gridAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // 数据变化后，在下一次布局完成时检查排期
                @Override
                public void onChanged() {
                    super.onChanged();
                    needsScheduleFocus = true;
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                }
            });
            // The loader uses the same rank name as the adapter and pushes its results into the
            // adapter.
            dataLoader = new ExploreHotAdapterDataLoader(category.rank_name);
            dataLoader.setRefreshAdapter(gridAdapter);
            // The decoration is an inner class of the adapter, so it is created through the
            // adapter instance.
            ExploreHotGridAdapter.GridNewItermDecoration d = gridAdapter.new GridNewItermDecoration();
            listWrapper.setupList(layoutManager, gridAdapter, dataLoader, d);
            ScheduleHelperImpl scheduleImpl = new ScheduleHelperImpl(layoutManager, gridAdapter) {
            };
            // The same object is kept in scheduleHelper, which onLayoutCompleted uses, and added
            // as a scroll listener. It is bound to the uid current at setup time.
            recycler.addOnScrollListener(scheduleHelper = new LiveScheduleForRecyclerView(scheduleImpl, UserUtilsLite.getUid()));
        }
        // With a fresh saved state, the head data is restored and the list state is set to 1 when
        // head data exists, and the offset is restored when non-empty. A stale state or no state
        // forces a refresh with the indicator.
        if (savedInstanceState != null) {
            long cacheTime = savedInstanceState.getLong("cache_time", 0);
            if (isCacheFresh(cacheTime)) {
                HotHeadBeanNew hotHeadBeanNew = savedInstanceState.getParcelable("adapter");
                if (hotHeadBeanNew != null) {
                    listWrapper.setState(1);
                    gridAdapter.setHeadBean(hotHeadBeanNew);
                }
                String offset = savedInstanceState.getString("offset");
                if (!TextUtils.isEmpty(offset)) {
                    dataLoader.setOffset(offset);
                }
            } else
                listWrapper.refreshWithForce(true);
        } else {
            listWrapper.refreshWithForce(true);
        }
        // Turns off the swipe layout's pull-up load-more gesture.
        listWrapper.getSwipeLayout().setLoadMoreEnabled(false);
        // The parent fragment's scroll offset is used only when it implements OnScrollOffset.
        Fragment parentFragment = getParentFragment();
        listWrapper.getSwipeLayout().setOnScrollOffset(parentFragment instanceof SwipeToLoadLayout.OnScrollOffset
                ? (SwipeToLoadLayout.OnScrollOffset) parentFragment : null);
    }

    public void setInitialSavedState(Fragment.SavedState state) {
        super.setInitialSavedState(state);
    }

    /**
     * Connects list loading to the negative-feedback handler and to the auto-play and
     * recommendation state.
     */
    private RecyclerListViewWrapper.OnRefreshCallBack<HotHeadBeanNew, FocusData> refreshCallBack = new RecyclerListViewWrapper.OnRefreshCallBack<HotHeadBeanNew, FocusData>() {

        @Override
        public void onMoreLoaded(FocusData focusData, boolean isRefresh, boolean hasMore) {
            // Runs only while a "not like" action is pending. On a refresh with feeds, a feed
            // matching the pending one is removed from the new list so it does not reappear. If
            // nothing matches, the pending request is posted. A non-refresh load or one without
            // feeds posts the pending request directly.
            if (negativeFeedBackHandler.hasPending()) {
                if (isRefresh && focusData != null && focusData.feeds != null) {
                    BaseFeed baseFeed = negativeFeedBackHandler.matchPendingFeed(focusData.feeds, refreshFailureHandler);
                    if (baseFeed != null) {
                        focusData.feeds.remove(baseFeed);
                    } else {
                        negativeFeedBackHandler.postPending(refreshFailureHandler);
                    }
                    negativeFeedBackHandler.setFeeds(focusData.feeds);
                } else {
                    negativeFeedBackHandler.postPending(refreshFailureHandler);
                }
                negativeFeedBackHandler.onLoaded();
            }
        }

        @Override
        public void onRefreshed(HotHeadBeanNew hotHeadBeanNew, boolean isRefresh, boolean hasMore) {
            if (hotHeadBeanNew != null) {
                FocusData hs = hotHeadBeanNew.focusData;
                if (hs != null && "tuijian".equals(hs.hotPosition)) {
                    isRecommendTab = true;
                }
            }
            if (autoPlayController != null) {
                autoPlayController.resetPlayState();
            }
            negativeFeedBackHandler.onLoaded();
        }
    };

    /**
     * 首次布局完成时不触发排期检查
     */
    boolean firstLayout = true;

    /**
     * Used for the feedback handler's requests. On failure it shows a toast only when isLoaded()
     * is false. A successful response is ignored.
     */
    Function1<Either<? extends Failure, Response>, Unit> refreshFailureHandler = new Function1<Either<? extends Failure, Response>, Unit>() {
        @Override
        public Unit invoke(Either<? extends Failure, Response> either) {
            either.fold(
                    new Function1<Failure, Object>() {
                        @Override
                        public Object invoke(Failure failure) {
                            if (!isLoaded()) {
                                ToastUtils.showToast(getActivity(), "网络请求错误，请稍后重试", false);
                            }
                            return null;
                        }
                    },
                    new Function1<Response, Object>() {
                        @Override
                        public Object invoke(Response response) {
                            return null;
                        }
                    });
            return null;
        }
    };

      /**
       * Receives adapter events and turns them into jumps and statistics.
       */
      private ExploreHotGridAdapter.Listener gridListener = new ExploreHotGridAdapter.Listener() {
          @Override
          public void onFeedCoverClick(View parent, BaseFocusFeed tFeed) {
              // 列表封面点击
        onFeedClick((LiveFeed) tFeed, parent);
    }
          @Override
          public void onFeedItemClick(View parent, BaseFeed tFeed) {
          }
          @Override
          public void onActionIconsShow(List<ActionIcon> icons) {
    }

          @Override
          public void onActionIconClick(ActionIcon icon, int position, View actionIcon) {
              // A null icon is ignored. Otherwise the position and url are logged before the url
              // opens in an in-app H5 page.
              if (icon == null) {
                  return;
              }
              HashMap<String, String> map = new HashMap<String, String>();
              map.put("position", String.valueOf(position));
              map.put("URL", icon.url);
              EventAgentWrapper.onEvent(getContext(), "action_bar_click", map);
              JumpUtils.H5Inner.create(icon.url).start(getActivity());
          }

          @Override
          public void onBannerUrlClick(BannerInfo bannerInfo, View view) {
        // A banner without a url does nothing.
        if (bannerInfo == null || TextUtils.isEmpty(bannerInfo.url)) {
            return;
        }
        JumpUtils.H5Inner.create(bannerInfo.url)
                .start(view.getContext());
    }
          @Override
          public void onCardBannerClick(CardInfo feedCardInfo, int position) {
        // feedId stays empty when there is no card. A non-empty feedId therefore implies a
        // non-null card, so reading ad_param below cannot meet a null card. The ad click is
        // reported only when both target and ad_param are non-empty. The uid is passed only when
        // the user has a token.
        String feedId = "";
        if (feedCardInfo == null) {
            feedId = "";
        } else {
            feedId = feedCardInfo.target;
        }
        String rankName = "";
        if (category != null) {
            rankName = category.rank_name;
        }
        EventAgentWrapper.onBannerClickEvent(getActivity(), feedId, rankName,  position);

        if(!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(feedCardInfo.ad_param)) {
            AdReportManager.getInstance().reportAdClick(AdReportManager.indexBannerPosition, position, UserUtilsLite.hasToken() ? UserUtilsLite.getUid() : null, feedCardInfo.ad_param);
        }
    }

    @Override
    public void onFeedTagClick(View view, BaseFeed feed, String tagName) {

    }

    @Override
    public void onBannerShow(CardInfo currentCardInfo, int currentPositon, CardInfo lastCardInfo, int lastPosition) {
        // Only the card now showing is reported. The previous card and its position are only
        // logged.
        LivingLog.logInfo("ExploreHotFragment","**#onBannerShow**currentPosition=" + currentPositon + "," +
                "lastPosition=" + lastPosition + "," +
                "currentCardInfo=" + currentCardInfo + "," +
                "lastCardInfo=" + lastCardInfo);
        String feedId = "";
        if (currentCardInfo == null) {
            feedId = "";
        } else {
            feedId = currentCardInfo.target;
        }

        String rankName = "";
        if (category != null) {
            rankName = category.rank_name;
        }

        EventAgentWrapper.onBannerShowEvent(getActivity(), feedId, rankName, currentPositon);
    }

    @Override
    public void onNotLikeClick(View v, BaseFocusFeed feed) {
        if (gridAdapter != null) {
            // Passes the adapter position of the item that holds the clicked view to the feedback
            // handler.
            int childPosition = recyclerView.findContainingViewHolder(v)
                    .getAdapterPosition();
            negativeFeedBackHandler.onNotLike(childPosition, refreshFailureHandler);
        }
    }

    @Override
    public void onLiveFeedClick(LiveFeed feed, View parent) {
        onFeedClick(feed, parent);
    }

          public void onFeedClick(LiveFeed feed, View parent) {
        EventAgentWrapper.onEvent(getActivity(), "square_cover_click");
        // -1 means the view was not found in the list. The tab click statistic is then skipped,
        // but the feed still opens.
        int childPosition = listWrapper.getChildPosition(parent);
        if (childPosition != -1) { 
            EventAgentWrapper.onLiveTabClick(getActivity(), childPosition, category.rank_name);
        }
        openFeed(feed, parent);
    }
          private void openFeed(LiveFeed feed, View parent) {
        // The source tag is "tuijian" once a recommendation result has been seen, otherwise "hot".
        // The feed is recorded for watch events only when it is non-null.
        String from;
        if (isRecommendTab) {
            from = "tuijian";
        } else {
            from = "hot";
        }
        ActivityJumpUtils.jumpFocuse(feed, getActivity(), Events.VideoFrom.EXPLORE_HOT_TWO_COLUMN.name(), category.rank_name, category.position, from);
        if (feed != null) {
            WatchEventHelper.getInstance().recordFeed(feed);
        }
    }

    @Override
    public void onTopicClick(View v, BaseFocusFeed feed, String topic, boolean hasInput) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        // For example, topic "x" gives id "tag_x" and name "banner_tag_x". hasInput is passed for
        // both trailing flags.
        String id = "tag_" + topic;
        String name = "banner_" + id;
        ActivityJumpUtils.jumpTopicListCategoryActivity(getActivity(), topic, id, name, hasInput, hasInput);
    }

    @Override
    public void onAuthorClick(View v, BaseFocusFeed feed, AuchorBean auchor) {
        // The profile opens only when the feed has an author with a uid. Voice feeds additionally
        // log their own event.
        if (feed != null) {
            if (feed.author != null && feed.author.uid != null) {
                PersonalActivity.start(getActivity(), feed.author.uid, "", 0);
                Object object = feed.getRealFeed();
                if (object instanceof VoiceFeed) {
                    EventAgentWrapper.onEvent(getActivity(), "yuyindongtai_jingerenye");
                }
            }
        }
    }

    @Override
    public void onFeedItemLongClick(View v, BaseFeed feed) {

    }

};

    /**
     * Set by onTabSelected before the adapter exists, consumed in onViewCreated, and cleared in
     * onDestroy.
     */
    private boolean pendingReload = false;
}
