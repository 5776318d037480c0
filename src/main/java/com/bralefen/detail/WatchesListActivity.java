package com.bralefen.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VipBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.debuginfo.DebugLookView;
import com.bralefen.detail.exitrecommend.ExitRecommendManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.FaceuListener;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.guard.view.GuardTipsView;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LiquifyManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.live.LiveLoadingView;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * Watch screen for a live room. It implements many listener interfaces so that managers and
 * fragments can call back into the one activity that owns the player, the render view and the
 * pager.
 */
public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {
    /**
     * This is static, so it is shared by every instance of the activity and not reset when a
     * single instance is created or destroyed.
     */
    public static boolean isActivityCreated;
    /**
     * The field is volatile, so a write from one thread is seen by other threads that read the
     * flag.
     */
    public volatile boolean isDestroyed = false;
    public String tag;
    public int tagPosition;
    public String referrer;
    public String exitFrom;
    public String subTag;
    private ActivityRotateHelper rotateHelper;
    private AuchorBean anchorBean = new AuchorBean();
    private int defaultPage = 1;
    private boolean backgroundMode = false;
    /**
     * Using `AtomicBoolean` lets a start be claimed with a single compare-and-set, so two callers
     * cannot both see "not started".
     */
    private AtomicBoolean hasStarted = new AtomicBoolean(false);
    private boolean isPlayerReady = false;
    private VerticalViewPager viewPager;
    private DebugLookView debugLookView = null;
    private boolean hasReportedWatchTime = false;
    private String pendingTag;
    /**
     * The handler is bound to this activity through `WeakHandler.IHandler`, and the message codes
     * above are delivered back to it.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean isLandscapeVideo = false;
    private LiveLoadingView loadingView;
    private boolean isPrivacy = false;
    private String fromSource;
    private String channel;
    private boolean autoPlay;
    private boolean isVisible = true;
    private long lastAct = 0;
    private boolean fullscreen=false;
    private boolean guideShown = false;
    private boolean backgroundPlay = false;
    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private boolean isLinkWatching = false;
    private DataSupport dataSupport = new DataSupport();
    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);
    private boolean isFromDeepLink = false;
    private boolean isFirstFeed = true;
    private MaixuManager maixuManager = new MaixuManager();
    private long lastTime;
    /**
     * Placeholder feed created up front, so a non-null feed object always exists.
     */
    private LiveFeed emptyFeed = new LiveFeed();
    private boolean isActivityReady;
    private boolean detached = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private boolean isBackgroundShown = false;
    private MyTaskRedPointManager redPointManager = null;
    /**
     * The FaceU controller is created with the activity, possibly before a render view exists, so
     * both callbacks do nothing while `renderView` is null.
     */
    private FaceuController faceuController=new FaceuController(new FaceuListener() {
        @Override
        public void showFaceU(String effectPath, RenderGiftInfo info, boolean useFaceDetection, int useEffect3D) {
            if(renderView != null) {
                renderView.showFaceU(effectPath,info,LiquifyManager.getLiquifyData(effectPath), useFaceDetection,useEffect3D);
            }
        }

        @Override
        public void dismissFaceU(boolean clearEffect) {
            if(renderView != null) {
                renderView.dismissFaceU(clearEffect);
            }
        }
    });
    private Ogre3DController ogreController=new Ogre3DController();
    private SeiManager seiManager;
    private SeiBean seiBean;
    private int activeIndex;
    private FaceuGameManager faceuGameManager;
    private EditInputView inputView;
    private WatchesPagerManager watchesPagerManager;
    private long lastWallTime;
    int entryMode = 0;
    private long elapsedTimeSnapshot;
    /**
     * This is an atomic flag so that only one caller at a time can mark a load as in progress.
     */
    private AtomicBoolean isLoadingLock=new AtomicBoolean(false);
    /**
     * Game callbacks reach the views through `playView`. Each call checks `playView` and the
     * target sub-view for null, because either may be absent when a message arrives.
     */
    private FaceuGameManager.IFaceUGameListener faceuGameListener = new FaceuGameManager.IFaceUGameListener() {
        @Override
        public boolean isFinishing() {
            return WatchesListActivity.this.isFinishing();
        }

        @Override
        public boolean isActivityInvalid() {
            return Utils.isActivityInvalid(WatchesListActivity.this);
        }

        @Override
        public void onGameMessage(JSONObject data) {
            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.faceuGameView != null) {
                WatchesListActivity.this.playView.faceuGameView.onGameMessage(data);
            }
        }

        @Override
        public void onGameData(FaceUGameData faceUGameData) {
            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.faceuGameView != null) {
                WatchesListActivity.this.playView.faceuGameView.onGameData(faceUGameData);
            }
        }

        @Override
        public void onGameStop() {
            // On stop, the game panel is reset and the proom view is refreshed. Each is checked on
            // its own, so one missing view does not skip the other.
            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.gamePanel != null) {
                WatchesListActivity.this.playView.gamePanel.reset();
            }

            if (WatchesListActivity.this.playView != null && WatchesListActivity.this.playView.proomView != null) {
                WatchesListActivity.this.playView.proomView.refresh();
            }
        }

        @Override
        public void onGameReady() {
        }
    };

    private WatchesListLoadMore watchesLoadMore;
    private PlayView playView;
    private PopupWindow popupWindow = null;
    private String backupUsign;
    private int feedCount;
    private boolean active;
    private boolean audioLiveMode = false;
    private boolean isPaused;
    private SecretLiveView.PrivacyLiveCallBack privacyCallback = new SecretLiveView.PrivacyLiveCallBack() {

        @Override
        public void onPrivacyBack() {
            // The live session is finished first, and then the loading view, pager scrolling and
            // play view are reset for the privacy screen. Pager scrolling stays disabled after
            // this.
            finishLive(4);
            if(loadingView != null) {
                loadingView.hideLoading();
            }
            if(viewPager != null) {
                viewPager.setScrollEnabled(false);
            }
            if(playView != null) {
                playView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClose() {
            // Closing the privacy view closes the whole watch screen.
            WatchesListActivity.this.finish();
        }

        @Override
        public void onLiveOver() {
            if (playView != null) {
                if (null != anchorBean) {
                    LivingLog.d("zs-live","WatchesListActivity  onCallLiveOver----666666-----mAuchorBean==="+anchorBean.toString());
                }
                // The current feed is played again with the same anchor. The feed's `relateid` is
                // read through the `BaseFeed` type.
                applyPlayFeed(((BaseFeed) liveFeed).relateid, liveFeed, anchorBean, true);
            }
        }

        @Override
        public void onPrivacyPlay(String sn, String usign, String authData) {
            // All three values are required. If any is empty the call is ignored, and the earlier
            // sn, channel and usign stay in place.
            if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(usign) || TextUtils.isEmpty(authData)) {
                return;
            }
            // `authData` is stored in `channel`, the same field that `onPrivacyVerified` fills
            // from its `channel` argument.
            WatchesListActivity.this.sn = sn;
            WatchesListActivity.this.channel = authData;
            WatchesListActivity.this.usign = usign;
            // Rendering starts before the play view is hidden, so the render surface takes over
            // the screen.
            onRenderStart(true);
            if (playView != null) {
                playView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPrivacyVerified(String sn, String extra, String channel, String usign) {
            // Once the activity is finishing, nothing is started or requested.
            if (isFinishing()) {
                return;
            }
            isPrivacy = true;
            if (chatPushSupport != null) {
                chatPushSupport.start();
            }
            // The stream fields are only replaced when both sn and usign are present. The author
            // info request below still runs either way.
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(usign)) {
                WatchesListActivity.this.sn = sn;
                WatchesListActivity.this.channel = channel;
                WatchesListActivity.this.usign = usign;
                if(loadingView != null) {
                    loadingView.showLoading(true);
                }
                secretLiveView.setVisibility(View.GONE);
                // Each message is removed before it is sent again, so at most one of each is
                // queued. A delay of 0 still runs it on a later loop turn, after this callback has
                // returned.
                handler.removeMessages(1031);
                handler.sendEmptyMessageDelayed(1031, 0);
                handler.removeMessages(1010);
                handler.sendEmptyMessageDelayed(1010, 0);
            }
            if (dataSupport != null) {
                // This uses the current `anchorBean`, which is created at construction and so is
                // non-null unless it is replaced.
                dataSupport.requestAuthorInfo(anchorBean.getUid());
            }
        }

        @Override
        public void onDismiss() {

        }
    };
    private int currentStatus;
    private GuardTipsView guardTipsView = null;
    public SecretLiveView secretLiveView;
    private String usign;
    private String sn;
    private int currentPage = 0;
    private String backupSn;
    private String backupRelay;
    private int currentPosition;
    private String shareTitle;
    private String avatarUrl;
    private String background;
    private IVideoRenderViewInterface renderView;
    private RelativeLayout rootLayout;
    private PKViewsGroup pkViewsGroup;
    public String liveId;
    public String liveRoomId;
    public String enterType;
    private String linkId;
    private String transType = "";
    private String envValue;
    private WatchTaskManager watchTaskManager;
    private long enterTimeMs;
    private Timer timer;
    private long leaveTime;
    private int currentPos;
    private TimerTask timerTask;
    private String backgroundUrl;
    private LiveFeed liveFeed;
    private VipBean currentVip;
    private Button actionButton;
    private boolean landscape;
    private String fromPage;
    private Runnable syncDialogTask = new Runnable() {
        @Override
        public void run() {
            // The time is stored before the dialog is built, so the "last shown" time is recorded
            // even if showing the dialog does not complete.
            PreferenceManagerLite.putLong("SyncCompatDialog", System.currentTimeMillis());
            CustomDialogConfirm dialog = new CustomDialogConfirm(getContext());
            dialog.setTitleText(StringUtils.getString(R.string.sync_compat_dialog_title));
            dialog.setContentText(StringUtils.getString(R.string.sync_compat_dialog_message));
            dialog.setConfirmText(StringUtils.getString(R.string.sync_compat_dialog_confirm));
            dialog.show();
        }
    };
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Layout work is posted rather than run inline, so it happens after the current layout
            // pass ends and can read the final render view size. Running it directly would
            // re-layout from inside a layout callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (renderView != null) {
                        // `active` is true when the render view's width and height form a portrait
                        // shape. It is only refreshed when a render view exists; otherwise it
                        // keeps its last value.
                        active = DisplayUtils.isPortraitSize(renderView.getViewWidth(), renderView.getViewHeight());
                    }
                    updateLayout();
                    if (playView != null && playView.layoutHelper != null) {
                        playView.layoutHelper.onLayoutChanged(WatchesListActivity.this);
                    }
                    // The proom views are only refreshed while the proom state says the room is
                    // active, so a layout change outside a proom leaves them alone.
                    if(ProomStateGetter.getInstance().isInProom() && playView != null && playView.proomView != null) {
                        playView.proomView.updateLayout();
                        playView.proomView.updateViews();
                    }
                }
            });
        }
    };
    /**
     * This converts 80 dp to pixels once, when the activity object is built. For example, on a
     * display with density 2.0 it gives 160 px.
     */
    private int guardTipsOffset = DisplayUtils.dip2px(80.0F);
    private String subTag1 = "";
    ExitRecommendManager exitRecommendManager = ExitRecommendManager.getInstance();
}
