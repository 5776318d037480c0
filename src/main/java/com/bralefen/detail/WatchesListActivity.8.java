package com.bralefen.detail;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.PopupWindow;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VipBean;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.debuginfo.DebugInfoManager;
import com.bralefen.detail.debuginfo.DebugLookView;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.faceu.FaceuController;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.xpackconfig.xpackBuildConfig;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.qihoo.qchatkit.bean.WatchesListOrientationChanged;
import java.util.concurrent.atomic.AtomicBoolean;

    /**
     * Live-room watch screen. Most state changes are routed through mHandler messages so that they
     * run on the handler's thread and are dropped once the activity is finishing.
     */
    public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {
        private ActivityRotateHelper rotateHelper;
        public String enterType;
        public String liveId;
        private VipBean currentVip;
        private PlayView playView;
        private VerticalViewPager viewPager;
        private SeiBean seiBean;
        private String lastLoadedUrl;
        private LiveFeed mLiveFeed;
        private String mLiveId;
        private IVideoRenderViewInterface mRenderView;
        private String sn;
        private LiveLoadingView loadingView;
        private String backgroundImagePath;
        private String mSdkPath;
        private String loginedChannel;
        private Button actionButton;
        private boolean isActivityReady;
        public SecretLiveView secretLiveView;
        private WatchTaskManager watchTaskManager;
        private AuchorBean anchorBean = new AuchorBean();
        private boolean backgroundMode = false;
        private DebugLookView debugLookView = null;
        private WeakHandler mHandler = new WeakHandler(this);
        private boolean isLandscapeVideo = false;
        private boolean fullscreen = false;
        private ModeDispatch modeDispatch = new ModeDispatch();
        private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
        private DataSupport dataSupport = new DataSupport();
        private ChatPushSupport chatPushSupport = new ChatPushSupport(this);
        private int mVideoWidth = 0;
        private int mVideoHeight = 0;
        private PopupWindow popupWindow = null;
        private String subTag = "";
        private AtomicBoolean atomicFlag = new AtomicBoolean(false);
        private SparseArray<LiveLoadingView> loadingViewArray = new SparseArray<>();
        private String real_name;

        @Override
        public void handleMessage(Message msg) {
            String str;
            BaseFeed baseFeed;
            // Messages can still arrive after finish() because delayed messages stay queued.
            // Returning here keeps them from touching views that are being torn down.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 33:
                    LiveFeed feed = this.mLiveFeed;
                    if (feed != null) {
                        feed.setPause(true);
                    }
                    LiveLoadingView liveLoadingView = this.loadingView;
                    // In fullscreen the loading overlay is not shown, and paging stays enabled
                    // because this branch is skipped.
                    if (liveLoadingView != null && !this.fullscreen) {
                        liveLoadingView.showLoading();
                        VerticalViewPager verticalViewPager = this.viewPager;
                        if (verticalViewPager != null) {
                            // Paging stays locked while the loading overlay is up. Message 34 and
                            // message 11001 with arg1 2001 are the only places that unlock it.
                            verticalViewPager.setScrollEnabled(false);
                        }
                        break;
                    }
                    break;
                case 34:
                    LiveFeed feed2 = this.mLiveFeed;
                    if (feed2 != null) {
                        feed2.setPause(false);
                    }
                    LiveLoadingView liveLoadingView2 = this.loadingView;
                    if (liveLoadingView2 != null) {
                        liveLoadingView2.hideLoading();
                    }
                    VerticalViewPager verticalViewPager2 = this.viewPager;
                    if (verticalViewPager2 != null) {
                        verticalViewPager2.setScrollEnabled(true);
                    }
                    // This dereferences actionButton without a null check, so message 34 must not
                    // be sent before actionButton is assigned.
                    this.actionButton.setVisibility(4);
                    break;
                case 101:
                    // For this message, obj must be a String, and arg1 and arg2 are passed
                    // straight through to sendComment.
                    String sn = (String) msg.obj;
                    sendComment(this.mLiveId, this.anchorBean.getUid(), sn, msg.arg1, "", msg.arg2);
                    break;
                case 104:
                    PlayView playView = this.playView;
                    if (playView != null) {
                        playView.showControls(isPlayerReady());
                    }
                    if (isFullScreen()) {
                        DisplayUtils.setFullScreen(getActivity(), true);
                    }
                    if (this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().onControlsShown();
                        break;
                    }
                    break;
                case 105:
                    PlayView playView2 = this.playView;
                    if (playView2 != null) {
                        playView2.hideControls(this.isLandscapeVideo);
                    }
                    if (this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().onControlsHidden();
                        break;
                    }
                    break;
                case 111:
                    int pos = msg.arg1;
                    String pid = (String) msg.obj;
                    if (TextUtils.isEmpty(pid)) {
                        // An empty or null pid is normalised to "" so that selectItem never
                        // receives null.
                        pid = "";
                    }
                    if (this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().selectItem(pos, pid);
                        break;
                    }
                    break;
                case 161:
                    // A PRoom feed only refreshes in place. Any other feed pushes the current mode
                    // to playView instead.
                    if (this.mLiveFeed != null && this.mLiveFeed.isPRoom && (playView = this.playView) != null) {
                        playView.refreshPRoom();
                        break;
                    } else {
                        ModeDispatch modeDispatch = this.modeDispatch;
                        if (modeDispatch != null && this.playView != null) {
                            this.playView.updateMode(modeDispatch.getMode());
                            break;
                        }
                    }
                    break;
                case 1009:
                    if (this.playView != null) {
                        this.playView.setVipInfo(this.mLiveId, this.currentVip);
                        break;
                    }
                    break;
                case 1010:
                    LivingLog.debug("WatchesActivity", "CREATE_INIT..." + this.mLiveId + " THIS = " + this);
                    resetState();
                    break;
                case 1011:
                    // When the notice tip is disabled, or the feed is missing or is a PRoom, the
                    // chain stops because no new 1011 is queued.
                    if (!xpackBuildConfig.disableNoticeTip && this.mLiveFeed != null && !this.mLiveFeed.isPRoom) {
                        ModeDispatch modeDispatch2 = this.modeDispatch;
                        if (modeDispatch2 != null && modeDispatch2.getCurrentMode() != null) {
                            this.modeDispatch.getCurrentMode().addChatTip(ChatLocalTips.createNoticeTip(StringUtils.getString(R.string.live_notice_tip, new Object[0])), 1, "");
                        }
                        // Repeat the notice every five minutes.
                        this.mHandler.sendEmptyMessageDelayed(1011, 300000L);
                        break;
                    }
                    break;
                case 1012:
                    PlayView playView3 = this.playView;
                    if (playView3 != null) {
                        playView3.renderHelper.setEnabled(true);
                        break;
                    }
                    break;
                case 1031:
                    // Rendering restarts only when sn, loginedChannel and backgroundImagePath are
                    // all non-empty. Otherwise the message does nothing.
                    if (!TextUtils.isEmpty(this.sn) && !TextUtils.isEmpty(this.loginedChannel) && !TextUtils.isEmpty(this.backgroundImagePath)) {
                        onRenderStart(true);
                        break;
                    }
                    break;
                case 3001:
                    str = (String) msg.obj;
                    // The orientation event is counted only when obj matches the current feed's
                    // relateid. A stale message from an earlier room is ignored.
                    if (str != null && !this.skipOrientationStat && (baseFeed = this.mLiveFeed) != null && str.equals(baseFeed.relateid)) {
                        EventAgentWrapper.onEvent(this, "vertical_horizontal");
                        break;
                    }
                    break;
                case 3003:
                    if (isNormalLive()) {
                        this.dataSupport.loadAnchorInfo(this.anchorBean.getUid());
                        break;
                    }
                    break;
                case 3004:
                    // Anchor extras are not loaded while the caption is showing.
                    if (isNormalLive() && !isCaptionShowing()) {
                        this.dataSupport.loadAnchorExtra(this.anchorBean.getUid());
                        break;
                    }
                    break;
                case 9001:
                    LivingLog.info("wzt-igift", "MSG_FACEU_ERROR");
                    FaceuController faceuController = this.faceuController;
                    if (faceuController != null) {
                        faceuController.release();
                        break;
                    }
                    break;
                case 11001:
                    // Of the player events, only arg1 2001 (play started) is handled here. Any
                    // other arg1 falls through with no effect.
                    if (msg.arg1 == 2001) {
                        LivingLog.info("WatchesActivity", "\u5f00\u59cb\u64ad\u653e");
                        VerticalViewPager verticalViewPager3 = this.viewPager;
                        if (verticalViewPager3 != null) {
                            verticalViewPager3.setScrollEnabled(true);
                        }
                        SecretLiveView secretLiveView = this.secretLiveView;
                        if (secretLiveView != null) {
                            secretLiveView.onPlayStarted();
                            if (this.secretLiveView.isLocked()) {
                                // While a secret live stays locked, the watch task, the mode
                                // callback and the debug info are all skipped. Scrolling has
                                // already been re-enabled by this point.
                                return;
                            }
                        }
                        WatchTaskManager watchTaskManager = this.watchTaskManager;
                        if (watchTaskManager != null) {
                            // This assumes mLiveFeed is non-null whenever watchTaskManager is set,
                            // because tjdot is read without a check.
                            watchTaskManager.startWatchTask(this.mLiveId, this.subTag, this.mLiveFeed.tjdot);
                        }
                        ModeDispatch modeDispatch3 = this.modeDispatch;
                        if (modeDispatch3 != null && modeDispatch3.getCurrentMode() != null) {
                            this.modeDispatch.getCurrentMode().onPlayStarted();
                        }
                        if (DebugInfoManager.isEnabled()) {
                            // mRenderView is used without a null check, so this relies on the
                            // renderer existing once playback has started.
                            this.mRenderView.getMediaInformation();
                            break;
                        }
                    }
                    break;
                case 11002:
                    finishLive(2);
                    break;
                case 11003:
                    // arg1 carries the video width and arg2 the height. Both are kept so that
                    // later layout passes can reuse them.
                    this.mVideoWidth = msg.arg1;
                    this.mVideoHeight = msg.arg2;
                    setViewVideoSize(this.mVideoWidth, this.mVideoHeight, this.isActivityReady);
                    if (DebugInfoManager.isEnabled() && this.debugLookView != null) {
                        this.debugLookView.setVideoSize(this.mVideoWidth, this.mVideoHeight);
                        break;
                    }
                    break;
                case 17748:
                    // The flag is cleared first, and the cleared value is then pushed to
                    // chatPushSupport, so the pending state always ends up false.
                    this.atomicFlag.set(false);
                    ChatPushSupport chatPushSupport = this.chatPushSupport;
                    if (chatPushSupport != null) {
                        chatPushSupport.setPending(this.atomicFlag.get());
                        break;
                    }
                    break;
                case 21001:
                    // All loading views are restored, including ones on pages that are not
                    // currently shown. This message is sent with a 1 second delay after a rotation
                    // back to portrait.
                    for (int i = 0; i < this.loadingViewArray.size(); i++) {
                        LiveLoadingView liveLoadingView3 = this.loadingViewArray.valueAt(i);
                        if (liveLoadingView3 != null) {
                            liveLoadingView3.restore();
                        }
                    }
                    break;
                case 44004:
                    if (this.modeDispatch != null && this.modeDispatch.getCurrentMode() != null) {
                        this.modeDispatch.getCurrentMode().refresh();
                        break;
                    }
                    break;
            }
        }

        @Override
        public boolean isBackgroundMode() {
            return this.backgroundMode;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results that arrive while the activity is finishing are ignored entirely. This
            // includes the super call.
            if (isFinishing()) {
                return;
            }
            // After request 2001 returns RESULT_OK (-1), multi-sync state is reset before the play
            // restarts, and then the live info, the feed info and the mode are reloaded.
            if (requestCode == 2001 && resultCode == -1) {
                PlayView playView = this.playView;
                if (playView != null) {
                    MultiSyncPull.Companion.getInstance().reset();
                    playView.restartPlay(this.isLandscapeVideo);
                    this.dataSupport.loadLiveInfo(this.mLiveId, this.anchorBean.getUid());
                    this.dataSupport.loadFeedInfo(this.mLiveId, false);
                    ModeDispatch modeDispatch = this.modeDispatch;
                    if (modeDispatch != null) {
                        modeDispatch.reload();
                    }
                }
            }
            // The request codes 10001, 10002, 10003 and 10006 each go to their own result handler,
            // and each handler receives the raw resultCode.
            if (requestCode == 10001) {
                onProomResult(resultCode, data);
            }
            if (requestCode == 10002) {
                applyPickedBackground(resultCode, data);
            }
            if (requestCode == 10003) {
                applyPickedImage(resultCode, data);
            }
            if (requestCode == 10006) {
                applyPickedAvatar(resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed() {
            // Back presses never fall through to the default handling. All exiting goes through
            // onExitRequested.
            onExitRequested();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (this.playView != null) {
                // The player sees every configuration change, even when the room cannot switch.
                this.playView.onConfigurationChanged(newConfig);
            }
            // When the room cannot switch, the orientation handling, the statistics and the link
            // layout update below are all skipped.
            if (!checkCanSwitchRoom()) {
                return;
            }
            LivingLog.debug("wzt-watch", "onConfigurationChanged, new Orientation:" + newConfig.orientation + ", watcesView:" + this.playView);
            LivingLog.debug("wzt-zego", "onConfigurationChanged, new Orientation:" + newConfig.orientation + ", watcesView:" + this.playView);
            // The rest of this block runs only when the orientation actually changed, so other
            // configuration changes do not relayout the room.
            if (this.rotateHelper != null && this.rotateHelper.isOrientationChanged(newConfig)) {
                EventBusManager.getInstance().getBus().post(new WatchesListOrientationChanged());
                if (this.viewPager != null) {
                    this.viewPager.setLandscape(this.rotateHelper.isLandscape());
                }
                PlayView playView = this.playView;
                if (playView != null) {
                    playView.onOrientationChanged(this.rotateHelper.isLandscape());
                }
                if (this.modeDispatch != null) {
                    this.modeDispatch.onOrientationChanged(this.rotateHelper.isLandscape());
                }
                // The link layout refresh is posted rather than run directly, so that it happens
                // after the current configuration pass has completed.
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WatchesListActivity.this.linkWatchWrapper.refreshLayout(true, true);
                    }
                });
                IVideoRenderViewInterface iVideoRenderViewInterface = this.mRenderView;
                if (iVideoRenderViewInterface != null) {
                    // Mount animations are stopped because they were laid out for the old
                    // orientation.
                    iVideoRenderViewInterface.stopMounts();
                }
                if (this.popupWindow != null) {
                    this.popupWindow.dismiss();
                }
                if (this.rotateHelper.isLandscape()) {
                    for (int i = 0; i < this.loadingViewArray.size(); i++) {
                        LiveLoadingView loadingView = this.loadingViewArray.valueAt(i);
                        if (loadingView != null) {
                            // In landscape the loading views are hidden at once. Portrait restores
                            // them later through message 21001.
                            loadingView.setShowing(false);
                        }
                    }
                } else {
                    this.mHandler.sendEmptyMessageDelayed(21001, 1000L);
                }
                // The link manager is notified in a second posted runnable. It runs after the
                // layout refresh that was posted above.
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinkManager linkManager = WatchesListActivity.this.getLinkWatchManager();
                        if (linkManager != null) {
                            linkManager.onOrientationChanged();
                        }
                    }
                });
            }
            // orientation 1 is Configuration.ORIENTATION_PORTRAIT, so this counts a landscape
            // video that is being watched in portrait.
            if (this.isLandscapeVideo && newConfig.orientation == 1) {
                EventAgentWrapper.onEvent(this, "vertical_horizontal");
            }
            // A pending 3001 is dropped so that the same rotation is not counted twice.
            this.mHandler.removeMessages(3001);
            LinkWatchManager linkWatchWrapper = getLinkWatchManager();
            // Game lives are excluded from the link layout update, even while linking is active.
            if (linkWatchWrapper != null && linkWatchWrapper.isLinking() && !isGameLive()) {
                linkWatchWrapper.updateLayout(isFullScreen(), this.isLandscapeVideo);
            }
        }
    }
