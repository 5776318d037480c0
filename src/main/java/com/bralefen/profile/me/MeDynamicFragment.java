/*
 * Shows a profile's list of feeds (dynamics) in a pull-to-refresh RecyclerView and handles the
 * actions taken on those feeds. onCreate reads the profile's arguments and registers a local
 * broadcast receiver and an EventBus subscriber. onViewCreated calls initViews, which builds the
 * wrapper, layout manager, feed listener, loader and adapter once and re-attaches the refresh
 * callback each time. Clicks on feeds go through one listener to the menus, comment, share,
 * download and video screens. Publish broadcasts, events, deletes and a resume with an empty list
 * trigger reloads; on the user's own page a tip can be pinned over a list item. onDestroy
 * unregisters everything and posts a type-47 UserBean if the feeds changed, which other
 * subscribers of that event turn into a reload.
 */
package com.bralefen.profile.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.H5Info;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.main.feed.FeedPublishDialog;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.main.feed.linear.component.VideoAutoPlayController;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.picturecreate.PictureCreateManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.profile.ViewPagerViewCatch;
import com.bralefen.profile.adapter.MeDynamicAdapter;
import com.bralefen.profile.loader.MeDynamicDataLoader;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.download.DownloadVideoDialog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedActivityListener;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.bralefen.views.recyclerview.LinearDividerDecoration;
import com.bralefen.voice.VoicePlayViewCloseEvent;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * 个人中心的动态列表
 */
