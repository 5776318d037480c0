package com.bralefen.detail;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.checkin.bean.CheckinEvent;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.debuginfo.DebugLookView;
import com.bralefen.detail.gift.GiftThumbnailManager;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkFlowListener;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.detail.refactor.livefeature.proom.manager.WatchesLinkStatusGetter;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.lashou.warmup.LaShouNoticeManager;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.praisedialog.StorePraiseManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.LivePlayerService;
import com.bralefen.sharelink.bean.SharelinkColseLinkBean;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchAuthorInfoCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {
    public static boolean isActivityCreated;
    private AuchorBean anchorBean = new AuchorBean();
    private FaceuGameManager faceuGameManager;
    private String background;
    public SecretLiveView secretLiveView;
    private boolean backgroundMode = false;
    private DebugLookView debugLookView = null;
    private String fromSource;
    private WeakHandler handler = new WeakHandler(this);
    private boolean isPrivacy = false;
    private boolean hidden = false;
    private boolean isVisible = true;
    private boolean fullscreen = false;
    private LiveFeed liveFeed;
    private Button actionButton;
    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private boolean isLinkWatching = false;
    private DataSupport dataSupport = new DataSupport();
    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);
    private String liveRoomId;
    private String sn;
    private ActivityRotateHelper rotateHelper;
    private WatchTaskManager watchTaskManager;
    private MaixuManager maixuManager = new MaixuManager();
    private boolean detached = false;
    private MyTaskRedPointManager redPointManager = null;
    private Ogre3DController ogreController = new Ogre3DController();
    public String tag;
    public int tagPosition;
    private PlayView playView;
    private String transType = "";
    private String subTag = "";
    private VerticalViewPager viewPager;
    private WatchesPagerManager watchesPagerManager;
    private WatchesListLoadMore watchesLoadMore;
    private List<LiveFeed> feedList = new ArrayList<>();
    private int currentPage;
    private int currentPosition;
    private int feedCount;
    private LinkedList<LiveLoadingView> loadingViewQueue = new LinkedList<>();
    private SparseArray<LiveLoadingView> loadingViewArray = new SparseArray<>();
    private LiveLoadingView loadingView;
    private RelativeLayout rootLayout;
    private EditInputView inputView;
    private IVideoRenderViewInterface renderView;
    private SeiManager seiManager;

    private ServiceConnection serviceConnection;

    /**
     * Teardown order matters: listeners are detached before their owners are destroyed, and fields
     * are nulled so a late callback finds no view to touch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LivingLog.d("asyncLayoutInflater", "Activity onDestroy");

        if (faceuGameManager != null) {
            faceuGameManager.release();
        }
        // The shared sync puller is stopped and this activity removed as its listener, since the
        // singleton outlives the activity.
        MultiSyncPull.Companion.getInstance().stop();

        LashouSubscriptManager.getInstance().clear();
        QRCodeUtil.getInstance().clear();
        GiftExtraTitleManager.getInstance().clear();
        NobleInvisibleHelper.getInstance().clear();
        if (linkWatchWrapper != null) {
            linkWatchWrapper.destroy();
        }
        MultiSyncPull.Companion.getInstance().removeListener(this);
        unbindLivePlayerService();
        cancelTimer();

        WatchAuthorInfoCache.getInstance().clear();
        NetworkStateManager.getInstance().removeListener(this);
        FansGroupManager.getInstance().destroy();
        NobleIdGlobalState.removeListener(this);
        // Clears the static created flag and the in-live-room state so other screens do not see a
        // room that is gone.
        isActivityCreated = false;
        AppEnvLite.setInLiveRoom(false);
        if (rotateHelper != null) {
            rotateHelper.release();
            rotateHelper = null;
        }
        finishLive(0);
        GiftThumbnailManager.getInstance().clear();
        ChatMessageLossManager.reset();
        // linkWatchWrapper is used here without the null check made earlier; it is assigned at
        // field creation and never cleared in this class.
        linkWatchWrapper.release();
        if (faceuController != null) {
            faceuController.release();
        }
        if (ogreController != null) {
            ogreController.destroy();
        }
        if (layoutManager != null) {
            layoutManager.setLayoutChangeListener((LiveLayoutManager.LayoutChangeListener) null);
        }
        if (secretLiveView != null) {
            secretLiveView.setPrivacyLiveCallBack((SecretLiveView.PrivacyLiveCallBack) null);
            secretLiveView.destroy();
            secretLiveView = null;
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        if (viewPager != null) {
            viewPager.setPageChangeListener(null);
        }
        if (renderView != null) {
            renderView.setRenderListener(null);
            renderView.setMountsListener(null);
        }
        if (dataSupport != null) {
            dataSupport.release();
        }
        if (playView != null) {
            playView.setRenderView((IVideoRenderViewInterface) null);
            playView.setOnLiveStateListener((PlayView.OnLiveStateListener) null);
            playView.setLinkFlowListener((LinkFlowListener) null);
            playView.setLayoutManager((LiveLayoutManager) null);
            playView.destroy();
            playView = null;
        }

        rootLayout = null;
        privacyCallback = null;
        videoRenderListener = null;
        pageChangeListener = null;
        liveStateListener = null;
        if (viewPager != null) {
            viewPager.setPagerAdapter((PagerAdapter) null);
        }

        pagerAdapter = null;

        // A CheckinEvent with value 1 is posted on the bus when the room closes.
        EventBusManager.getInstance().getEventBus().post(new CheckinEvent(1));
        if (inputView != null) {
            inputView.release();
            inputView.setKeyBroadCallBack((LiveRoomKeyBroadCallBack) null);
            inputView = null;
        }
        LaShouBaseManager.getInstance().destroy();
        LaShouNoticeManager.getInstance().destroy();

        if (modeDispatch != null) {
            modeDispatch.release();
        }

        if (maixuManager != null) {
            maixuManager.stop();
            maixuManager.release();
        }

        if (chatPushSupport != null) {
            chatPushSupport.setListener((ChatPushSupport.ChatPushSupportListener) null);
            chatPushSupport.release();
            chatPushSupport = null;
        }

        // The layout listener can only be removed while renderView is still set, so this has to
        // come before renderView is cleared.
        if (renderView instanceof View) {
            ((View) renderView).removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }

        renderView = null;
        WorldRedPackageManager.getInstance().setListener("", (WorldRedPackageManager.OnLiveWorldRedPacketListener) null);
        ScreenShotListenManager.getInstance().release();
        StorePraiseManager.clear();
        ProomStateGetter.getInstance().setPublicRoom(false);
        PartyRoomOrderManager.Companion.getInstance().setLinkStatusGetter((WatchesLinkStatusGetter) null);
        if (redPointManager != null) {
            redPointManager.release();
        }
    }

    /**
     * Runs on a background thread because of the BACKGROUND mode; all view work is handed to the
     * UI thread below.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(final ChangeUserBean reason) {
        if (isFinishing()) {
            return;
        }
        if (UserUtilsLite.isLogin()) {
            // An AtomicBoolean is used because a plain local would have to be final to be read in
            // the Runnable; it records whether unread pushes existed when the event arrived.
            AtomicBoolean pushActive = new AtomicBoolean(false);
            if (PushDataManager.getInstance().hasUnread()) {
                pushActive.set(true);
            }
            if (reason != null) {
                setSwitching(reason.isSwitchAccount);
            }
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity may have started finishing between posting and running, so the
                    // check is repeated on the UI thread.
                    if (isFinishing()) {
                        return;
                    }
                    CommentAreaBlockManager.getInstance().reload();
                    // When detached, only the play state is reset; the user panel, the player view
                    // and the red dots are refreshed only when attached.
                    if (detached) {
                        resetPlayState();
                    } else {
                        if (playView != null && playView.userPanel != null) {
                            if (pushActive.get()) {
                                playView.userPanel.setHasNewMessage(true);
                            }
                            playView.userPanel.refresh();
                        }
                        if (playView != null) {
                            playView.onUserChanged();
                        }

                        if (redPointManager != null) {
                            redPointManager.refresh(0);
                        }
                    }
                    // The watch task restarts for the current room after an account change; tjdot
                    // stays empty when there is no feed.
                    if (watchTaskManager != null) {
                        watchTaskManager.reset();
                        String tjdot = "";
                        if (liveFeed != null) {
                            tjdot = liveFeed.tjdot;
                        }
                        watchTaskManager.start(liveRoomId, subTag, tjdot);
                    }
                    // Feeds opened from the focus list lock the pager, and a login change unlocks
                    // it again.
                    if (TextUtils.equals(fromSource, Events.VideoFrom.FOCUSES.name()) && viewPager != null) {
                        viewPager.setLocked(false);
                    }
                }
            });
        }
    }

    /**
     * In a public room only a viewer who holds a mic is disconnected; in a normal room the link
     * disconnect runs without any state check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharelinkColseLinkBean bean) {
        LivingLog.i("EventBus-CihperParse","222222---收到暗号跳转关闭连麦通知");
        if(bean != null){
            if(ProomStateGetter.getInstance().isPublicRoom()){
                LivingLog.i("EventBus-CihperParse","3333---当前为公共房");
                if(playView != null && playView.proomLinkGroup != null && playView.proomLinkGroup.isLinked()){
                    LivingLog.i("EventBus-CihperParse","44444---自己是上麦状态---关麦");
                    playView.proomLinkGroup.closeLink();
                }
            }
            else{
                LivingLog.i("EventBus-CihperParse","55555---当前为普通直播间");
                LivingLog.i("EventBus-CihperParse","6666666---自己是上麦状态---关麦");
                handleLinkDisconnect();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (renderView != null) {
            renderView.setInBackground(false);
        }
        // A privacy room holds its single feed alone in the list, so it is dropped together with
        // its overlay before any other room is opened.
        if (isPrivacy) {
            feedList.clear();
            removeSecretLiveView();
        }
        // The new feed is read before any teardown; without a "focusinfo" extra the current room
        // keeps playing and only the privacy cleanup above has run.
        LiveFeed liveFeed = intent.getParcelableExtra("focusinfo");
        if (liveFeed == null) {
            return;
        }
        clearFeedRelation();
        // The play event is logged with the outgoing room's fields, so it has to run before
        // liveRoomId, anchorBean and background are replaced below.
        EventAgentWrapper.onLivePlayEvent(this, fromSource, liveRoomId, anchorBean == null?"":anchorBean.uid, UserUtilsLite.getUserId(), currentPosition, background, AppEnvLite.getEnterSource());
        // The old player is released before the new feed's fields are assigned, so nothing still
        // bound to the previous room sees the new values.
        releaseVideoPlayer();

        this.liveFeed = liveFeed;
        liveRoomId = liveFeed.relateid;
        background = intent.getStringExtra("background");
        anchorBean = liveFeed.author;
        sn = liveFeed.getSn();
        isPrivacy = liveFeed.isPrivacy();
        int position = 0;
        tag = intent.getStringExtra("tag");
        tagPosition = intent.getIntExtra("tagposition", 0);
        transType = intent.getStringExtra("trans_type");

        if (watchesPagerManager == null) {
            watchesPagerManager = WatchesPagerManager.getInstance();
        }

        if (playView != null) {
            playView.setFeedTag(tag);
        }
        watchesLoadMore = createLoadMore(tag);
        List<LiveFeed> list = watchesPagerManager.getFeedList(tag);

        fromSource = intent.getStringExtra("from");
        if (rotateHelper != null) {
            rotateHelper.resetOrientation();
        }
        subTag = intent.getStringExtra("subtag");
        // A privacy room needs a logged-in viewer; otherwise the login screen is opened and this
        // activity closes without building a feed list.
        if (isPrivacy) {
            if (!UserUtilsLite.isLogin()) {
                jumpToLogin();
                finish();
                return;
            }
            feedList.clear();
            feedList.add(liveFeed);
        } else {
            // A non-empty cached list for the tag replaces the feed list and the intent's
            // "position" picks the start; otherwise the list holds only the incoming feed at index
            // 0.
            if (list != null && list.size() > 0) {
                feedList.clear();
                feedList.addAll(list);
                position = intent.getIntExtra("position", 0);
                currentPosition = position;
            }else{
                feedList.clear();
                feedList.add(0, liveFeed);
                currentPosition = 0;
            }
        }
        feedCount = feedList.size();

        // Vertical swiping is turned off when there is at most one feed, since there is no other
        // room to scroll to.
        if (feedCount <= 1) {
            if (viewPager != null) {
                viewPager.setScrollEnabled(false);
            }
        } else {
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
        }

        // Loading views are tied to pages of the previous list, so both the queue and the lookup
        // by page are emptied before the adapter is refreshed.
        loadingViewQueue.clear();
        loadingViewArray.clear();

        if (loadingView != null) {
            loadingView.setBackgroundUrl(background);
            loadingView.setLoadingText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ax0));
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        if (isPrivacy) {
            scheduleAutoSwitch(0);
        } else {
            if (viewPager != null) {
                // pager page index is offset by one from the feed position
                currentPage = position + 1;
                // With no cached list the pager shows only the single incoming feed, so a loading
                // view is shown after 500 ms instead of firing the page-selected callback.
                if (list == null || list.size() == 0) {
                    viewPager.setCurrentPage(currentPage, false);
                    showLoadingDelayed(500, 0);
                } else {
                    viewPager.setCurrentPage(currentPage, false);
                    // setCurrentPage with smooth scrolling off may not report a selection for the
                    // restored page, so the listener is called directly to start playback of the
                    // cached feed.
                    pageChangeListener.onPageSelected(currentPage);
                }
            }
        }

        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
            if (rotateHelper != null && !rotateHelper.isLandscape()) {
                // The delayed message 21001 is posted only in portrait and one second after the
                // action button is shown.
                handler.sendEmptyMessageDelayed(21001, 1000);
            }
        }
        loadBackgroundImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null) {
            playView.onPause();
        }

        CommentKeyboardPauseEvent event = new CommentKeyboardPauseEvent();
        event.type = 1;
        EventBusManager.getInstance().getEventBus().post(event);
        ScreenShotListenManager.getInstance().stopListen();
        if(modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            modeDispatch.getCurrentMode().onPause();
        }
    }

    @Override
    public void onPlayerError(String url, int state, long time) {
        WarningReportService.Companion.reportPlayerError(liveRoomId, url, state, time);
    }

    @Override
    public void onPlayerFirstFrameTimeout(String url) {
        WarningReportService.Companion.reportFirstFrameTimeout(liveRoomId, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playView != null) {
            playView.onResume();
        }

        if (!fullscreen) {
            ScreenShotListenManager.getInstance().startListen();
        }

        if(modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            modeDispatch.getCurrentMode().onResume();
        }
        // Coming back to the foreground undoes what onStop set up: the audio-mode timer and the
        // player service binding; failures are logged so resume still goes on to refresh the
        // treasure box.
        try {
            cancelTimer();
            unbindLivePlayerService();
            if (proomLink.isAudioMode()) {
                renderView.setAudioMode(false);
            }
        } catch (Throwable e) {
            LivingLog.e("WatchesActivity", "stopService", e);
        }
        TreasureBoxManager.getInstance().refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (renderView != null) {
            renderView.onResume();
        }
        if (ogreController != null) {
            ogreController.resume();
        }
        EventAgentWrapper.onPagestart(getActivity(), WatchesListActivity.class.getName());
        // A privacy room that is not hidden keeps its background state and skips link resume,
        // matching the same condition in onStop.
        if (!isPrivacy || hidden) {
            if (playView != null) {
                playView.setInBackground(false);
            }
            if (renderView != null) {
                renderView.setInBackground(false);
            }

            // Links are resumed only after a real stop, shown by backgroundMode, and not in
            // fullscreen; party rooms, an active multi-PK and normal links each resume through
            // their own object.
            if (backgroundMode && !fullscreen) {
                if (liveFeed.isPRoom) {
                    proomLink.resumeLink(backgroundMode);
                } else {
                    if (playView != null && playView.multiPkGroup != null && playView.multiPkGroup.isLinking()) {
                        playView.multiPkGroup.resume(this);
                    } else {
                        linkWatchWrapper.resumeLink();
                    }
                }
            }
            if (playView != null) {
                playView.onStart();
            }
        }
        // Cleared here so that a later onStart without an onStop in between does not resume links
        // a second time.
        backgroundMode = false;
        MyWalletCache.getInstance().refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player service is bound only when leaving without finishing, so playback can keep
        // going in the background; the bind result is stored in isLinkWatching.
        if (!isFinishing()) {
            try {
                // Binding is limited to API 26 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String userName = anchorBean.getVerifiedName();
                    // Party rooms show the room name in the service instead of the anchor's
                    // verified name.
                    if (liveFeed.isPRoom) {
                        TextUtils.isEmpty(liveFeed.publicroominfo.prname);
                        userName = liveFeed.publicroominfo.prname;
                    }
                    Intent msgIntent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
                    msgIntent.putExtra(LivePlayerService.KEY_NAME, userName);
                    LivingLog.d("xchen_service", "watchesActivity onStop");
                    isLinkWatching = bindService(msgIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                if (proomLink.isAudioMode()) {
                    startAudioModeTimer();
                }
            } catch (Throwable e) {
                Log.e("WatchesActivity", "startForegroundService", e);
            }
        }

        ScreenShotListenManager.getInstance().stopListen();

        if (playView != null) {
            playView.onStop();
        }

        // Set before the background calls below so playView gets true, and read by onStart to
        // decide whether to resume links.
        backgroundMode = true;
        if (!isPrivacy || hidden) {
            if (renderView != null) {
                renderView.setInBackground(true);
            }

            if (playView != null) {
                playView.setInBackground(backgroundMode);
            }
        }
        // Links are paused every time the activity stops, whether or not it is in a privacy room.
        if (linkWatchWrapper != null) {
            linkWatchWrapper.pauseLink();
        }
        proomLink.pauseLink();

        if (playView != null && playView.multiPkGroup != null) {
            playView.multiPkGroup.pause();
        }

        if (renderView != null) {
            renderView.onPause();
        }
    }

}
