/*
 * Shows a refreshable list of a user's replay feeds, loaded by ReplayCollectionDataLoader into
 * ReplayCollectionAdapter through a RecyclerListViewWrapper. onCreate reads the optional "uid"
 * argument and registers on the event bus, and onViewCreated builds the list once, with
 * null-guarded fields so a second view creation reuses what exists. Item taps open the feed, and
 * the more menu offers share and delete, with delete results coming back through onDeleteSuccess
 * and onDeleteFailed. A successful delete updates the list, broadcasts a DeleteFocusInfo and sets
 * needRefreshOnExit, so onDestroy posts a UserBean event before unregistering.
 */
package com.bralefen.profile.me;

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
import com.bralefen.share.ShareToHJActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplayCollectionFragment extends BaseFragment implements RecyclerListViewWrapper.Listener, VideoDeletePopupMenu.DeleteVideoListener {
    private String uid;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerListViewWrapper<FocusData, FocusData> recyclerWrapper;
    private ReplayCollectionDataLoader dataLoader;
    private ReplayCollectionAdapter adapter;
    private VideoAutoPlayController videoAutoPlayController;
    private LinearFeedListener feedListener;
    private FeedMorePopupMenu feedMorePopupMenu;
    private View loadingView;
    private boolean needRefreshOnExit = false;//退出后需要刷新其他信息

    private void initViews(View view) {
        // The local copy shadows the field and falls back to the logged-in user's uid when no
        // argument was given; the field itself stays empty, and this value is used only to build
        // the loader.
        String uid = this.uid;
        if (TextUtils.isEmpty(uid)) uid = UserUtilsLite.getUid();
        // Each step is null-guarded because onCreateView returns the cached rootView, so
        // onViewCreated and this method can run again on views and objects that already exist.
        if (loadingView == null) loadingView = view.findViewById(R.id.cw0);
        if (layoutManager == null) layoutManager = new LinearLayoutManager(getActivity());
        if (recyclerWrapper == null) {
            recyclerWrapper = (RecyclerListViewWrapper<FocusData, FocusData>) view.findViewById(R.id.d1h);
            // The fragment receives the wrapper's Listener callbacks, such as onLoadStart and
            // onErrorViewRefreshClick.
            recyclerWrapper.setListener(this);
            recyclerWrapper.getSwipeLayout().setBackgroundColor(getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_F6F8F9));
            recyclerWrapper.emptyView.setEmptyText(StringUtils.getString(R.string.ai0));
            recyclerWrapper.emptyView.updateViews();
        }

        if (feedListener == null)
            feedListener = new LinearFeedListenerImpl("replay_collection", "replay_collection") {

                private ContentShareMenu shareMenu;
                private DownloadVideoDialog downloadDialog;
                // A download tap in the share menu records a "video_download" share click and then
                // downloads the feed the menu was last prepared with.
                private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {
                    @Override
                    public void onDownloadClick() {
                        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "video_download");
                        downloadVideo();
                    }
                };

                // Works on getRealFeed() and returns quietly when the feed, the view, the real
                // feed or its author is null. A WebDynamicFeed goes to ShareToHJActivity with its
                // h5 image and relate id; any other feed is shown in the reused ContentShareMenu.
                private void shareFeed(BaseFocusFeed feed, View v) {
                    if (feed == null || v == null) {
                        return;
                    }
                    BaseFocusFeed savePhotoFeed = feed.getRealFeed();
                    if (savePhotoFeed == null || savePhotoFeed.author == null) {
                        return;
                    }
                    if (savePhotoFeed instanceof WebDynamicFeed) {
                        ShareHJBean hjBean = new ShareHJBean();
                        WebDynamicFeed webDynamicFeed = (WebDynamicFeed) savePhotoFeed;
                        H5Info h5Info = webDynamicFeed.h5Info;
                        if (h5Info != null) {
                            hjBean.picPath = h5Info.image;
                        }
                        hjBean.relateId = webDynamicFeed.relateid;
                        ShareToHJActivity.startFromContext(v.getContext(), hjBean);
                        return;
                    } else {
                        if (shareMenu == null) {
                            // Built once with the context of the first clicked view and tagged
                            // with tag, or with fromType when tag is empty; later shares reuse
                            // this menu and context.
                            shareMenu = new ContentShareMenu(v.getContext(), TextUtils.isEmpty(tag) ? fromType : tag);
                        }
                        shareMenu.prepareShareWithFlag(savePhotoFeed.type, savePhotoFeed, savePhotoFeed.author.getUid(), savePhotoFeed.author.getVerifiedName(), savePhotoFeed.author, feed.isForwardMultiImage());
                        if (!TextUtils.isEmpty(tag)) {
                            EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), tag);
                        }
                        // Set again on each share so the menu's download button calls back into
                        // downloadVideo.
                        shareMenu.setDownloadListener(downloadListener);
                        shareMenu.show2();
                    }
                }

                // Downloads the feed last loaded into shareMenu, and only when it is a VideoFeed;
                // with no menu yet, or a non-video feed, nothing happens. The dialog is created
                // once, using the share menu's context.
                private void downloadVideo() {
                    if (shareMenu != null) {
                        if (downloadDialog == null) {
                            downloadDialog = new DownloadVideoDialog(shareMenu.context);
                        }
                        BaseFocusFeed feed = shareMenu.feed;
                        if (feed instanceof VideoFeed) {
                            VideoFeed videoFeed = (VideoFeed) feed;
                            downloadDialog.startDownload(videoFeed);
                        }
                    }
                }

                private void shareFeedAction(BaseFocusFeed feed, View v) {
                    shareFeed(feed, v);
                }


                @Override
                public void onItemClick(final BaseFocusFeed feed, View v) {
                    // Opens the underlying real feed rather than the wrapper item, tagging the
                    // jump with the "replay_collection" source.
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), "replay_collection", "replay_collection", -1, null);
                }

                @Override
                public void onMoreClick(final BaseFocusFeed feed, View v) {
                    // The popup is created once, and its delete listener is this fragment, so
                    // delete results arrive in onDeleteSuccess and onDeleteFailed.
                    if (feedMorePopupMenu == null) {
                        feedMorePopupMenu = new FeedMorePopupMenu();
                        feedMorePopupMenu.setDeleteVideoListener(ReplayCollectionFragment.this);
                    }
                    // Replaced on every open so the share action captures the feed and view of the
                    // item just tapped.
                    feedMorePopupMenu.setShareListener(() -> shareFeedAction(feed, v));

                    boolean isMyFeed = false;
                    if (feed instanceof BaseFocusFeed) {
                        // isMyFeed becomes true when the feed belongs to the logged-in user, and
                        // is passed to setData together with the real feed's type.
                        isMyFeed = feed.isHis(UserUtilsLite.getUid());
                    }

                    feedMorePopupMenu.setData(feed.relateid, feed, isMyFeed, 0, feed.getRealFeed().type);
                    feedMorePopupMenu.show(ReplayCollectionFragment.this.getActivity());
                }
            };
        // Keyed by the uid resolved above; because it is created only once, a later uid change
        // does not reach the loader.
        if (dataLoader == null) dataLoader = new ReplayCollectionDataLoader(uid);
        if (adapter == null) {
            adapter = new ReplayCollectionAdapter(recyclerWrapper, getActivity(), "replay_collection");
            adapter.setFeedListener(feedListener);
            // LinearItemDecoration is an inner class, so it needs an adapter instance to be
            // created.
            ReplayCollectionAdapter.LinearItemDecoration linearItemDecoration = adapter.new LinearItemDecoration();

            // setupList must run before getRecyclerView is used below, since it wires the layout
            // manager, adapter, loader and decoration into the wrapper's list.
            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, linearItemDecoration);
            recyclerView = recyclerWrapper.getRecyclerView();
            videoAutoPlayController = new VideoAutoPlayController();
            recyclerView.addOnScrollListener(videoAutoPlayController);
            LinearFeedStateManager feedStateManager = new LinearFeedStateManager();
            adapter.setFeedStateManager(feedStateManager);
            // Each recycled holder is passed to both the autoplay controller and the feed state
            // manager, so both can release what they hold for that row.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    videoAutoPlayController.onViewRecycled(holder);
                    feedStateManager.onViewRecycled(holder);
                }
            });
            // Replaces only the top padding with 1dp converted to pixels, keeping the other three
            // sides.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), DisplayUtils.dip2px(1.0f), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    /**
     * The bundle may carry a "uid" string, which onCreate reads; without it the list shows the
     * logged-in user's replays.
     */
    public static ReplayCollectionFragment newInstance(Bundle bundle) {
        ReplayCollectionFragment fragment = new ReplayCollectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns early when isInvalid() is true, and otherwise switches the loading view between
     * VISIBLE and GONE.
     */
    private void setLoadingVisible(final boolean visible) {
        if (isInvalid()) return;
        if (visible) loadingView.setVisibility(View.VISIBLE);
        else loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onEmptyViewJumpClick(View v) {
    }

    @Override
    public void onErrorViewRefreshClick(View v) {
        // Null-checked because the callback can arrive before initViews has created the wrapper.
        if (recyclerWrapper != null)
            recyclerWrapper.refresh();
    }

    @Override
    public void onLoadStart() {
        setLoadingVisible(true);
    }

    @Override
    public void onDeleteSuccess(Object obj) {
        setLoadingVisible(false);
        // onDataChanged is given the deleted object so the wrapper can update the list for it.
        if (recyclerWrapper != null) recyclerWrapper.onDataChanged(obj);
        if (obj instanceof BaseFocusFeed) {
            // Only BaseFocusFeed objects are broadcast; any other deleted object just updates the
            // list and sets the flag.
            EventBusManager.getInstance().getBus().post(new DeleteFocusInfo((BaseFocusFeed) obj));
        }
        needRefreshOnExit = true;
    }

    @Override
    public void onDeleteFailed(int errno, String error) {
        setLoadingVisible(false);
        // A 1099 error that comes with a message shows that message; any other code, or a 1099
        // with an empty message, shows the generic delete-failure toast.
        if (errno == 1099 && !TextUtils.isEmpty(error)) {
            ToastUtils.showToast(getActivity(), error);
        } else {
            ToastUtils.showToastById(getActivity(), com.qihoo.qchatkit.R.string.toast_delete_failure);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) uid = args.getString("uid");
        // Guarded because greenrobot EventBus throws if the same subscriber registers twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, which is what the null
        // guards in initViews depend on.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.uu, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (needRefreshOnExit) {
            //删除了回放 发送通知刷新用户统计
            UserBean mUserBean = new UserBean(47);
            EventBusManager.getInstance().getBus().post(mUserBean);
        }

        // Unregistering happens after the UserBean post, and the check keeps it from failing when
        // the fragment was never registered.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }


    /**
     * Delivered on the main thread. Because this fragment stays registered, it also receives the
     * DeleteFocusInfo posted in its own onDeleteSuccess, as well as deletes made on other screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DeleteFocusInfo info) {
        if (info == null || info.getFeed() == null) {
            return;
        }
        final BaseFocusFeed feed = info.getFeed();
        if (recyclerWrapper != null) {
            recyclerWrapper.onDataChanged(feed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on onViewCreated having already built the adapter and wrapper. The list reloads
        // only when it holds no items, so coming back to a filled list keeps its contents and
        // scroll position.
        if (adapter.getDataCount() == 0) {
            recyclerWrapper.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onResume, which uses adapter and recyclerWrapper without null checks.
        initViews(view);
    }
}