public class MeDynamicFragment extends BaseFragment implements RecyclerListViewWrapper.Listener, VideoDeletePopupMenu.DeleteVideoListener, FeedPublishDialog.FeedPublishDialogListener,
        MeFragmentListener, FeedMorePopupMenu.OnStickyListener{
    /**
     * Profile owner's id from the "uid" argument; when empty, initViews and isSelf treat the page
     * as the signed-in user's own.
     */
    private String uid;

    /**
     * Picks how refreshFeeds reloads: reloadSilently when true (the default), a full doRefresh
     * otherwise.
     */
    private boolean refreshSilent = true;

    /**
     * Bottom margin set on the wrapper's RelativeLayout params, once, when the adapter is first
     * built.
     */
    private int marginBottom = 0;

    /**
     * Replaces only the list's top padding; the left, right and bottom padding keep their current
     * values.
     */
    private int paddingTop = 0;

    /**
     * When true, initViews applies the 65dp loading view state and marks loadingPaddingApplied, so
     * a later setLoadingPadding(true) does nothing.
     */
    private boolean showLoading = false;

    private RecyclerListViewWrapper<FocusData, FocusData> recyclerWrapper;

    private MeDynamicAdapter adapter;

    /**
     * Built once with the uid resolved on the first initViews call; a later change to uid does not
     * reach it.
     */
    private MeDynamicDataLoader dataLoader;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Taken from the wrapper after setupList, so it is null until the first initViews; the tip,
     * auto-play and scroll code all check it first.
     */
    RecyclerView recyclerView;

    private LinearFeedListener feedListener;

    private VideoAutoPlayController videoAutoPlayController;

    /**
     * Set in onActivityCreated only when the host activity implements NoWorkPopManager; stays null
     * otherwise, and the no-work pop is then skipped.
     */
    private NoWorkPopManager noWorkPopManager;

    private FeedPublishDialog publishDialog;

    private PictureCreateManager pictureCreateManager;

    /**
     * One dialog is reused for every feed; later clicks only swap its arguments through
     * updateArguments.
     */
    private FeedCommentDialogFragment commentDialog;

    private FeedMorePopupMenu morePopupMenu;

    /**
     * Cached so that onCreateView returns the same view when the fragment's view is recreated,
     * which is why initViews guards each member with a null check.
     */
    private View rootView;

    /**
     * Set by a delete or a refresh; onDestroy reads it to decide whether to broadcast the type-47
     * UserBean.
     */
    private boolean feedsChanged = false;

    /**
     * Holds the success flag of the latest refresh result, written from onRefreshed.
     */
    private boolean refreshing;

    /**
     * True on the user's own page; it selects the auto-play report source and allows the sticky
     * tip.
     */
    private boolean isSelf = false;

    /**
     * Ensures the 3-second hide timer and StickyTipManager.disableTip run only on the first
     * placement, not on each scroll or layout that repositions the tip.
     */
    boolean tipShown = false;
    /**
     * After the tip is hidden, findTipAnchor returns null for good, so the helper no longer finds
     * an anchor.
     */
    boolean tipDismissed = false;

    RecyclerViewTipHelper tipHelper = null;
    /**
     * Adapter position of the item whose view first served as anchor; once set, lookups check only
     * that position instead of scanning the visible children.
     */
    int tipItemPosition = RecyclerView.NO_POSITION;


    /**
     * Inflates the tip into the wrapper and measures it unconstrained, so positionTip has a
     * measured size before the first layout. The helper pairs an anchor finder with a placement
     * callback and follows scrolling as a scroll listener. onLayoutCompleted and
     * onLoginStateChanged also reposition it.
     */
    private void addStickyTip() {
        if (recyclerWrapper == null || recyclerView == null || recyclerView.getContext() == null) {
            return;
        }

        Context context = recyclerView.getContext();

        View tipView = LayoutInflater.from(context).inflate(R.layout.a9f, recyclerWrapper, false);
        recyclerWrapper.addView(tipView);
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int arrowLeftOffset = context.getResources().getDimensionPixelOffset(R.dimen.i2);
        tipHelper = new RecyclerViewTipHelper(recyclerWrapper, tipView, this::findTipAnchor, (tip, anchor, anchorLocation) -> {
            if (!tipShown) {
                StickyTipManager.INSTANCE.disableTip();
                tipShown = true;
                // Hides the tip 3000 ms after its first placement, posted on the list so it runs
                // on the UI thread.
                recyclerView.postDelayed(() -> {
                    hideTip(tip);
                }, 3000L);
            }
            positionTip(tip, anchor, anchorLocation, arrowLeftOffset);
            return null;
        });

        recyclerView.addOnScrollListener(tipHelper);
    }


    /**
     * Marks the tip dismissed as well as hiding it, so findTipAnchor stops supplying anchors.
     */
    private void hideTip(View tipView) {
        tipView.setVisibility(View.GONE);

        tipDismissed = true;
    }

    // 把提示放在锚点上方，箭头对准锚点中间
    private void positionTip(View tipView, View anchor, Rect anchorLocation, int arrowLeftOffset) {
        // Puts the tip's bottom at the anchor's top and its right edge at the anchor's centre plus
        // the arrow offset. Example: tip 200x60, anchor left 300, top 500, width 40, offset 20
        // gives translationY 440 and translationX 300 - 200 + 20 + 20 = 140, so the right edge is
        // at 340.
        int width = tipView.getWidth();
        // Width and height read 0 before the tip's first layout, so the sizes from the measure
        // call in addStickyTip are used instead.
        int tipWidth = width == 0 ? tipView.getMeasuredWidth() : width;
        int height = tipView.getHeight();
        int tipHeight = height == 0 ? tipView.getMeasuredHeight() : height;
        tipView.setTranslationY(anchorLocation.top - tipHeight);
        tipView.setTranslationX(anchorLocation.left - tipWidth + arrowLeftOffset + anchor.getWidth() / 2.0F);
    }

    private View findTipAnchor(RecyclerView recyclerView) {
        if (tipDismissed) return null;

        return findTipView(recyclerView);
    }

    /**
     * With a cached position, only that holder is checked, and null comes back when it is detached
     * or its view is not fully on screen. Otherwise it walks the attached children in layout
     * order, and the first holder with a qualifying view wins.
     */
    private View findTipView(RecyclerView recyclerView) {
        if (tipItemPosition != RecyclerView.NO_POSITION) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(tipItemPosition);
            return getTipViewFromHolder(viewHolder);
        }

        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(child);
            @Nullable View viewFromHolder = getTipViewFromHolder(viewHolder);
            if (viewFromHolder != null) {
                // If the holder has a pending adapter update this stores NO_POSITION, so the next
                // lookup simply scans again.
                tipItemPosition = viewHolder.getAdapterPosition();
                return viewFromHolder;
            }
        }

        return null;
    }

    /**
     * A view qualifies only if the item layout contains it, it is shown, and it lies wholly inside
     * the content area per isViewOnScreen; a null holder yields null.
     */
    private View getTipViewFromHolder(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            @Nullable View rankIcon = holder.itemView.findViewById(R.id.ckq);
            if (rankIcon != null && rankIcon.isShown() && isViewOnScreen(rankIcon)) {
                return rankIcon;
            }
        }

        return null;
    }

    /**
     * Created lazily on onPublishImage; onActivityResult forwards results to it only after it
     * exists.
     */
    private void initPictureManager() {
        if (pictureCreateManager == null) {
            pictureCreateManager = new PictureCreateManager();
        }
    }


    private View emptyView;

    /**
     * Runs on every onViewCreated. Each component is created once, but the refresh callback is set
     * again each time, and the tip is added again whenever the conditions at the end hold. An
     * empty uid falls back to the signed-in user's id for the loader.
     */
    private void initViews(View rootView) {
        String currentUid = TextUtils.isEmpty(uid) ? UserUtilsLite.getUserId() : uid;

        if (emptyView == null) {
            emptyView = rootView.findViewById(R.id.cw0);
        }
        if (recyclerWrapper == null) {
            recyclerWrapper = rootView.findViewById(R.id.d1h);
            recyclerWrapper.setListener(this);
            recyclerWrapper.emptyView.setEmptyText(StringUtils.getString(R.string.ai0));
            recyclerWrapper.emptyView.updateViews();
            recyclerWrapper.getSwipeLayout().setBackgroundColor(getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_F6F8F9));
        }

        recyclerWrapper.setRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<FocusData, FocusData>() {
            @Override
            public void onMoreLoaded(FocusData focusData, boolean success, boolean receiveCallBack) {
            }

            @Override
            public void onRefreshed(FocusData focusData, boolean success, boolean receiveCallBack) {
                // Every refresh result, successful or not, first closes any open voice play view
                // through the event bus.
                EventBusManager.getInstance().getEventBus().post(new VoicePlayViewCloseEvent());
                refreshing = success;
                if (focusData != null && focusData.feeds != null) {
                    // While this page is current in the pager, the no-work pop is dismissed for an
                    // empty result and shown for a non-empty one.
                    if (null !=noWorkPopManager && isFeedPageShown()) {
                        if (focusData.feeds.size() == 0) {
                            noWorkPopManager.dismissNoWorkPop();
                        } else {
                            noWorkPopManager.showNoWorkPop();
                        }
                    }

                    // 按来源标记打开第一个非私密的直播
                    if (pageFlag == 1) {
                        // Type-1 feeds are cast to LiveFeed. Flag 1 opens with source PERSON, flag
                        // 2 with "video_guide", and the callback returns after the first jump.
                        // With flag 1 it returns even when no live feed matched.
                        for (BaseFeed feed : focusData.feeds) {
                            if (feed.type == 1 && !((LiveFeed) feed).isPrivacy()) {
                                ActivityJumpUtils.jumpFocuse(feed, getContext(), Events.VideoFrom.PERSON.name(), null, -1, null);
                                return;
                            }
                        }
                        return;
                    }
                    if (pageFlag == 2) {
                        for (BaseFeed feed : focusData.feeds) {
                            if (feed.type == 1 && !((LiveFeed) feed).isPrivacy()) {
                                ActivityJumpUtils.jumpFocuse(feed, getContext(), "video_guide", null,-1, null);
                                return;
                            }
                        }
                    }
                }
            }
        });

        if (linearLayoutManager == null) {
            // Repositions the tip after each completed layout, because items can move without a
            // scroll event, for example when data loads or items change.
            linearLayoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getActivity()) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);

                    if (tipHelper != null && recyclerView != null) {
                        tipHelper.updateTipPosition(recyclerView);
                    }
                }
            };
        }


        if (feedListener == null) {
            // The three labels are the source names this listener reports for clicks in this list.
            feedListener = new LinearFeedListenerImpl("me_dynamic", "home_me", "personal_home") {

                // Pinned (top) feeds are passed to the menu as code 2, all others as 1.
                private int getFeedTypeCode(BaseFocusFeed feed) {
                    if (feed.isTop()) {
                        return 2;
                    }
                    return 1;
                }

                @Override
                public void onMoreClick(BaseFocusFeed feed, View v) {
                    // Created once, with this fragment as delete and sticky listener, so
                    // onDeleteSuccess, onDeleteFailed and setFeedSticky receive the menu's
                    // results.
                    if (morePopupMenu == null) {
                        morePopupMenu = new FeedMorePopupMenu();
                        morePopupMenu.setDeleteVideoListener(MeDynamicFragment.this);
                        morePopupMenu.setOnStickyListener(MeDynamicFragment.this);
                    }

                    // Reset on every click so the share action uses the feed and view of this
                    // click, not an earlier one.
                    morePopupMenu.setShareListener(() -> onShareRequested(feed, v));

                    // Marks the feed as the user's own when isHis matches the signed-in user's id,
                    // which the menu receives along with the pin code and the real feed's type.
                    boolean myFeed = feed instanceof BaseFocusFeed && feed.isHis(UserUtilsLite.getUserId());
                    morePopupMenu.setData(feed.relateid, feed, myFeed, getFeedTypeCode(feed), feed.getRealFeed().type);
                    morePopupMenu.show(getActivity());
                }

                @Override
                public void onFeedClick(BaseFocusFeed feed, View v) {
                    ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), "home_me", "me_dynamic", -1, null);
                }

                @Override
                public void onCommentClick(BaseFocusFeed feed, View v, int index) {
                    if (commentDialog == null) {
                        commentDialog = FeedCommentDialogFragment.newInstance(feed.relateid, String.valueOf(feed.type), 0, feed.author.getUid(), "me");
                    } else {
                        commentDialog.updateArguments(feed.relateid, String.valueOf(feed.type), feed.author.getUid(), "me");
                    }
                    // Any exception from showing the dialog or scrolling is caught and discarded.
                    try {
                        // When showDialog returns true, the method returns without scrolling or
                        // setting a dismiss listener.
                        if (commentDialog.showDialog(getFragmentManager())) {
                            return;
                        }

                        // Despite its name, this holds the first visible position. An item at or
                        // above it is jumped to with scrollToPosition. One further down is
                        // smooth-scrolled by its top offset so it reaches the list's top, e.g. top
                        // 800 scrolls up 800px. The dismiss listener then scrolls back by -800.
                        int lastIndex = linearLayoutManager.findFirstVisibleItemPosition();
                        View scrollView = linearLayoutManager.findViewByPosition(index);
                        // findViewByPosition returns null for an item not laid out, and then
                        // neither scrolling nor the dismiss listener is set up.
                        if (scrollView != null) {
                            int top = scrollView.getTop();
                            if (index <= lastIndex) {
                                recyclerView.scrollToPosition(index);
                            } else {
                                recyclerView.smoothScrollBy(0, top);
                            }

                            commentDialog.setDismissListener(() -> scrollRecyclerBy(top));
                        }
                    } catch (Exception ignored) {

                    }

                }

                private void scrollRecyclerBy(int top) {
                    recyclerView.smoothScrollBy(0, -top);
                }

                @Override
                public void onVideoClick(BaseFocusFeed baseFeed, View v, int currentPos) {
                    // Hands the whole adapter feed list and the clicked position to the player, so
                    // playback can move on from that item.
                    VideoUtil.openVideo(getActivity(), uid, baseFeed, adapter.getFeeds(), currentPos, "tag_dynamic", 10, "home_me");
                }

                private void onShareRequested(BaseFocusFeed feed, View v) {
                    shareFeed(feed, v);
                }

                // Both are created lazily, once for the life of this listener; the share menu
                // keeps the context of the view that first opened it.
                private ContentShareMenu shareMenu;
                private DownloadVideoDialog downloadDialog;

                // Works on the real feed, and returns when it or its author is missing. Web
                // dynamic feeds go to ShareToHJActivity with their H5 image, if any, and relate
                // id. Every other type opens the share menu.
                private void shareFeed(BaseFocusFeed feed, View v) {
                    if (feed == null || v == null) {
                        return;
                    }

                    BaseFocusFeed realFeed = feed.getRealFeed();
                    if (realFeed == null || realFeed.author == null) {
                        return;
                    }
                    if (realFeed instanceof WebDynamicFeed) {
                        ShareHJBean shareHJBean = new ShareHJBean();
                        H5Info h5Info = ((WebDynamicFeed) realFeed).h5Info;
						if (h5Info != null) {
                            shareHJBean.picPath = h5Info.image;
                        }
                        shareHJBean.relateId = realFeed.relateid;
                        ShareToHJActivity.startFromContext(v.getContext(), shareHJBean);
                        return;
                    }
                    if (shareMenu == null) {
                        // The share source falls back to fromType when pageName is empty, and the
                        // click event is only reported when pageName is set.
                        shareMenu = new ContentShareMenu(v.getContext(), TextUtils.isEmpty(pageName) ? fromType : pageName);
                    }
                    shareMenu.prepareShareWithFlag(realFeed.type, realFeed, realFeed.author.getUid(), realFeed.author.getVerifiedName(), realFeed.author, feed.isForwardMultiImage());
                    if (!TextUtils.isEmpty(pageName)) {
                        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), pageName);
                    }
                    shareMenu.setDownloadListener(downloadListener);
                    shareMenu.show2();
                }

                // Reports the download click under "video_download", then starts the download.
                private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {
                    @Override
                    public void onDownloadClick() {
                        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "video_download");
                        downloadVideo();
                    }
                };

                // Downloads the feed the share menu was last prepared with, and only when that
                // feed is a VideoFeed; other types are ignored.
                private void downloadVideo() {
                    if (shareMenu != null) {
                        if (downloadDialog == null) {
                            downloadDialog = new DownloadVideoDialog(shareMenu.context);
                        }
                        BaseFocusFeed feedBase = shareMenu.feed;
                        if (feedBase instanceof VideoFeed) {
                            VideoFeed feed = (VideoFeed) feedBase;
                            downloadDialog.startDownload(feed);
                        }
                    }
                }

                @Override
                public boolean onPlayClick(BaseFocusFeed feed, View v) {
                    boolean result = super.onPlayClick(feed, v);

                    if (!(feed.getRealFeed() instanceof VoiceFeed)) {
                        return result;
                    }

                    if (result && null != feedActivityListener) {
                        feedActivityListener.onVoicePlay(feed);
                    }

                    return result;
                }

                @Override
                public void onFeedAction(@NotNull BaseFocusFeed feed, @Nullable View v) {
                    if (null != feedActivityListener) {
                        feedActivityListener.onFeedAction(feed, v);
                    }
                }
            };
        }

        if (dataLoader == null) {
            dataLoader = new MeDynamicDataLoader(currentUid);
        }

        if (adapter == null) {
            // Runs once. It wires the adapter, loader and divider into the wrapper, gets the
            // RecyclerView, and attaches auto-play as a scroll listener. It then shares one state
            // manager with the adapter and applies the padding and margin arguments.
            adapter = new MeDynamicAdapter(recyclerWrapper, getActivity(), "me_dynamic");
            adapter.setFeedListener(feedListener);
            LinearDividerDecoration decoration = new LinearDividerDecoration();
            recyclerWrapper.setupList(linearLayoutManager, adapter, dataLoader, decoration);
            recyclerView = recyclerWrapper.getRecyclerView();

            videoAutoPlayController = new VideoAutoPlayController();
            videoAutoPlayController.setListener(new VideoAutoPlayController.Listener() {
                @Override
                public void onAutoPlaySuccess() {
                    // The user's own page (isSelf) is reported as "home_me" and another user's
                    // as "others_personal_page".
                    String from = isSelf ? "home_me" : "others_personal_page";
                    EventAgentWrapper.onEvent(getActivity(), "video_auto_play_success", "from", from);
                }
            });
            recyclerView.addOnScrollListener(videoAutoPlayController);

            LinearFeedStateManager stateManager = new LinearFeedStateManager();
            adapter.setStateManager(stateManager);
            // Each recycled holder is passed to both the auto-play controller and the state
            // manager, so their per-holder state follows recycling.
            recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    videoAutoPlayController.onViewRecycled(holder);
                    stateManager.onViewRecycled(holder);
                }
            });

            recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerWrapper.getLayoutParams();
            if (lp != null) {
                lp.setMargins(0, 0, 0, marginBottom);
            }
        }

        if (showLoading) {
            loadingPaddingApplied = true;
            recyclerWrapper.applyViewState(DisplayUtils.dp2px(65f));
        }

        // The tip is offered only on the user's own page and only when StickyTipManager allows it.
        if (StickyTipManager.INSTANCE.shouldShowTip() && isSelf) {
            addStickyTip();
        }
    }

    /**
     * Looks for the pager owner first in the host activity, then in the parent fragment. Returns
     * true when the pager's current page is any MeDynamicFragment, and false when neither host is
     * a ViewPagerViewCatch.
     */
    private boolean isFeedPageShown() {
        FragmentActivity context = getActivity();
        Fragment fragment = getParentFragment();
        ViewPagerViewCatch parentAgent = null;
        if (context != null && context instanceof ViewPagerViewCatch) {
            parentAgent = (ViewPagerViewCatch) context;
        } else if (fragment != null && fragment instanceof ViewPagerViewCatch) {
            parentAgent = (ViewPagerViewCatch) fragment;
        }
        if (parentAgent != null) {
            Fragment result = parentAgent.getCurrentFragment();
            if (result != null && result instanceof MeDynamicFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read from the "flag" argument; 1 and 2 make each refresh result open the first non-private
     * live feed.
     */
    private int pageFlag;

    public static MeDynamicFragment newInstance(Bundle args) {
        MeDynamicFragment fragment = new MeDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always does a full, non-silent refresh, whatever refreshSilent says.
     */
    private void reloadFeeds() {
        if ( recyclerWrapper != null) {
            recyclerWrapper.doRefresh(false, false);
        }
    }

    /**
     * Listens for the image-sent and video-sent broadcasts; onDestroy unregisters the same
     * receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralefen.broadcast.send.image");
        filter.addAction("com.bralefen.broadcast.sendvideo.success");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, filter);
    }


    private void showPublishDialog() {
        if (publishDialog == null) {
            publishDialog = new FeedPublishDialog(getActivity(), com.qihoo.qchatkit.R.style.ReportDialog);
            publishDialog.setListener(this);
        }
        publishDialog.show();
    }

    /**
     * Does nothing when BaseFragment reports the fragment invalid.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (isFragmentInvalid()) {
            return;
        }
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Both broadcasts lead to refreshFeeds. Exceptions while handling one, such as a missing or
     * null image extra, are logged and not rethrown.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String intentAction = intent.getAction();
                if ("com.bralefen.broadcast.send.image".equals(intentAction)) {
                    UploadPhotoBean bean = intent.getParcelableExtra("send_image_bean");
                    LivingLog.log("dev-hj", "upload-image-receive, bean:" + bean.toString());
                    refreshFeeds();
                } else if ("com.bralefen.broadcast.sendvideo.success".equals(intentAction)) {
                    refreshFeeds();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogManagerLite.getInstance().i("BroadcastReceiver", "MeDynamicFragment--BroadcastReceiver");
            }
        }
    };

    @Override
    public void setFeedSticky(Object object, final int act) {
        if (!(object instanceof BaseFocusFeed)) {
            return;
        }

        String relateId = ((BaseFocusFeed) object).relateid;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                String text = null;
                if (act == 1) {
                    text = "置顶成功，请刷新页面查看～";
                } else if (act == 2) {
                    text = "取消置顶成功，请刷新页面后查看～";
                }
                if (text != null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), text);
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errorNo, String errMsg, JSONObject result) {
                ToastUtils.showToast(AppEnvLite.getContext(), "操作失败，请稍后重试~");
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.DynamicSticky.URL, listener);
        request.addGetParameter("relateId", relateId);
        if (act == 1) {
            request.addGetParameter("act", "on");
        } else if (act == 2) {
            request.addGetParameter("act", "off");
        }
        HttpClient.addRequest(request);
    }

    /**
     * Guards updateAutoPlay so auto-play starts only once per recovery.
     */
    private boolean autoPlayStarted = false;

    /**
     * false only clears the flag. true starts auto-play from position 0 once, and only after
     * initViews has built the list and controller. Example: true, true starts once; true, false,
     * true starts twice.
     */
    public void updateAutoPlay(boolean recovery) {
        if (!recovery) {
            autoPlayStarted = false;
            return;
        }

        if (autoPlayStarted) return;

        if (recyclerView != null) {
            if (videoAutoPlayController != null) {
                videoAutoPlayController.startAutoPlay(recyclerView, 0);

                autoPlayStarted = true;
            }
        }
    }

    /**
     * Maps the view's drawing rect into the content view's coordinates and requires it to be
     * wholly inside that view's bounds. A partly visible view returns false.
     */
    public boolean isViewOnScreen(View view) {
        if (view == null) {
            return false;
        }

        if (!view.isShown()) {
            return false;
        }

        Rect rect = new Rect();
        view.getDrawingRect(rect);
        View windowView = getActivity().findViewById(android.R.id.content);
        ((ViewGroup) windowView).offsetDescendantRectToMyCoords(view, rect);

        //获取屏幕的宽和高
        Rect screenRect = new Rect(0, 0, windowView.getWidth(), windowView.getHeight());
        return screenRect.contains(rect);

    }

    @Override
    public void onDeleteSuccess(Object item) {
        setEmptyViewVisible(false);
        if (recyclerWrapper != null) {
            recyclerWrapper.onDataChanged(item);
        }

        if (isFeedPageShown() && null != noWorkPopManager) {
            //No work pop
            if (adapter.getDataCount() == 0) {
                noWorkPopManager.dismissNoWorkPop();
            }
        }

        if (item instanceof BaseFocusFeed) {
            BaseFocusFeed feedBean = (BaseFocusFeed) item;
            EventBusManager.getInstance().getEventBus().post(new DeleteFocusInfo(feedBean));
        }

        feedsChanged = true;
    }

    /**
     * Signed-in users get the publish dialog and a click event; others are sent to the login
     * screen.
     */
    public void onPublishClick(View v) {
        if (UserUtilsLite.isLogin()) {
            showPublishDialog();
            EventAgentWrapper.onEvent(getActivity(), "publish_personal_feed_click");
        } else {
            ActivityJumpUtils.jumpLoginActivity(getActivity());
        }
    }

    /**
     * Sets feedsChanged even when the wrapper does not exist yet.
     */
    public void refreshFeeds() {
        if (recyclerWrapper != null) {
            if (refreshSilent) {
                recyclerWrapper.reloadSilently();
            } else {
                recyclerWrapper.doRefresh(false, false);
            }
        }
        feedsChanged = true;
    }

    /**
     * Tracks whether the 65dp loading state is applied, so setLoadingPadding skips repeated calls
     * with the same value.
     */
    private boolean loadingPaddingApplied = false;

    /**
     * Applies or resets the loading state only on a change of value. The flag is updated even when
     * the wrapper is null.
     */
    public void setLoadingPadding(boolean enabled) {
        if (loadingPaddingApplied == enabled){
            return;
        }

        loadingPaddingApplied = enabled;

        if (recyclerWrapper != null) {
            if (enabled) {
                recyclerWrapper.applyViewState(DisplayUtils.dp2px(65f));
            } else {
                recyclerWrapper.resetViews();

            }
        }
    }

    @Override
    public void showEmptyView() {
        setEmptyViewVisible(true);
    }

    @Override
    public void onRefresh() {
        if (recyclerWrapper != null) {
            recyclerWrapper.reloadSilently();
        }
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        if (recyclerWrapper != null) {
            recyclerWrapper.interceptable = loggedIn;
        }

        if (recyclerView != null && tipHelper != null) {
            tipHelper.updateTipPosition(recyclerView);
        }
    }

    /**
     * The host's header folded up (true) or opened again; when it opens, the list is brought back
     * to its first item so the two stay aligned.
     */
    public void setTopCollapsed(boolean collapsed) {
        if (!collapsed && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Pull-to-refresh follows the host's header: allowed only while it is fully open.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (recyclerWrapper != null && recyclerWrapper.getSwipeLayout() != null) {
            recyclerWrapper.getSwipeLayout().setRefreshEnabled(enabled);
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onResume2() {
        if (linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onPublishVideo(View v) {
        publishDialog.dismiss();
        LocalVideoManager.openLocalVideoSimple(getActivity(),true,"personal",null,-1,true);
    }

    private FeedActivityListener feedActivityListener;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof NoWorkPopManager) {
            noWorkPopManager = (NoWorkPopManager) activity;
        }
        int read_width = getContext().getResources().getDisplayMetrics().widthPixels;
        int read_height = getContext().getResources().getDisplayMetrics().heightPixels;

        if (activity instanceof FeedActivityListener) {
            feedActivityListener = (FeedActivityListener) activity;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pictureCreateManager != null) {
            pictureCreateManager.onActivityResult(requestCode, resultCode, data,this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
            refreshSilent = args.getBoolean("refresh_silent", true);
            marginBottom = args.getInt("margin_bottom", 0);
            paddingTop = args.getInt("padding_top", 0);
            showLoading = args.getBoolean("show_loading", false);
            pageFlag = args.getInt("flag", 0);
            // This is true when the uid is empty or matches the signed-in user, since an empty
            // uid means the user's own page.
            isSelf = TextUtils.isEmpty(uid) || uid.equals(UserUtilsLite.getUserId());
        }

        registerReceiver();
        // The isRegistered check keeps a second onCreate on the same instance from registering
        // twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.uu, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (feedsChanged) {
            UserBean userBean = new UserBean(47);
            EventBusManager.getInstance().getEventBus().post(userBean);
        }
    }

    @Override
    public void onEmptyViewJumpClick(View v) {
        onPublishClick(v);
    }

    @Override
    public void onErrorViewRefreshClick(View v) {
        if (recyclerWrapper != null) {
            recyclerWrapper.doRefresh(false, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DeleteFocusInfo bean) {
        if (bean != null) {
            BaseFocusFeed feed = bean.getFeed();
            if (feed != null && recyclerWrapper != null) {
                recyclerWrapper.onDataChanged(feed);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter.getDataCount() == 0) {
            recyclerWrapper.doRefresh(false, false);
        }
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onPublishImage(View v) {
        publishDialog.dismiss();
        initPictureManager();
    }

    @Override
    public void onDeleteFailed(int errNo , String msg) {
        setEmptyViewVisible(false);
        if (errNo == 1099 && !TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(AppEnvLite.getContext(), msg);
        } else {
            ToastUtils.showToastRes(AppEnvLite.getContext(), com.qihoo.qchatkit.R.string.toast_delete_failure);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserBean bean) {
    	if (bean.type == 47 && bean.errno == 0) {
    		reloadFeeds();
    	}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final VoteResult bean) {
        adapter.onVoteResult(bean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseFocusFeed bean) {
        adapter.updateFeed(bean);
    }
}
