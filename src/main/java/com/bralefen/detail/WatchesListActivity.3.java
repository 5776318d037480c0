package com.bralefen.detail;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import androidx.viewpager.widget.PagerAdapter;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.proom.manager.WatchesLinkStatusGetter;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.view.MyViewPager;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watch-room screen that pages vertically through a list of live feeds and routes player, mute,
 * link, gift-effect and PK callbacks to the views and controllers it owns.
 */
public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener,
        MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener,
        LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener,
        MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener,
        FansGroupTargetFragment.TaskGiftDialog{

    public String extraValue;

    private LiveFeed liveFeed;
    private String usign;
    private Button actionButton;
    private IVideoRenderViewInterface renderView;

    /**
     * Volatile so that a write on one thread is seen by reads on any other thread.
     */
    public volatile boolean isDestroyed = false;

    private AuchorBean anchorBean = new AuchorBean();
    private boolean isPlayerReady = false;
    private boolean hasReportedWatchTime = false;

    private LiveLoadingView loadingView;
    private WeakHandler handler = new WeakHandler(this);
    private boolean isPrivacy = false;
    private boolean hidden = false;

    private String liveRoomId;

    private PlayView playView;
    private boolean isVisible = true;
    private long lastTouchTime = 0L;
    private boolean fullscreen = false;

    private int currentPosition;
    private VerticalViewPager viewPager;

    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);

    private LiveFeed placeholderFeed = new LiveFeed();

    private ServiceConnection serviceConnection;
    private WatchTaskManager watchTaskManager;
    private ActivityRotateHelper rotateHelper;
    private Ogre3DController ogreController = new Ogre3DController();
    private PopupWindow popupWindow = null;
    /**
     * Written only together with a renderView.setMute call, so it mirrors the last value passed
     * there.
     */
    boolean isAudioDisabled = false; // last mute state applied to the render view
    private AtomicBoolean atomicFlag = new AtomicBoolean(false);


    /**
     * Player callbacks. The four mute flags record each mute source separately, so audio comes
     * back only when the relevant other sources are clear.
     */
    private PlayView.OnLiveStateListener liveStateListener = new PlayView.OnLiveStateListener() {
        boolean hostMuted = false;
        boolean liveMuted = false;
        boolean screenMuted = false;
        boolean linkMuted = false;

        // Muting is applied at once. Unmuting is applied only if host mute and screen mute are
        // both off and the user is not in a proom. Otherwise the stream stays silent while the
        // live flag still records the unmute.
        @Override
        public void onLiveMuteChanged(boolean muted) {
            this.liveMuted = muted;
            if (renderView == null) {
                return;
            }
            if (muted) {
                renderView.setMute(muted);
                isAudioDisabled = muted;
            } else {
                if (!hostMuted && !screenMuted && !ProomStateGetter.getInstance().isInProom()) {
                    renderView.setMute(muted);
                    isAudioDisabled = muted;
                }
            }

        }

        @Override
        public void onVideoStart() {
            if (modeDispatch != null) {
                modeDispatch.setVideoReady(true);
            }
        }

        @Override
        public void onLoadingChanged(boolean outer) {
            if (actionButton != null) {
                if (outer) {
                    actionButton.setVisibility(View.VISIBLE);
                    if (rotateHelper != null && !rotateHelper.isLandscape()) {
                        handler.sendEmptyMessageDelayed(21001, 1000L);
                    }
                } else {
                    actionButton.setVisibility(View.INVISIBLE);
                    if (rotateHelper != null && !rotateHelper.isLandscape()) {
                        for (int i = 0; i < loadingViewArray.size(); i++) {
                            LiveLoadingView loadingView = loadingViewArray.valueAt(i);
                            if (loadingView != null) {
                                loadingView.setLoadingVisible(false);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onModeChanged() {
            if (modeDispatch != null) {
                modeDispatch.getModeView();
            }
        }

        @Override
        public void onLivePause() {
            LogManager.getInstance().log("WatchesActivityonLivePause() stopRecord(false, ScreenVideoRecorder.STOP_FROM_SYSTEM)");
            if (liveFeed != null) {
                liveFeed.setPause(true);
            }
            if (loadingView != null && !fullscreen) {
                loadingView.showPause();
                if (viewPager != null) {
                    viewPager.setScrollEnabled(false);
                }
                actionButton.setVisibility(View.VISIBLE);
                if (rotateHelper != null && !rotateHelper.isLandscape()) {
                    handler.sendEmptyMessageDelayed(21001, 1000L);
                }
                if (playView != null && playView.liveController != null) {
                    playView.liveController.onPause();
                }
            }
        }

        @Override
        public boolean isLinking() {
            LinkManager manager = getLinkManager();
            return manager != null && manager.isLinking();
        }

        @Override
        public void onHidePopup() {
            if (isActivityClosing) {
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onPkStateChanged(String prePkId, int status, String ruid) {
            handlePkState(liveRoomId, anchorBean.getUid(), prePkId, status, ruid, 0);
        }

        @Override
        public void onVideoStop() {
            if (liveFeed != null && liveFeed.isGame() && isFullScreen()) {
                return;
            }
            if (modeDispatch != null) {
                modeDispatch.setVideoReady(false);
            }
        }

        @Override
        public void onLayoutRefresh() {
            if (modeDispatch != null) {
                modeDispatch.getModeView();
            }
        }

        @Override
        public void onLiveResume() {
            if (liveFeed != null) {
                liveFeed.setPause(false);
            }
            if (loadingView != null) {
                loadingView.hideLoading();
            }
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
            actionButton.setVisibility(View.INVISIBLE);
        }


        @Override
        public void onUserTouch() {
            lastTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onPullResult(int pullResult, String playUrl, Relay relay) {
            if (pullResult == 0) {
                // Relay mode is set before the player is swapped, so chat push sees the new mode
                // first.
                atomicFlag.set(true);
                if (chatPushSupport != null) {
                    chatPushSupport.setRelayMode(atomicFlag.get());
                }
                renderView.stopLive(0);
                RenderItemInfo info = new RenderItemInfo();
                info.renderType = RenderItemInfo.RenderType.PlayerM3u8;
                info.sn = playUrl;
                info.uid = getAnchorUid();
                renderView.addLive(info, 0,
                        new Rect(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()),
                        false);
            } else if (relay != null) {
                sn = playUrl;
                channel = relay.channel;
                usign = relay.getUsign();
                startRelayPlay(true);
            }
        }

        @Override
        public void onLiveFinish() {
            LogManager.getInstance().log("WatchesActivityonLivefinish() stopRecord(false, ScreenVideoRecorder.STOP_FROM_SYSTEM)");
            finishWatch(1);
            if (playView != null) {
                playView.stopPlay();
            }
            onLiveFinished();
        }

        @Override
        public void onPlayStateChanged(boolean isH5Screen) {
            if (isH5Screen) {
                if (!isPrivacy || hidden) {
                    resetPlayState();
                    isPlayerReady = false;
                    hasReportedWatchTime = false;
                    finishWatch(3);
                }
            } else if (!isPrivacy || hidden) {
                // Pending 1031 messages are removed first, so repeated state changes queue only
                // one.
                handler.removeMessages(1031);
                handler.sendEmptyMessage(1031);
            }
            linkWatchWrapper.onPlayStateChanged(isH5Screen);
        }

        @Override
        public void onGiftEffect(RenderGiftInfo renderGiftInfo, EffectAnimCallback ani, AnimCaptureCallback cap) {
            if (ogreController != null) {
                ogreController.playGiftEffect(renderGiftInfo, ani, cap, isFullScreen());
            }
        }

        @Override
        public void onVirtualGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback ani, AnimCaptureCallback cap) {
            if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
                if (ani != null) {
                    ani.onCancel();
                }

            } else if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (ani != null) {
                    ani.onCancel();
                }

            } else {
                if (ogreController != null) {
                        ogreController.playVirtualGift(renderGiftInfo, ani, cap, isFullScreen(), false);

                }
            }
        }

        @Override
        public void onHostMuteChanged(boolean muted) {
            this.hostMuted = muted;
            if (renderView == null) {
                return;
            }
            if (muted) {
                renderView.setMute(muted);
                isAudioDisabled = muted;
            } else {
                if (!liveMuted && !screenMuted) {
                    renderView.setMute(muted);
                    isAudioDisabled = muted;
                }
            }
        }

        @Override
        public void onLinkMuteChanged(boolean lianmai) {
            this.linkMuted = lianmai;
            if (renderView == null) {
                return;
            }
            if (lianmai) {
                renderView.setMute(lianmai);
                isAudioDisabled = lianmai;
            } else {
                if (!linkMuted && !screenMuted && !ProomStateGetter.getInstance().isInProom()) {
                    renderView.setMute(lianmai);
                    isAudioDisabled = lianmai;
                }
            }
        }

        @Override
        public void onGuardVirtualGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback ani, AnimCaptureCallback cap) {
            if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
                if (ani != null) {
                    ani.onCancel();
                }
            } else if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                LogManager.getInstance().logTagged("virtual_WatchesActivity", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (ani != null) {
                    ani.onCancel();
                }

            } else {
                // Routes guard-gift animation events to the current mode view's gift tip and PK
                // progress bar. Each event is dropped if there is no mode view.
                GuardEffectAnimCallback ecb = new GuardEffectAnimCallback(ani) {
                    @Override
                    public void onGiftShown(ChatGift chatGift) {
                        if (modeDispatch != null && modeDispatch.getModeView() != null) {
                            modeDispatch.getModeView().showGiftTip(chatGift, 1);
                        }
                    }

                    @Override
                    public void onGiftHidden(ChatGift chatGift) {
                        if (modeDispatch != null && modeDispatch.getModeView() != null) {
                            modeDispatch.getModeView().showGiftTip(chatGift, 0);
                        }
                    }

                    @Override
                    public void onPkProgress(PKActionItem.PKProgress progress) {
                        if (modeDispatch != null && modeDispatch.getModeView() != null) {
                            modeDispatch.getModeView().updatePkProgress(progress);
                        }
                    }
                };
                if (ogreController != null) {
                    VirtualPKInfo.InvadeWindow invadeWindow = null;
                    // Walks the whole chain of gift fields because any level may be null. The
                    // window is changed only when every level is present.
                    if (renderGiftInfo.getGift().mGiftBean != null
                            && renderGiftInfo.getGift().mGiftBean.relativeInfo != null
                            && renderGiftInfo.getGift().mGiftBean.relativeInfo.virtualFight != null
                            && renderGiftInfo.getGift().mGiftBean.relativeInfo.virtualFight.invadeWindow != null) {
                        invadeWindow = renderGiftInfo.getGift().mGiftBean.relativeInfo.virtualFight.invadeWindow;
                        if (anchorBean != null) {
                            // Sets status 1 when this room's anchor is the receiver of the
                            // invasion, and 2 otherwise. Left unchanged if there is no anchor
                            // bean.
                            if (TextUtils.equals(invadeWindow.receiver, anchorBean.getUid())) {
                                invadeWindow.invadeStatus = 1;
                            } else {
                                invadeWindow.invadeStatus = 2;
                            }
                        }
                    }
                    ogreController.playGuardVirtualGift(renderGiftInfo, ecb, cap, isFullScreen(), false);

                }
            }
        }

        @Override
        public void onFaceuEffect(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback cap,
                        int panelHalf) {
            if (faceuController != null) {
                faceuController.playEffect(model, callback, cap, panelHalf);
            }
        }

        @Override
        public void onShowEffect(boolean showEffect, GiftEffectModel model, EffectAnimCallback effectCallback) {
            // Effects are shown only while the gift-effect preference is on and the screen is not
            // full screen. With the preference on, every other case hides the current effect.
            if (PreferenceManager.isGiftEffectEnabled()) {
                if (ogreController != null) {
                    if (showEffect && !isFullScreen()) {
                        boolean isLiveRoom = false;
                        if (modeDispatch != null) {
                            isLiveRoom = modeDispatch.isLiveRoom();
                        }
                        ogreController.showEffect(model, effectCallback, isLiveRoom);
                    } else {
                        ogreController.hideEffect();
                    }
                }
            }

        }

    };

    private WatchesLinkStatusGetter linkStatusGetter = new WatchesLinkStatusGetter() {
        @Override
        public boolean isLinking() {
            return liveStateListener == null ? false : liveStateListener.isLinking();
        }

        @Override
        public void resumeLinkViews() {
            LinkViewsGroup group = getLinkViewsGroup();
            if (group == null) {
                return;
            }
            group.setLinkState(false, null);
        }

    };


    private int retryCount = 0;
    private int lastSelectedIndex = -1;
    private long lastClickTime = 0L;


    /**
     * Set only while dataLoaded is true, by comparing the new pixel offset with activeIndex.
     */
    private int scrollDirection = 0;  // 0: offset unchanged, 1: offset decreasing, 2: offset increasing

    private boolean dataLoaded = false;  // true while the user is dragging the pager
    private boolean isLayoutPending = false;

    private MyViewPager.OnPageChangeListener pageChangeListener = new MyViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (dataLoaded) {
                if (activeIndex > arg2) {
                    scrollDirection = 1;
                } else if (activeIndex < arg2) {
                    scrollDirection = 2;
                } else {
                    scrollDirection = 0;
                }
                activeIndex = arg2;  // remember the last pixel offset
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            tryLoadMore(arg0);
            // Reported before currentPage is updated, so the event gets the previous page and the
            // new one.
            reportScroll(currentPage, arg0);
            currentPage = arg0;
            int realPos = arg0 - 1;
            if (realPos < 0) {
                viewPager.jumpTo(feedCount);
            } else if (realPos >= feedCount) {
                viewPager.jumpTo(1);
            } else {
                onPageSelectedIndex(realPos);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 0:  // idle
                    dataLoaded = false;
                    isLayoutPending = false;
                    break;
                case 1:  // dragging
                    dataLoaded = true;
                    isLayoutPending = true;
                    break;
                case 2:  // settling
                    dataLoaded = false;
                    break;
            }
        }

        // Maps a pager position to a feed index, wrapping around at both ends.
        int previousIndex(int position) {
            if (feedList == null) {
                return -1;
            }
            int count = feedList.size();
            if (count == 0) {
                return -1;
            }
            int index = position - 1;
            if (index < 0) {
                count--;
                return count;
            }
            return index >= count ? 0 : index;
        }

        private void reportScroll(int last, int now) {
            try {
                // Only moves of exactly one page are reported. Jumps, such as the wrap-around, are
                // ignored.
                if (Math.abs(last - now) != 1) {
                    return;
                }
                if (feedList == null) {
                    return;
                }
                int count = feedList.size();
                if (count == 0) {
                    return;
                }
                int lastIndex = previousIndex(last);
                int nowIndex = previousIndex(now);
                if (lastIndex >= 0 && lastIndex < count && nowIndex >= 0 && nowIndex < count) {
                    BaseFeed last_item = feedList.get(lastIndex);
                    BaseFeed now_item = feedList.get(nowIndex);

                    EventAgentWrapper.onWatchListScrollEvent(WatchesListActivity.this, last_item.relateid, now_item.relateid);
                }

            } catch (Exception e) {
                //ignore
            }

        }
    };

    private AtomicBoolean isPreScheduling = new AtomicBoolean(false);

    private int activeIndex;

    /**
     * Pool of detached page views that instantiateItem reuses before creating new ones.
     */
    private LinkedList<LiveLoadingView> loadingViewQueue = new LinkedList<LiveLoadingView>();
    /**
     * Live page views keyed by feed index. A wrap-around page uses its shifted index (-1 or
     * feedCount), not the feed it shows.
     */
    private SparseArray<LiveLoadingView> loadingViewArray = new SparseArray<LiveLoadingView>();

    private List<LiveFeed> feedList = new ArrayList<LiveFeed>();
    private int feedCount;
    private String sn;
    private String channel;
    private int currentPage;

    private boolean active;
    private String lastLoadedUrl;



    private PagerAdapter pagerAdapter = new PagerAdapter() {

        private boolean firstLoad = true;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LiveLoadingView loadingView = loadingViewQueue.poll();
            if (loadingView == null) {
                loadingView = new LiveLoadingView(container.getContext());
                loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // With more than one feed, every pager position is shifted down by one to skip the
            // leading wrap-around copy.
            if (feedCount > 1) {
                position = position - 1;
            }
            if (position >= 0 && position < feedCount) {
                loadingView.setCover(feedList.get(position).image);
                // Only the page for the current feed is bound to the player as its loading view.
                if (currentPosition == position) {
                    WatchesListActivity.this.loadingView = loadingView;
                    if (playView != null) {
                        playView.setLoadingView(loadingView);
                    }

                    // Show the loading tip only for the first page shown
                    if (firstLoad) {
                        loadingView.showTip(StringUtils.getString(com.ixvavan.kuaiya.R.string.ax0));
                        firstLoad = false;
                    }
                }
            } else if (position < 0) {// Wrap to the last feed's cover
                loadingView.setCover(feedList.get(feedCount - 1).image);
            } else if (position >= feedCount) {// Wrap to the first feed's cover
                loadingView.setCover(feedList.get(0).image);
            }
            container.addView(loadingView);

            // The stored position lets destroyItem remove the right map entry later, because the
            // pager's own position is unshifted.
            loadingView.pagePosition = position;
            loadingViewArray.put(position, loadingView);
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
            return loadingView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LivingLog.debug("wzt-hj", "destroyitem, position:" + position + ", object:" + object);
            LiveLoadingView loadingView = (LiveLoadingView) object;
            container.removeView(loadingView);
            int oldPosition = loadingView.pagePosition;
            if (oldPosition > -1) {
                loadingViewArray.remove(oldPosition);
            }
            // Destroyed views go back to the pool for the next instantiateItem.
            loadingViewQueue.addFirst(loadingView);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // A single feed gets one page with no wrap-around copies. Otherwise two extra pages
            // are added, one at each end.
            if (feedCount == 1) {
                return feedCount;
            }
            return feedCount + 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private boolean autoSwitchReady;

    static {
        // Runs once when the class is loaded, before any instance is created.
        QhvcSdkHelper.getInstance().init();
    }
}
