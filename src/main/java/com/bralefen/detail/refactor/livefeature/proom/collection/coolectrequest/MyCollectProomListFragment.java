/*
 * Fragment that shows collected rooms in a two-column grid and routes item actions, refreshes and
 * bus events to a MyCollectProomListWrapper and its adapter. onViewCreated builds everything once:
 * grid manager, adapter, data loader, decoration and recycler listeners, then hands them to the
 * wrapper's setup. The wrapper calls back through the Listener methods, the adapter calls back
 * through ListenerImpl, and EventBus delivers deletes, votes and user events on the main thread.
 * dataChanged and firstLoad are shared with MyCollectProomGridManager, which clears them after
 * layout. Methods that dereference adapter or listWrapper, such as onResume, need onViewCreated to
 * have run first.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.H5Info;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.childmode.ChildModePageView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.feed.FeedFragment;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.RecyclerFeedAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.focus.ExploreFocusItemDecoration;
import com.bralefen.main.home.bean.TabEvent;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.download.DownloadVideoDialog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentHelper;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.MainActivity;
import com.bralefen.share.ShareToHJActivity;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyCollectProomListFragment extends BaseExploreFragment implements
		VideoDeletePopupMenu.DeleteVideoListener,
		RecyclerFeedAdapter.PublishListener,
		RecyclerListViewWrapper.Listener {
	/**
	 * Package-visible so MyCollectProomGridManager can call notifyLayoutCompleted; null until
	 * onViewCreated runs.
	 */
	MyCollectProomAdpter adapter;
	private GridLayoutManager layoutManager;
	private MyCollectProomListWrapper listWrapper;
	private View rootView;
	private View loadingView;
	private ChildModePageView childModePageView;
	/**
	 * Set by the adapter observer on a full onChanged and reset by the grid manager after the next
	 * completed layout.
	 */
	boolean dataChanged = false;
	/**
	 * Stays true until the first layout after a data change; that layout only clears this flag and
	 * skips notifyLayoutCompleted.
	 */
	boolean firstLoad = true;
	private RecyclerView recyclerView;
	private MyCollectProomDataLoader dataLoader;
	/**
	 * Read from the "focus_filter_value_key" preference, default 0, and passed to the wrapper
	 * before setup.
	 */
	private int focusFilterValue = 0;// 关注过滤值，默认0
	/**
	 * Reacts only when scrolling settles to SCROLL_STATE_IDLE, forwarding to onScrollIdle.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				onScrollIdle();
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};
	/**
	 * Used as the adapter tag, the ListenerImpl tag, the comment helper tag and the source passed
	 * to jumpFocuse on item clicks.
	 */
	public static String followTag = "follow_proom";

	public MyCollectProomListFragment() {
		UserUtilsLite.getUserId();
	}

	public static MyCollectProomListFragment newInstance() {
		// An empty Bundle is attached so getArguments returns a non-null value.
		Bundle args = new Bundle();
		MyCollectProomListFragment fragment = new MyCollectProomListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Returns 0 before onViewCreated creates the adapter, otherwise the adapter's data count.
		if (this.adapter != null) {
			return this.adapter.getDataCount();
		}
		return 0;
	}

	@Override
	public void showLoadingView() {
		setLoadingVisible(true);
	}

	private FeedCommentHelper commentHelper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity act = getActivity();
		// commentHelper stays null unless the host activity implements FeedCommentHelper, in which
		// case onCommentClick does nothing.
		if (act instanceof FeedCommentHelper)
			commentHelper = (FeedCommentHelper) act;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard keeps the fragment from registering twice, which EventBus rejects with an
		// exception.
		if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated root is cached and returned on later calls, so the setup in onViewCreated,
		// guarded by listWrapper == null, runs once per fragment instance.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.hv, null);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The adapter is released with the current page state before super.onDestroy; the bus
		// registration is removed afterwards.
		if (adapter != null)
			adapter.release(getPageState());
		super.onDestroy();
		if (EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().unregister(this);
		}
	}

	@Override
	public void onEmptyViewJumpClick(View v) {
		TabEvent event = new TabEvent(0);
		EventBusManager.getInstance().getBus().post(event);
	}

	@Override
	public void onErrorViewRefreshClick(View v) {
		if (listWrapper != null) {
			listWrapper.reload();
		}
	}

	private FeedEmptyView.Listener onCallbackListener = new FeedEmptyView.Listener() {
		@Override
		public void o0o(View view, int jumpSrc) {
			// jumpSrc 1 switches to the "live" tab when the activity implements JumpTab; jumpSrc 0
			// switches MainActivity to tab 1; any other value does nothing.
			if (jumpSrc == 1) {
				FragmentActivity activity = getActivity();
				if (activity instanceof FeedFragment.JumpTab) {
					((FeedFragment.JumpTab) activity).jumpToTab("live");
				}
			} else if (jumpSrc == 0) {
				FragmentActivity activity = getActivity();
				if (activity != null && activity instanceof MainActivity) {
					((MainActivity) activity).switchTab(1);
				}
			}
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeleteFocusInfo info) {
		// Events without a feed are ignored; removal goes through the wrapper so list and adapter
		// stay in step.
		if (info == null || info.getFeed() == null) {
			return;
		}
		BaseFocusFeed feed = info.getFeed();
		if (listWrapper != null) {
			listWrapper.removeFeed(feed);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the list is empty, so returning to a filled list keeps its content and
		// scroll position.
		if (adapter.getDataCount() == 0) {
			listWrapper.refresh(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onLoadStateChanged(boolean isLoading) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (listWrapper == null) {
			// The wrapper comes from the cached rootView, so this branch runs only on the first
			// onViewCreated.
			listWrapper = (MyCollectProomListWrapper) rootView.findViewById(R.id.cct);
			listWrapper.getContainerView().setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.color_gray_F6F8F9));
			listWrapper.setListener((RecyclerListViewWrapper.Listener) this);
			int spaceV = getResources().getDimensionPixelOffset(R.dimen.a3h);
			recyclerView = listWrapper.getRecyclerView();
			recyclerView.setPadding(0, DisplayUtils.dip2px(10F), 0, 0);
			recyclerView.addOnScrollListener(scrollListener);
			// Two spans per row; the wrapper becomes the enclosing instance of the inner grid
			// manager class.
			layoutManager = new MyCollectProomGridManager(this, Objects.requireNonNull(listWrapper), getActivity(),
					2, recyclerView);
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// viewType 0 takes one span, so two such items share a row; any other type
					// takes both spans and fills the row alone.
					int viewType = adapter.getItemViewType(position);
					if (viewType == 0)
						return 1;
					return 2;
				}
			});
			// Built before the adapter because the adapter constructor takes it.
			adapterListener = new ListenerImpl(followTag, Events.VideoFrom.FOCUSES.name(), "attention_page");
			VideoAutoPlayController autoPlayController = new VideoAutoPlayController();
			autoPlayController.setListener(new VideoAutoPlayController.Listener() {
				@Override
				public void onAutoPlaySuccess() {
					EventAgentWrapper.onEvent(getActivity(), "video_auto_play_success", "from", "focus");
				}
			});
			recyclerView.addOnScrollListener(autoPlayController);
			LinearFeedStateManager feedStateManager = new LinearFeedStateManager();
			recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
				@Override
				public void onViewRecycled(RecyclerView.ViewHolder holder) {
					// Recycled holders go to both the autoplay controller and the feed state
					// manager so each can drop its per-holder state.
					autoPlayController.onViewRecycled(holder);
					feedStateManager.onViewRecycled(holder);
				}
			});
			adapter = new MyCollectProomAdpter(getActivity(), followTag, adapterListener, listWrapper, feedStateManager);
			adapter.setHasStableIds(false);
			adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					super.onItemRangeInserted(positionStart, itemCount);
				}

				@Override
				public void onChanged() {
					super.onChanged();
					// Only a full onChanged marks the data as changed; range inserts, removals and
					// moves leave dataChanged untouched, so the grid manager's post-layout work
					// runs only after whole-list changes.
					dataChanged = true;
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					super.onItemRangeRemoved(positionStart, itemCount);
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					super.onItemRangeChanged(positionStart, itemCount);
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
					super.onItemRangeChanged(positionStart, itemCount, payload);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					super.onItemRangeMoved(fromPosition, toPosition, itemCount);
				}
			});
			dataLoader = new MyCollectProomDataLoader();
			focusFilterValue = PreferenceManagerLite.getInt("focus_filter_value_key", 0);
			listWrapper.setFocusFilter(focusFilterValue);
			ExploreFocusItemDecoration decoration = new ExploreFocusItemDecoration(getContext());
			listWrapper.setup(layoutManager, adapter, dataLoader, decoration);
			listWrapper.stateView.initView();
			// The state view is initialised after setup, then given the empty-list text.
			listWrapper.stateView.setEmptyText(StringUtils.getString(R.string.a9e));
			loadingView = rootView.findViewById(R.id.c8v);

		}
		// The child-mode overlay is added at most once per fragment, as the last child of rootView
		// so it covers the list.
		if (PreferenceManagerLite.isChildMode() && rootView != null && childModePageView == null) {
			childModePageView = new ChildModePageView(getContext());
			childModePageView.setTip(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.childmode_unsupport_tip, getString(R.string.a5t)));
			((ViewGroup)rootView).addView(childModePageView);
		}
	}

	private MyCollectProomAdpter.Listener adapterListener;

	private FeedMorePopupMenu morePopupMenu;

	private void onScrollIdle() {

	}

	@Override
	public void onDeleteFailed(int errno, String errmsg) {
		setLoadingVisible(false);
		// Error 1099 with a non-empty message shows that message; every other case shows the
		// generic delete-failure toast.
		if (errno == 1099 && !TextUtils.isEmpty(errmsg)) {
			ToastUtils.showToast(getActivity(), errmsg);
		} else {// 删除失败
			ToastUtils.showToastRes(getActivity(), com.qihoo.qchatkit.R.string.toast_delete_failure);
		}
	}

	public void scrollToTop() {
		// Scrolls to position 0 with zero offset, then refreshes with true; onRefreshRequested
		// does the same but passes its own flag.
		if (layoutManager != null) {
			layoutManager.scrollToPositionWithOffset(0, 0);
		}
		if (listWrapper != null) {
			listWrapper.refresh(true);
		}
	}

	@Override
	public void onRefreshRequested(boolean determinedRefresh) {
		if (layoutManager != null) {
			layoutManager.scrollToPositionWithOffset(0, 0);
		}
		if (listWrapper != null) {
			listWrapper.refresh(determinedRefresh);
		}
	}

	@Override
	public void onPublished(Object obj) {
		setLoadingVisible(false);
		listWrapper.addPublishedItem(obj);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		// Only type 15 scrolls to top and refreshes; all other types are ignored.
		switch (bean.type) {
			case 15:
				scrollToTop();
				break;
			default:
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VoteResult voteResult) {
		adapter.updateVote(voteResult);
	}

	@Override
	public void onPageChanged() {
		super.onPageChanged();
		if (adapter != null) {
			adapter.onPageChanged();
		}
	}

	private void setLoadingVisible(boolean isShow) {
		// Returns early when the page is invalid; otherwise it uses loadingView, which is assigned
		// in onViewCreated.
		if (isPageInvalid()) {
			return;
		}
		if (isShow) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles clicks from adapter items. The share menu and download dialog are created on first
	 * use and then reused for every later share or download.
	 */
	public class ListenerImpl extends LinearFeedListenerImpl implements MyCollectProomAdpter.Listener {
		public ListenerImpl(String tag, String fromType, String pageName) {
			super(tag, fromType, pageName);
		}

		@Override
		public void onVideoPlay(BaseFocusFeed feed, View view, int position) {
			// The whole feed list and the tapped position are passed so playback starts at that
			// item.
			VideoUtil.playVideo(MyCollectProomListFragment.this.getActivity(), feed, adapter.getFeeds(), position);
		}

		@Override
		public void onFeedClick(BaseFocusFeed feed, View view) {
			ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), view.getContext(), Events.VideoFrom.FOCUSES_PROOM.name(), followTag, -1, "follow");
		}

		@Override
		public void onCommentClick(BaseFocusFeed feed, View view, int from) {
			if (commentHelper != null)
				commentHelper.showFeedComment(feed, from, recyclerView, layoutManager, followTag);
		}

		@Override
		public void onFollowClick(@NotNull RecommendUser liveUser, @NotNull View v) {
			// Without a network connection it shows a toast and sends no request.
			if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
				ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.cfm);
				return;
			}
			if (liveUser != null) {
				ModelRequestListener<BaseFocusFeed> listener = new ModelRequestListener<BaseFocusFeed>() {
					@Override
					public void onAsyncResponse(BaseFocusFeed response) {
					}

					@Override
					public void onFailure(HttpError error, int errorCode, final String msg, BaseFocusFeed response) {
						// Errors 1506 and 1802 always show the generic string; other failures show
						// the server message, or the generic string when it is empty.
						if (errorCode == 1506 || errorCode == 1802) {
							ToastUtils.showToast(MyCollectProomListFragment.this.activity, StringUtils.getString(R.string.dh));
							return;
						}
						ToastUtils.showToast(MyCollectProomListFragment.this.activity, TextUtils.isEmpty(msg) ? StringUtils.getString(R.string.dh) : msg);
					}

					@Override
					public void onResponse(BaseFocusFeed response) {
						// Late responses are dropped once the page is invalid.
						if (MyCollectProomListFragment.this.isPageInvalid()) {
							return;
						}
						if (response == null) {
							ToastUtils.showToast(MyCollectProomListFragment.this.activity, StringUtils.getString(R.string.dh));
						} else {
							HashMap<String, String> map = new HashMap<>();
							// prid is added only when the response is a LiveFeed; the other keys
							// are always set.
							map.put("tag", "follow_room");
							map.put("userid", UserUtilsLite.getUserId());
							if (response instanceof LiveFeed)
								map.put("prid", ((LiveFeed) response).publicroom);
							map.put("liveid", response.relateid);
							EventAgentWrapper.onEvent(AppEnvLite.getContext(), "living_watch_time_event", map);
							ActivityJumpUtils.jumpFocuse(response.getRealFeed(), MyCollectProomListFragment.this.activity, Events.VideoFrom.FOCUSES_PROOM.name(), "focus_recommend_proom", -1, "proom");
						}
					}
				};
				// Fetches the feed for the recommended user's live id with privacy "Y", parsed by
				// FocusFeedParser; onResponse logs the event and opens the room.
				ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.GET_FEED_INFO, listener);
				request.setParser(new BaseFocusFeed.FocusFeedParser());
				request.addGetParameter("relateid", liveUser.getLiveid());
				request.addGetParameter("privacy", "Y");
				HttpClient.addRequest(request);
			}
		}

		@Override
		public void onTagClick(@Nullable final String tag, @NotNull View v) {
		}

		@Override
		public void onMoreClick(BaseFocusFeed feed, View view) {
			// The popup is built once, but the share listener is replaced on every click so it
			// captures the current feed and view.
			if (morePopupMenu == null) {
				morePopupMenu = new FeedMorePopupMenu();
				morePopupMenu.setDeleteVideoListener(MyCollectProomListFragment.this);
			}
			morePopupMenu.setShareListener(() -> shareFeed(feed, view));
			// mine is true when the feed belongs to the current user.
			boolean mine = feed.isHis(UserUtilsLite.getUserId());
			morePopupMenu.setData(feed.relateid, feed, mine);
			morePopupMenu.show(MyCollectProomListFragment.this.getActivity());
		}

		private ContentShareMenu shareMenu;

		private void shareFeed(BaseFocusFeed feed, View v) {
			// A missing feed, view, real feed or author ends the share without any UI.
			if (feed == null || v == null) {
				return;
			}
			BaseFocusFeed shareFeed = feed.getRealFeed();
			if (shareFeed == null || shareFeed.author == null) {
				return;
			}
			// Web dynamic feeds skip the share menu and pass only the image and relate id to
			// ShareToHJActivity.
			if (shareFeed instanceof WebDynamicFeed) {
				ShareHJBean shareHJBean = new ShareHJBean();
				H5Info h5Info = ((WebDynamicFeed) shareFeed).h5Info;
				if (h5Info != null) {
					shareHJBean.picPath = h5Info.image;
				}
				shareHJBean.relateId = shareFeed.relateid;
				ShareToHJActivity.startFromContext(v.getContext(), shareHJBean);
				return;
			}
			if (shareMenu == null) {
				// The tag is fixed when the menu is first created, using sourceTag or
				// defaultSourceTag when sourceTag is empty; later shares reuse it.
				shareMenu = new ContentShareMenu(v.getContext(), TextUtils.isEmpty(sourceTag) ? defaultSourceTag : sourceTag);
			}
			shareMenu.setShareData(shareFeed.type, shareFeed, shareFeed.author.getUid(), shareFeed.author.getVerifiedName(), shareFeed.author, feed.isForwardMultiImage());
			// The share-button event is logged only when sourceTag is non-empty.
			if (!TextUtils.isEmpty(sourceTag)) {
				EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), sourceTag);
			}
			// The download listener is reattached before each show so the video download entry
			// stays wired to downloadVideo.
			shareMenu.setDownloadVideoListener(downloadListener);
			shareMenu.show();
		}

		private DownloadVideoDialog downloadDialog;

		private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {
			@Override
			public void onDownloadClick() {
				EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "video_download");
				downloadVideo();
			}
		};

		private void downloadVideo() {
			if (shareMenu != null) {
				// The dialog is built once from the share menu's context; only a VideoFeed starts
				// a download, and other feed types are ignored.
				if (downloadDialog == null) {
					downloadDialog = new DownloadVideoDialog(shareMenu.context);
				}
				BaseFocusFeed feed = shareMenu.currentFeed;
				if (feed instanceof VideoFeed) {
					VideoFeed videoFeed = (VideoFeed) feed;
					downloadDialog.startDownload(videoFeed);
				}

			}
		}
	}
}
