/*
 * Shows a list of feeds for one user, loaded by ReplayCollectionDataLoader through a
 * RecyclerListViewWrapper that reports load start, load failure and error-view clicks back to this
 * fragment. onViewCreated calls initViews, which builds views and helpers only when their fields
 * are null, so a recreated view reuses them. Tapping a feed opens it, and the more button opens
 * one shared popup menu with share and delete actions. Deleting an item removes it from the list,
 * posts it on the event bus and marks the collection changed, so that onDestroy can notify other
 * screens.
 */
package com.ixvavan.kuaiya.profile.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.H5Info;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.profile.adapter.ReplayCollectionAdapter;
import com.bralefen.profile.loader.ReplayCollectionDataLoader;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.download.DownloadVideoDialog;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.share.ShareToKYActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplayCollectionFragment extends BaseFragment implements RecyclerListViewWrapper.Listener,
        VideoDeletePopupMenu.DeleteVideoListener {

    /**
     * The only argument read later is the "uid" string, in onCreate; with no uid the logged-in
     * user's list is shown.
     */
    public static ReplayCollectionFragment newInstance(Bundle args) {
        ReplayCollectionFragment fragment = new ReplayCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by onItemDeleted and read once in onDestroy to decide whether to post the change event.
     */
    private boolean dataChanged = false;
    private LinearFeedListener feedListener;

    private String uid;

    private ReplayCollectionAdapter adapter;
    private View loadingView;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private RecyclerView recyclerView;
    private ReplayCollectionDataLoader dataLoader;
    private RecyclerListViewWrapper<FocusData, FocusData> listWrapper;
    private VideoAutoPlayController autoPlayController;
    private FeedMorePopupMenu morePopupMenu;

    /**
     * The isPageInvalid guard stops the visibility change when the page is no longer usable, so
     * late loader callbacks do not touch the loading view.
     */
    private void showLoading(boolean show) {
        if (isPageInvalid()) {
            return;
        }
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Every component is created only when its field is still null, and onCreateView returns the
     * same cached rootView. A second call therefore keeps the existing adapter, loader and
     * listeners and does not set up the list again.
     */
    private void initViews(View root) {
        ReplayCollectionAdapter.LinearItemDecoration linearItemDecoration;
        // Falls back to the logged-in user when no uid was passed
        String user = uid;
        if (TextUtils.isEmpty(user)) {
            user = UserUtilsLite.getUserId();
        }
        if (loadingView == null) {
            loadingView = root.findViewById(R.id.c8v);
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        if (listWrapper == null) {
            listWrapper = root.findViewById(R.id.cct);
            listWrapper.setListener(this);
            listWrapper.getContentView().setBackgroundColor(getContext().getResources().getColor(R.color.im));
            listWrapper.emptyView.setNoDataTitle(StringUtils.getString(R.string.ac4));
            listWrapper.emptyView.updateView();
        }

        if (feedListener == null) {
            // Anonymous listener that keeps its own share menu and download dialog, so both are
            // created once and reused for later clicks.
            feedListener = new LinearFeedListenerImpl("replay_collection", "replay_collection") {
                private ContentShareMenu shareMenu;
                private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {

                    @Override
                    public void onDownloadVideo() {
                        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "video_download");
                        downloadVideo();
                    }
                };

                private DownloadVideoDialog downloadDialog;

                // Does nothing until share has created shareMenu. Only a VideoFeed held by the
                // menu is downloaded, and any other feed type is ignored. The dialog is built from
                // the menu's context on the first download.
                private void downloadVideo() {
                    if (shareMenu != null) {
                        if (downloadDialog == null) {
                            downloadDialog = new DownloadVideoDialog(shareMenu.context);
                        }
                        BaseFocusFeed detailFeed = shareMenu.shareFeed;
                        if (detailFeed instanceof VideoFeed) {
                            VideoFeed videoFeed = (VideoFeed) detailFeed;
                            downloadDialog.startDownload(videoFeed);
                        }
                    }
                }

                @Override
                public void onMoreClick(final BaseFocusFeed feed, View targetView) {
                    // The popup is stored on the fragment and created once, with the fragment as
                    // its delete listener. On every click the share listener is replaced so that
                    // it captures the feed and view of the current click.
                    if (morePopupMenu == null) {
                        morePopupMenu = new FeedMorePopupMenu();
                        morePopupMenu.setDeleteVideoListener(ReplayCollectionFragment.this);
                    }
                    morePopupMenu.setShareListener(() -> share(feed, targetView));
                    boolean isselfprofile = false;
                    if (feed instanceof BaseFocusFeed) {
                        BaseFocusFeed baseFocusFeed = feed;
                        // isHis compares the feed with the logged-in user id, which lets the menu
                        // tell the user's own feeds apart from others'.
                        isselfprofile = baseFocusFeed.isHis(UserUtilsLite.getUserId());
                    }
                    morePopupMenu.setData(feed.relateid, feed, isselfprofile);
                    morePopupMenu.show(getActivity());
                }

                @Override
                public void onFeedClick(BaseFocusFeed feed, View view) {
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), view.getContext(),
                            "replay_collection", "replay_collection", -1, null);
                }

                // Returns quietly when the feed, the view, the real feed or its author is null.
                // Author details are needed for setShareInfo.
                private void share(BaseFocusFeed feed, View view) {
                    if (feed == null) {
                        return;
                    }
                    if (view == null) {
                        return;
                    }
                    BaseFocusFeed realFeed = feed.getRealFeed();
                    if (realFeed == null || realFeed.author == null) {
                        return;
                    }
                    // Web dynamic feeds do not use the share menu. Instead they open
                    // ShareToKYActivity with the relate id and, when h5Info exists, its image as
                    // the picture.
                    if (realFeed instanceof WebDynamicFeed) {
                        ShareHJBean bean = new ShareHJBean();
                        H5Info h5Info = ((WebDynamicFeed) realFeed).h5Info;
                        if (h5Info != null)
                            bean.picPath = h5Info.image;
                        bean.relateId = realFeed.relateid;

                        ShareToKYActivity.start(view.getContext(), bean);
                        return;
                    }
                    if (shareMenu == null) {
                        // Built on the first share with the clicked view's context. The source is
                        // shareSource when it is non-empty and pageSource otherwise, and this
                        // source stays fixed for later shares.
                        shareMenu = new ContentShareMenu(view.getContext(), TextUtils.isEmpty(shareSource) ? pageSource : shareSource);
                    }
                    shareMenu.setShareInfo(realFeed.type, realFeed, realFeed.author.getUid(),
                            realFeed.author.getVerifiedName(), realFeed.author, feed.isForwardMultiImage());
                    // A share click is only recorded when a shareSource is set.
                    if (!TextUtils.isEmpty(shareSource)) {
                        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), shareSource);
                    }
                    shareMenu.setDownloadVideoListener(downloadListener);
                    shareMenu.show();
                }
            };
        }

        if (dataLoader == null) {
            dataLoader = new ReplayCollectionDataLoader(user);
        }

        if (adapter == null) {
            adapter = new ReplayCollectionAdapter(listWrapper, getActivity(), "replay_collection");
            adapter.setFeedListener(feedListener);
            linearItemDecoration = adapter.new LinearItemDecoration();
            // Wires the layout manager, adapter, loader and item decoration into the wrapper,
            // which then drives loading. recyclerView is only available after this call.
            listWrapper.setup(
                    layoutManager,
                    adapter,
                    dataLoader,
                    linearItemDecoration);
            recyclerView = listWrapper.getRecyclerView();
            autoPlayController = new VideoAutoPlayController();
            // The auto-play controller follows scroll events to decide which video plays.
            recyclerView.addOnScrollListener(autoPlayController);
            final LinearFeedStateManager stateManager = new LinearFeedStateManager();
            adapter.setStateManager(stateManager);
            // A recycled holder is passed to both the auto-play controller and the feed state
            // manager, so neither keeps state for a row that is being reused.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    autoPlayController.onViewRecycled(holder);
                    stateManager.onViewRecycled(holder);
                }
            });
            // Only the top padding changes, to 1dp, and the other three sides keep their current
            // values.
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    DisplayUtils.dpToPx(1.0f),
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
        }

    }

    @Override
    public void onLoadFailed(int errno, String errmsg) {
        showLoading(false);
        // For errno 1099 with a non-empty message, the loader's own message is shown. Every other
        // failure, including 1099 without a message, shows the generic string resource.
        if (errno == 1099 && !TextUtils.isEmpty(errmsg)) {
            ToastUtils.showToast(getActivity(), errmsg);
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.c85);
        }
    }

    @Override
    public void onLoadStarted() {
        showLoading(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getArguments();
        if (extras != null) {
            uid = extras.getString("uid");
        }

        // Checking first avoids registering the same subscriber twice, which the event bus would
        // reject.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so that recreating the view returns the same tree, matching
        // the null checks in initViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.r8, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tell other screens that the collection changed
        if (dataChanged) {
            // Posted only when at least one item was deleted while this fragment was alive.
            EventBusManager.getInstance().getEventBus().post(new UserBean(47));
        }
        // Unregistering in onDestroy matches the register call in onCreate, so the fragment stays
        // subscribed while its view is destroyed and recreated.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public void onEmptyViewJumpClick(View view) {

    }

    @Override
    public void onErrorViewRefreshClick(View view) {
        if (listWrapper != null) {
            listWrapper.refresh();
        }

    }

    /**
     * Removes a feed that was deleted anywhere in the app and delivered on the main thread. Events
     * without a feed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo info) {
        if (info == null || info.getFeed() == null) {
            return;
        }
        BaseFocusFeed feed = info.getFeed();
        if (listWrapper != null)
            listWrapper.removeItem(feed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is not null here because onViewCreated runs before onResume. The list is
        // reloaded only while it holds no items, for example on the first show or after everything
        // was deleted.
        if (adapter.getDataCount() == 0) {
            listWrapper.refresh();
        }
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        initViews(root);
    }

    @Override
    public void onItemDeleted(Object obj) {
        showLoading(false);
        if (listWrapper != null)
            listWrapper.removeItem(obj);
        if (obj instanceof BaseFocusFeed) {
            EventBusManager.getInstance().getEventBus().post(new DeleteFocusInfo((BaseFocusFeed) obj));
        }
        dataChanged = true;
    }
}
