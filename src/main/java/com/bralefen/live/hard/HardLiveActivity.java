/*
 * Runs an anchor's camera live broadcast. Camera frames pass through a camera effect widget into
 * the shared VideoRenderEngine. Encoded video comes back through videoRecordListener and encoded
 * audio through audioCapInterf, and both are pushed by the QHVCLiveKitAdvanced held in liveKit.
 * When the anchor links with guests, the plain push is torn down and a WorkerThread host-in engine
 * joins a channel (startLianmai, createSnSession, handler message 11, startPublishing,
 * initLinkSdk). onLeaveChannel, or startHardLive2 followed by prepareHardLive, brings the plain
 * push back. SDK callbacks, push and chat events and the WeakHandler share many fields; the live
 * starts on the server only after recorder event 7 calls requestStartLive.
 */
package com.bralefen.live.hard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.refactor.livefeature.proom.manager.HardLivePartyRoomOrderListener;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.LinkWaitEvent;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.NewEndFragment;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.view.FocusView;
import com.bralefen.live.view.TouchView;
import com.bralefen.live.viewmodule.LiveViewModule;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.performance.BatteryBroadcastReciver;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRecordListener;
import com.bralefen.video_render.IVideoRenderRecorder;
import com.bralefen.video_render.IVideoRenderRecorderListener;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.H264Widget;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.nativecore.utils.LogDebug;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import com.utils.base.BaseEsAACRecord;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.lifecycle.Observer;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.env.WidgetSubZorder;
import com.bralefen.finish.LiveFinishReportManager;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.link.LinkAuchorManager;
import com.bralefen.link.LinkManager;
import com.bralefen.live.LiveControlListener;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.live.viewmodule.LiveCmd;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.push.PushLiveForbiddenBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.widgets.LinkVideoView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Vector;
import org.jetbrains.annotations.NotNull;
import android.graphics.SurfaceTexture;
import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.camera.CameraHelper;
import com.bralefen.link.QuickPkInfo;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveWidget;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import android.graphics.Rect;
import android.view.View;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.location.Location;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.video_render.GestureTransferInfo;
import com.bralefen.video_render.widget.BrightnessListener;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.qihoo.livecloud.livekit.api.QHVCLiveKit;
import com.qihoo.livecloud.tools.Stats;
import com.utils.base.UrlAttr;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.ViewGroup;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.detail.refactor.livefeature.link.LinkPKListenerFactory;
import com.bralefen.dialog.ktv.DialogMVStopTips;
import com.bralefen.link.LinkPKAuthorStateListener;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.HeadSetReceiver;
import com.bralefen.utils.Utils;
import com.prinono.zego.LianMaiListDialog;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;
import java.util.Collections;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.live.bean.ItemData;
import com.bralefen.pk.MultiLinkManager;
import com.bralefen.pk.PkGroupListener;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.MultiSyncPull;
import org.jetbrains.annotations.Nullable;
import android.util.Log;
import com.didiglobal.booster.instrument.ShadowThread;
import com.ixvavan.kuaiya.R;
import com.bralefen.LivePlayerService;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.effvideo.LocalVideoManagerLite;
import com.bralefen.video_render.widget.LiveCameraEffectWidgetListener;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.prinono.zego.widgets.LinkBubbleView;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import com.bralefen.detail.refactor.livefeature.link.LinkStreamParam;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.JobWorker;
import com.lidroid.xutils.BaseBean;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCScheduleCallBack;
import android.media.AudioManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.statistics.Events;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.wallet.bean.WalletBean;
import com.qihoo.livecloud.tools.MD5;
import java.util.Random;
import android.os.Bundle;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.byteeffect.RenderItemInfoInit;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.WidgetZorder;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.live.hd.BeautyConstant;
import com.bralefen.live.utils.FilterUtilsLite;
import com.bralefen.live.utils.MediaPipeUtilsKt;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.render.LiveWidgetFactory;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.base.BeautyProtectCallback;
import com.bralefen.video_render.widget.BaseWidget;
import com.bralefen.video_render.widget.LiveWidgetUpdateFrameListener;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import org.json.JSONException;
import android.content.res.Configuration;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LogUtils;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings;
import android.os.Handler;
import android.view.KeyEvent;
import androidx.lifecycle.ViewModelProviders;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.gift.ReceiveGiftManager;
import com.bralefen.giftnew.repeatgift.RepeatGiftEffectManager;
import com.bralefen.jni.FacePoints;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.performance.BatteryBroadcastReciverListener;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.hardware.Camera;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.detail.debuginfo.DebugInfoManager;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.live.Beans;
import com.bralefen.live.Beans.LiveInfo;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.lidroid.xutils.TaskTicket;
import com.bralefen.dispatch.CloseActivityEvent;
import com.bralefen.link.LivePkPermissionListener;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushChatLinkWraper;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPKAgainBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.bralefen.push.bean.PushPkAgainFromTheOther;
import com.bralefen.push.bean.PushPkMatchingTimeOut;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.bralefen.base.disturb.event.FansGroupEventBus;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.dispatch.H5HappyPKPositionManager;
import com.bralefen.dispatch.H5HappyPkPositionEventBus;
import com.bralefen.fansgroup.FansGroupDialogFragment;

/**
 * The activity is its own PK manager and its own video cover manager: getLianmaiPkManager and
 * getVideoCoverManager both return this, so the PK controller built in getPkController calls back
 * into the overrides near the end of the class.
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener,
        LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener,
        ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {
    /**
     * Set true in onCreate and false in onDestroy; the karaoke restart in controlInterf case 67
     * replays the song only while it is true, so a song ending after teardown is not started
     * again.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);
    private MultiPkGroup multiPkGroup;
    /**
     * Static, so any other screen can see it. onCreate sets it, and finish and onDestroy clear it.
     */
    public static boolean isRunning;
    private final static String TAG = HardLiveActivity.class.getSimpleName();
    private static boolean debugEnabled = false;
    /**
     * Threshold in milliseconds for showQuitConfirmDialog: 20 minutes, or 2 minutes when
     * HttpConstant.DEBUG is set. A live older than this is offered the report path in the quit
     * dialog.
     */
    public static long lastTimestamp;
    private static int defaultSortMode;
    /**
     * Four rows of five values filled in the static block; applyAudioEffectPreset sends row item-2
     * to the five effect slots for preset items 2 to 5.
     */
    private static final float[][] effectPresets;
    /**
     * audioVolume and the gain and tone fields below are static, so they outlive one activity;
     * startAudioEffect pushes the stored values into every new uiControl before create_ex.
     */
    private static int audioVolume;
    private static float audioGain;
    private static float audioGainLeft;
    private static float audioGainRight;
    /**
     * Three view ids filled in the static block; initVideoViews looks up one LinkVideoView per id,
     * in this order.
     */
    private static final int[] sizeTable;
    LinkPkAuchorManager linkPkAuchorManager;
    private LianmaiPkController lianmaiPkController;
    Future pendingTask;
    private RecorderGroup recorderGroup;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    NewEndFragment newEndFragment;
    RelativeLayout layoutContainer;
    private LianmaiPkVideoCoverMgrImpl videoCoverManager;
    private CustomDialogNew customDialog;
    SecretLiveBean secretLiveBean;
    private SeiManager seiManager;
    private LiveCameraEffectWidget cameraEffectWidget;
    ByteBuffer extraBuffer;
    private H264Widget h264Widget;
    private StickerManager stickerManager;
    private String sessionTag;
    private FaceuGameManager faceuGameManager;
    private LiveViewModule liveViewModule;
    private RenderSurfaceView renderSurfaceView;
    private int previewMode;
    private String liveChannel;
    private String liveTopic;
    private IVideoRenderRecorder videoRenderRecorder;
    private String liveLocation;
    private QHVCLiveKitAdvanced liveKit;
    private CreateRecorderSession createRecorderSession;
    private String sessionId;
    private KMusicPlayer musicPlayer;
    private WorkerThread workerThread;
    private String coverPath;
    private ArrayList<String> labels;
    private String liveDescription;
    /**
     * Set when the screen switches from a link back to the plain push. The schedule callback in
     * prepareHardLive then asks the link manager to switch to the new sn once and clears it again.
     */
    private boolean hardLiveStarting;
    private boolean isReady;
    private LiveTaskManager liveTaskManager;
    private LinkWaitEvent linkWaitEvent;
    /**
     * Doubles as the activity result code sent by setResult. exitWithResult shows a toast for -1
     * and -2, and the network event handler ignores every event while it is -1.
     */
    private int cameraFacing = 1;
    /**
     * Starts at -1; loadLiveSettings moves it to 2 through setLiveState. Close dialog, music
     * player creation, recording playback, error counting and network toasts all only act while it
     * is 2.
     */
    private int lastState = -1;
    /**
     * Weak handler delivering to handleMessage on the main thread; SDK threads post recorder
     * states (what 1), screenshots (2) and session results (11, 12) through it. onDestroy drops
     * every pending message and runnable.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean autoFocus = true;
    /**
     * Push bitrate in bits per second: 819200 by default, 1843200 when onCreate finds the 720
     * resolution. Recorder event 101 may later replace it with a value clamped between minBitrate
     * and maxBitrate.
     */
    private int videoBitrate = 819200;
    /**
     * Both bounds are overwritten from preferences in loadLiveSettings (defaults 409600 and
     * 1331200) before any bitrate event can arrive.
     */
    private int minBitrate = 400 * 1024;
    private int maxBitrate = 2048 * 1024;
    private int audioMode = 0;
    /**
     * Holds the portrait and landscape layouts; the link manager, the multi-PK group and the H5
     * position handler all read the current layout from here.
     */
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private FaceuController faceuController = new FaceuController();
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private Ogre3DController ogreController = new Ogre3DController();
    /**
     * Elapsed-realtime stamp taken in onCreate; showQuitConfirmDialog subtracts it from the
     * current elapsed time to get the live's age.
     */
    private long startTime = 0;
    private TouchView touchView = null;
    private FocusView focusView = null;
    private BatteryBroadcastReciver batteryReceiver = null;
    private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
    private boolean channelSupportLink = true;
    /**
     * Listener handed to faceuGameManager in onCreate; progress and results go to the live
     * fragment, and every call tolerates a missing fragment.
     */
    private FaceuGameManager.IFaceUGameListener faceuGameListener = new FaceuGameManager.IFaceUGameListener() {
        /**
         *  收到faceu游戏进度信息
         * */
        @Override
        public void onGameProgress(FaceUGameData gameData) {
            if (liveFragment != null) {
                liveFragment.onFaceUGameProgress(gameData);
            }
        }

        /**
         * 是否游戏支持不受镜像影响
         * */
        @Override
        public boolean isMirrorIgnored() {
            return gameMirrorFlag;
        }

        /**
         *  游戏结束面板关闭
         * */
        @Override
        public void onGameOverPanelClosed() {
            if (liveFragment != null) {
                liveFragment.resetFaceuPanels();
            }
        }

        /**
         *  游戏进入，更新镜像变量
         * */
        @Override
        public void onGameEnter() {
            // Entering a game turns the mirror switch off in the fragment when the stored mirror
            // preference is on, and tells the anchor with a toast.
            boolean mirror = PreferenceManagerLite.getBoolean("live_more_mirror_switch", false);
            if (mirror) {
                ToastUtils.showToast(AppEnvLite.getContext(), "为保证游戏效果，镜像默认开启");
                if (liveFragment != null) {
                    liveFragment.setMirrorSwitch(false);
                }
            }
        }

        /**
         * 收到faceu游戏结果
         * */
        @Override
        public void onGameResult(JSONObject jsonObj) {
            if (liveFragment != null) {
                liveFragment.onFaceUGameResult(jsonObj);
            }
        }

        /**
         * Activity是否是Finishing状态
         * */
        @Override
        public boolean isFinishing() {
            // Lets the game manager stop work once the activity is closing; it reads
            // Activity.isFinishing(), not the isFinishing field of this class.
            return HardLiveActivity.this.isFinishing();
        }
    };

    /**
     * The party room order manager calls this to end the live at once; it leads to finishLive and
     * so to the summary screen.
     */
    private HardLivePartyRoomOrderListener partyRoomOrderListener = () -> stopLiveSession();

    /**
     * Set only by initFromIntent when the orientation type is 0 or 2, after the size pairs were
     * swapped. Elsewhere it selects the side-by-side mix layout, the landscape PK layout, the
     * recorder mirror flag and the horizontal answer to the multi-PK group.
     */
    private boolean gameMirrorFlag = false;
    /**
     * Holds the intent's screen_orientation_type, 1 when absent; 0 and 2 swap the preview, output
     * and video sizes in initFromIntent, and the fragment reads it back through
     * getAudioChannelCount.
     */
    int audioChannelCount = 1;
    /**
     * frameCount and dropFrameCount hold the render view's width and height: first from the
     * intent's WindowWidth and WindowHeight, then from each measured layout change. They size the
     * camera widget viewport and the voice background widget.
     */
    private int frameCount = 0;
    private int dropFrameCount = 0;
    /**
     * Set by pauseLive and used there as a guard so a second pause does nothing; onStart clears it
     * on the way back. While it is set, multiSyncListener skips the PK and icon parts of each
     * sync.
     */
    boolean isStopped = false;
    /**
     * Stays true after the first background pause, so pauseLive reports the user-background
     * statistic only once per activity.
     */
    private boolean isBackgrounded = false;
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    public boolean isMirrorEnabled = true;
    /**
     * previewWidth and previewHeight size the karaoke recording in startRecord; they and the two
     * following fields are swapped for landscape.
     */
    public int previewWidth = 504;
    public int previewHeight = 896;
    public int previewWidth2 = 750;
    public int defaultOutputHeight = 668;
    /**
     * Output size of the render engine and of the link stream; onCreate sets it from the saved
     * resolution, initFromIntent may swap it, and /live/start reports it as width and height.
     */
    private int videoWidth = 360;
    private int videoHeight = 640;
    private int screenRotation = 0;
    private int audioBufferSize = 0;
    /**
     * Read from the intent's needH265 extra. It selects "h265" in startSchedule, video format 16
     * in applyMediaSettings and audioBuffer 1, and lets onCapEs refresh the codec config.
     */
    private boolean isAvccExtraSent = false;
    private boolean isFlipped = false;
    /**
     * Flipped by toggleCameraPreview; stopPreview(true) sets it and resetPreviewState clears it.
     * Virtual-live mode also clears it after re-enabling the stream.
     */
    private boolean cameraPreviewPaused = false;
    float beautyEyeLevel = 0;
    float beautySkinLevel = 0;
    private float beautyLevel = 0.7f;
    private float beautyFilterLevel = 0;
    private float beautyEyeEnlarge = 0;
    private Bitmap snapshotBitmap = null;
    int maxVideoBitrate = 819200;
    /**
     * Set by the fragment's startRecording and cleared by stopRecorder; while false,
     * writeAudioToRecorder passes no audio to recorderGroup.
     */
    private AtomicBoolean isCapturing = new AtomicBoolean(false);
    /**
     * True after startRecord has begun both the AAC and video recorders; onCapAAC feeds the AAC
     * recorder only while it is set and the isFinishing field is false.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * A field apart from Activity.isFinishing(). It goes true when a karaoke recording fails to
     * begin, is being saved or is destroyed, and false after a successful begin or completion.
     * While true, onCapAAC stops feeding the recorder.
     */
    private boolean isFinishing = false;
    /**
     * Audio engine for capture, voice effects and karaoke songs; null until startAudioEffect
     * builds it and again after releaseUiControl. Every caller checks it for null first.
     */
    private UIControl uiControl = null;
    /**
     * maxFps and mediaFlag are passed unchanged to create_ex, and maxFps is also written as the
     * media style of the audio source.
     */
    private int maxFps = 6;
    private int mediaFlag = 0;
    /**
     * Passed to open_audio_cap and to the karaoke recorder's begin; both audio callbacks drop type
     * 1 buffers while it is 1.
     */
    private int audioSource = 1;
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    /** Set in onDestroy; late answers and posted work check it before touching the screen. */
    private boolean activityDestroyed;
    private AtomicBoolean isAudioEffectReady = new AtomicBoolean(false);
    /**
     * Path of the song now playing. stopMusic and stopKtv clear it, and pauseMusic only pauses
     * while it is non-empty.
     */
    private String ktvPath = null;
    private boolean isBlockedFeature = false;
    /**
     * Length of the codec config held in extraBuffer, both stored by onExtraReady and passed
     * together to set_extra and setExtraBuffer.
     */
    int bufferIndex = 0;
    /**
     * Listener set on uiControl; only onCtrlInfo acts, the other callbacks are required by the
     * interface. Every onCtrlInfo path answers true.
     */
    private ControlInterf controlInterf = new ControlInterf() {

        @Override
        public void onCtrlPrepared() {

        }

        @Override
        public void onCtrlCompletion() {

        }

        @Override
        public void onCtrlSeekComplete() {

        }

        @Override
        public boolean onCtrlError(int what, int extra) {
            return true;
        }

        @Override
        public void onCtrlBufferingUpdate(int percent) {

        }

        @Override
        public boolean onCtrlInfo(int what, int extra) {
            // The numeric extra codes only pick the log text; nothing else depends on them.
            String logMessage = "";
            switch (what) {
                // ktv playback moved on, restart it while still active
                case 67:
                    if (musicPlayer != null) {
                        musicPlayer.onPlayComplete(ktvPath);
                    }
                    // The path is saved first because stopKtv clears ktvPath.
                    String path = ktvPath;
                    stopKtv();
                    if (initialized.get()) {
                        playKtvPath(path);
                    }
                    return true;
                // ktv playback failed, extra holds the reason
                case 66:
                    if (musicPlayer != null) {
                        musicPlayer.onPlayError(ktvPath);
                    }
                    stopKtv();
                    if (extra == -1) {
                        logMessage = "io err";
                    } else if (extra == -2) {
                        logMessage = "load err";
                    } else if (extra == -3) {
                        logMessage = "decode err";
                    } else if (extra == -4) {
                        logMessage = "render err";
                    } else if (extra == -5) {
                        logMessage = "other err";
                    }
                    // A code outside -1 to -5 leaves the text empty, so only " ktv " is logged.
                    logMessage = " ktv " + logMessage;
                    LogDebug.i(TAG, logMessage);
                    return true;
            }
            return true;
        }

        @Override
        public void onCtrlSubtileInfo(int lsttotalTiles, int pos, int sttickid, int edtickid) {

        }

        @Override
        public void onCtrlVideoSizeChanged(int width, int height) {

        }

        @Override
        public void onCtrlEditInfo(int cmdvalue, int memspsize, long addrkey, long sampletime) {

        }

        @Override
        public void onCtrlPlayerOpen(SurfaceHolder svh) {

        }

        @Override
        public boolean onCtrlIsCanStart() {
            return true;
        }

    };

    /**
     * Receives each encoded AAC buffer from uiControl's capture and passes it to up to three sinks
     * in turn: the karaoke AAC recorder, recorderGroup and the live kit's transport.
     */
    private audio_cap_interf audioCapInterf = new audio_cap_interf() {

        // Used for recorderGroup only while isCapturing is set; type 1 buffers are dropped while
        // audioSource is 1, the same rule the other two sinks apply.
        private void writeAudioToRecorder(ByteBuffer buffer, int size, long timeStamp, int type) {
            if (isCapturing.get()) {
                if (audioSource == 1 && type == 1) {
                    return;
                }
                if (recorderGroup != null) {
                    recorderGroup.writeAudio(buffer, size, timeStamp, type);
                }
            }
        }

        @Override
        public int onCapAAC(ByteBuffer buffer, int bsize, long collectwallclockts, int type) {
            // The field is read once into a local, so the checks and the call use the same
            // recorder even if destroyRecording nulls the field meanwhile.
            BaseEsAACRecord recorder = aacRecorder;
            if (recorder != null && isRecording.get() && !isFinishing) {
                // 麦克风抢占时，不录制本地音频
                if (audioSource == 1 && type == 1) {
                    return 0;
                }
                // When the recorder answers 3, the stored codec config is handed to it again with
                // set_extra.
                int flag = recorder.onCapAAC(buffer, 0, bsize, collectwallclockts, type);
                if (flag == 3) {
                    if (extraBuffer != null) {
                        recorder.set_extra(extraBuffer, bufferIndex);
                    }
                }
            }
            writeAudioToRecorder(buffer, bsize, collectwallclockts, type);
            QHVCLiveKitAdvanced kit = liveKit;
            if (kit != null) {
                // 麦克风抢占时，不录制本地音频
                if (type == 1 && audioSource == 1) {
                    return 0;
                }
                if (buffer != null) {
                    // Capture time is used only when it is not in the future and at most 500 ms
                    // old. Example: captured at 1000, now 1300, stamp 1000; captured at 1000, now
                    // 1600, stamp 1600.
                    long ts = System.currentTimeMillis();
                    // use the capture time only when it is recent
                    if (collectwallclockts <= ts && ts - collectwallclockts <= 500) {
                        ts = collectwallclockts;
                    }
                    // The copy buffer only grows: it starts at one byte, so the first frame
                    // reallocates it to the frame size, and later smaller frames reuse it.
                    if (audioEncodeBuffer.length < bsize) {
                        audioEncodeBuffer = null;
                        audioEncodeBuffer = new byte[bsize];
                    }
                    buffer.get(audioEncodeBuffer, 0, bsize);
                    if (audioEncodeBuffer != null) {
                        kit.transportEncode(audioEncodeBuffer, bsize, 0, ts);
                    }
                    // The position goes back to zero after the copy, so the ByteBuffer is left as
                    // it came in.
                    buffer.rewind();
                }
            }
            return 0;
        }

        @Override
        public int onErr(int errCode) {
            if (errCode == -1) {
                // Only error code -1 shows a toast; every code returns 0.
                ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.aws));
            }
            return 0;
        }

        @Override
        public int onExtraReady(ByteBuffer buffer, int bsize) {
            extraBuffer = buffer;
            bufferIndex = bsize;
            if (recorderGroup != null) {
                recorderGroup.setAudioExtra(extraBuffer, bsize);
            }
            return 0;
        }
    };
    /**
     * Reused copy buffer for audio frames; it starts at one byte and is grown by onCapAAC.
     */
    byte[] audioEncodeBuffer = new byte[1];
    int audioFrameIndex = 0;
    boolean isAudioMuted = false;
    private Timer timer = null;
    private TimerTask timerTask = null;
    BaseEsAACRecord aacRecorder = null;
    String recordPath = null;
    boolean hasImage = false;
    /**
     * Callbacks from the karaoke AAC recorder. Both stop the video and AAC recorders; only a
     * completed recording plays the recorded file through the music player (while lastState is 2)
     * and pauses the preview fragment.
     */
    private BaseEsAACRecord.recrod_listen recordListener = new BaseEsAACRecord.recrod_listen() {

        @Override
        public void onRecordComplete() {
            stopRecording();
            isFinishing = false;
            if (lastState == 2) {
                if (musicPlayer != null) {
                    musicPlayer.play(recordPath, null, 0);
                }
            }
            if (cameraPreviewFragment != null) {
                cameraPreviewFragment.pauseLive();
            }
        }

        @Override
        public void onRecordErr(int err, int err2) {
            stopRecording();
        }

    };
    /**
     * Sample rate handed to the karaoke AAC recorder's begin.
     */
    private int sampleRate = 44100;
    /**
     * Created once by initRecord and attached to every video recorder; a failure stops the
     * recording.
     */
    private IVideoRenderRecorderListener recorderListener = null;
    /**
     * Set true by markKtvStopped and false by resetPendingState.
     */
    AtomicBoolean isEncoding = new AtomicBoolean(false);
    private long lastEsLogTime = 0;
    /**
     * Receives each encoded video frame from VideoRenderEngine.startRecord and pushes it through
     * liveKit with SEI bytes attached; frames are dropped while liveKit is null.
     */
    private IVideoRecordListener videoRecordListener = new IVideoRecordListener() {

        @Override
        public void onCapEs(ByteBuffer buffer, int size, long timeStamp, long wallTime, int type) {
            if (liveKit != null) {
                if (buffer != null) {
                    long ts = System.currentTimeMillis();
                    // use the capture time only when it is recent
                    if (wallTime <= ts && ts - wallTime <= 1 * 1000) {
                        ts = wallTime;
                    }
                    // Same growth rule as audioEncodeBuffer: the array is replaced only when a
                    // frame is larger than it.
                    if (syncLock.length < size) {
                        syncLock = null;
                        syncLock = new byte[size];
                    }
                    buffer.get(syncLock, 0, size);
                    if (syncLock != null) {
                        // The codec config is refreshed only when isAvccExtraSent is set (an H.265
                        // live, from the intent's needH265) and the frame type is 1.
                        if (isAvccExtraSent) {
                            if (type == 1) {
                                liveKit.updateAvccExtraData(syncLock, size);
                            }
                        }

                        byte[] bytes = null;
                        // SEI bytes come from seiManager; without a manager or bytes, the length
                        // sent is 0.
                        if (seiManager != null) {
                            bytes = seiManager.buildSeiBytes();
                        }
                        liveKit.transportEncodeWithExtenddata2(syncLock, size, bytes, bytes == null ? 0 : bytes.length, 1, ts);
                    }
                    buffer.rewind();
                    long cur = SystemClock.elapsedRealtime();
                    // Logs at most once every 10 seconds, so the frame rate does not flood the
                    // log.
                    if (cur - lastEsLogTime > 10 * 1000) {
                        LogManager.getInstance().i(TAG, "onCapEs = " + size + " - " + timeStamp + " - " + wallTime + " - " + type);
                        lastEsLogTime = cur;
                    }
                }
            }
        }

        @Override
        public void onError(int arg0) {

        }

        @Override
        public void onEof() {

        }

        @Override
        public int onFlag(int arg0) {
            return 0;
        }
    };
    /**
     * Reused copy buffer for video frames, grown by onCapEs.
     */
    byte[] syncLock = new byte[1];
    LiveCloudConfig liveCloudConfig = null;
    int tid = 0;
    String currentMusicName = "";
    String content = "";
    double latitude = 0;
    double latitude2 = 0;
    boolean isBackgroundPaused = false;
    private boolean isCameraOn = true;
    private boolean isLinkStopping = false;
    /**
     * Connection for the live service bound on screen-off; both callbacks only log, and
     * stopLiveService unbinds it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LivingLog.logInfo(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LivingLog.logInfo(TAG, "onServiceDisconnected");
        }
    };
    private boolean isServiceBound = false;
    LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isMuted = false;
    boolean canLocation = false;
    String coverUrl = "";
    boolean isEndingLive = false;
    /**
     * Called by MultiSyncPull for each sync batch and also by the chat handler for type 235. PK
     * and icon values apply only while the live is not stopped; image occupy data and the multi-PK
     * group get every batch.
     */
    private MultiSyncListener multiSyncListener = new MultiSyncListener() {
        @Override
        public void onSyncData(MultiSyncData multiSyncData) {
            if (!isStopped) {
                //连麦PK
                SyncValue linkPk = multiSyncData.getValue("link_pk");
                if (linkPk != null) {
                    LinkPkGetPkInfoBean linkPkGetPkInfoBean = linkPk.toBean(LinkPkGetPkInfoBean.class);
                    if (linkPkGetPkInfoBean != null) {
                        // A link_pk value is used only when it belongs to this live's id.
                        if (linkPkAuchorManager != null && relayInfo != null && relayInfo.liveId.equals(linkPk.getLiveId())) {
                            // new_status 5 marks the newer PK flow. Example: status 4 with
                            // new_status 5 calls onPkStateChanged with true, then again with false
                            // after the switch.
                            boolean isNewPk = linkPkGetPkInfoBean.getNew_status() == 5 ? true : false;
                            LogManager.getInstance().i("pk_new", "HardLiveActivity>onSyncPullListener>onLinkSyncPull>status:" + linkPkGetPkInfoBean.getStatus() + ",new_status:" + linkPkGetPkInfoBean.getNew_status());
                            switch (linkPkGetPkInfoBean.getStatus()) {
                                case 1:
                                    // A ready status still passes the manager's own readiness
                                    // check before onPkReady runs.
                                    if (linkPkAuchorManager != null && linkPkAuchorManager.checkPkReady(linkPkGetPkInfoBean, "pk-syncpull-ready")) {
                                        linkPkAuchorManager.onPkReady(linkPkGetPkInfoBean, true);
                                    }
                                    break;
                                case 3:
                                    linkPkAuchorManager.onPkStateChanged(linkPkGetPkInfoBean, false);
                                    break;
                                case 4:
                                    if (isNewPk) {
                                        linkPkAuchorManager.onPkStateChanged(linkPkGetPkInfoBean, true);
                                    }
                                    break;
                            }
                            if (isNewPk) {
                                linkPkAuchorManager.onPkStateChanged(linkPkGetPkInfoBean, false);
                            }
                        }
                    }

                }


                SyncValue linkPkTopic = multiSyncData.getValue("link_pk_topic");
                if (linkPkTopic != null) {
                    LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean pkOut = linkPkTopic.toBean(LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean.class);
                    if (pkOut != null) {
                        if (linkPkAuchorManager != null && relayInfo != null) {
                            // TextUtils.equals tolerates a null live id on either side.
                            if (TextUtils.equals(relayInfo.liveId, linkPkTopic.getLiveId())) {
                                if (lianmaiPkController != null) {
                                    lianmaiPkController.updatePkTopic(pkOut);
                                }
                            }
                        }
                    }
                }
                if (liveFragment != null) {
                    liveFragment.applyActivityIconSync(multiSyncData);
                    liveFragment.applyBuffAndClubSync(multiSyncData);
                }
            }
            if (liveFragment != null) {
                liveFragment.applyImageOccupySync(multiSyncData);
            }
            // multiPkGroup is never null here: the constructor creates it.
            multiPkGroup.onMultiSyncData(multiSyncData, HardLiveActivity.this);
        }
    };
    private boolean isDisplayed = false;
    Map<String, Float> effectParams = new HashMap<>();
    private AtomicBoolean isPreviewReady = new AtomicBoolean(true);
    private static int sDefaultSortMode;
    private static float audioTone;
    private String channelId;
    private String lastMusicPath;
    private int effectStyle = -1;
    private int audioMode2 = 0;
    private int pushRetryCount = 0;
    private int reconnectCount = 0;
    private int liveMode = 1;
    private AtomicBoolean isReleasing = new AtomicBoolean(false);
    private boolean isPaused = false;
    double fps = 0.0;

    /**
     * Registered for phone state and outgoing call actions; every phone state change, ringing or
     * idle alike, sets phoneCallReceived, which onPause and onResume then act on.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                // 拨出电话
            } else {
                phoneCallReceived = true;
            }
        }
    }

    /**
     * Calls from the live fragment into the activity; setupLiveFragment hands it over with
     * setControlListener.
     */
    LiveControlListener liveControlListener = new LiveControlListener() {
        @Override
        public void showBuffEffect(boolean show, GiftEffectModel data, EffectAnimCallback showCallBackd, boolean showDefaultBuff) {
            // With buff effects disabled in preferences, both showing and releasing buffs are
            // skipped.
            if (PreferenceManager.isBuffEffectEnabled()) {
                if (show) {
                    ogreController.showBuff(data, showCallBackd, showDefaultBuff);
                } else {
                    ogreController.releaseBuffs();
                }
            }
        }

        @Override
        public boolean isLianmaiLive() {
            return isLianmaiState;
        }

        @Override
        public void showGestureEffect(boolean show) {
            if (show) {
                if (cameraEffectWidget != null) {
                    // The gesture layer goes on the render target with the gesture sub z-order,
                    // then the gesture list is refreshed.
                    cameraEffectWidget.attachGesture(renderSurfaceView.getRenderTarget(), WidgetSubZorder.Gesture.ordinal());
                }
                GestureManager.getInstance().refreshGestures();
            } else {
                if (cameraEffectWidget != null) {
                    cameraEffectWidget.detachGesture();
                }
            }
        }

        @Override
        public void addSticker(@NotNull Sticker sticker) {
            // The sticker manager is created on first use and bound to the render target.
            HardLiveActivity.this.initStickerManager();
            stickerManager.addSticker(sticker);
        }

        @Override
        public void switchCamera(IBaseCameraControl.ISwitchCamemaListener iSwitchCamemaListener) {
            HardLiveActivity.this.switchCamera(iSwitchCamemaListener);
        }

        @Override
        public void removeSticker(@NotNull Sticker sticker) {
            HardLiveActivity.this.initStickerManager();
            stickerManager.removeSticker(sticker);
        }

        @Override
        public void togglePreview() {
            HardLiveActivity.this.toggleCameraPreview();
        }

        @Override
        public QHLiveCloudHostInEngine getHostInEngine() {
            if (workerThread == null) {
                return null;
            }
            return workerThread.getHostInEngine();
        }

        @Override
        public boolean isCameraEffectEnabled() {
            return HardLiveActivity.this.isCameraEffectEnabled();
        }

        @Override
        public boolean isLinkEnabled() {
            return HardLiveActivity.this.isLinkEnabled();
        }

        @Override
        public boolean isLiving() {
            return HardLiveActivity.this.isLiving();
        }

        @Override
        public void replyMultiPk(int type, String id, boolean agree) {
            if (multiPkGroup != null) {
                multiPkGroup.replyInvite(type, id, agree);
            }
        }

        // A running lottery blocks a new PK with a toast; otherwise the link manager asks for PK
        // type 1.
        @Override
        public void startPk() {
            EventAgentWrapper.onEvent(HardLiveActivity.this, "live_pk_new");
            if (liveFragment != null && liveFragment.isLotteryActive()) {
                ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.title);
                return;
            }
            if (linkPkAuchorManager != null) {
                linkPkAuchorManager.requestPk(1);
            }
        }

        // Zoom calls are wrapped in try and answer 0 or false on any exception or when no camera
        // widget exists.
        @Override
        public int getMaxZoom() {
            try {
                if (cameraEffectWidget != null) {
                    return cameraEffectWidget.getMaxZoom();
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public int getZoom() {
            try {
                if (cameraEffectWidget != null) {
                    return cameraEffectWidget.getZoom();
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public String getChannel() {
            return HardLiveActivity.this.getChannel();
        }

        @Override
        public void openMultiPk() {
            if (multiPkGroup != null && multiPkGroup.isShowing()) {
                HardLiveActivity.this.updateMultiPkLayout();
            } else {
                // Opening multi-PK mutes first: toggleMute(true) flips isMuted, and
                // updateMultiPkLayout then sends the new state to the group.
                HardLiveActivity.this.toggleMute(true);
                HardLiveActivity.this.updateMultiPkLayout();
            }
        }

        @Override
        public boolean isSupportFlash() {
            // The flash support answer is also copied into the preview fragment.
            if (cameraEffectWidget != null && cameraPreviewFragment != null) {
                boolean hasClass = cameraEffectWidget.isSupportFlash();
                cameraPreviewFragment.setFlashSupported(hasClass);
                return hasClass;
            }
            return false;
        }

        @Override
        public boolean isZoomSupported() {
            try {
                if (cameraEffectWidget != null) {
                    return cameraEffectWidget.isZoomSupported();
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public int getAudioChannelCount() {
            return audioChannelCount;
        }

        @Override
        public LiveCameraEffectWidget getCameraEffectWidget() {
            return cameraEffectWidget;
        }

        @Override
        public void captureScreenshot() {
            HardLiveActivity.this.captureScreenshot();
        }

        @Override
        public void endLiveWithReplay(String ending) {
            HardLiveActivity.this.endLiveSumWithReplay(ending);
        }

        // Answers true only while linking. Otherwise, if the link state is still set, it switches
        // back to the plain push as a side effect, and then answers false.
        @Override
        public boolean isLinkRoom() {
            LinkManager manager = linkPkAuchorManager;
            if (manager != null) {
                if (manager.isLinking()) {
                    return true;
                } else if (isLianmaiState) {
                    handler.removeCallbacks(delayedAuthorRunnable);
                    hardLiveStarting = true;
                    LogManager.getInstance().writeLog(TAG + " isLinkRoom() startHardLive()");
                    HardLiveActivity.this.startHardLive2();
                    HardLiveActivity.this.updateLiveLayout(true);
                    HardLiveActivity.this.updateCameraEffect();
                }
            }
            return false;
        }

        @Override
        public String getLiveId() {
            return HardLiveActivity.this.getLiveId();
        }

        @Override
        public void showLinkDialog() {
            // A link still preparing gets its prepare state set; any other state opens the link
            // list dialog.
            LinkAuchorManager manager = linkPkAuchorManager;
            if (manager != null) {
                if (manager.isLinkPreparing()) {
                    linkPkAuchorManager.setPrepareStatus(gameMirrorFlag, gameMirrorFlag);
                } else {
                    linkPkAuchorManager.showLinkListDialog();
                }
            }
        }

        @Override
        public void updateSticker(@NotNull Sticker sticker) {
            HardLiveActivity.this.initStickerManager();
            stickerManager.updateSticker(sticker);
        }

        @Override
        public void setEffectEnabled(boolean isEnable) {
            HardLiveActivity.this.setEffectEnabled(isEnable);
        }

        @Override
        public boolean setZoom(int zoom) {
            try {
                if (cameraEffectWidget != null) {
                    if (cameraEffectWidget.isZoomSupported()) {
                        return cameraEffectWidget.setZoom(zoom);
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean isPreviewAvailable() {
            // The preview is available only when updateLiveLayout last set it ready and no
            // multi-PK is active.
            return isPreviewReady.get() && !HardLiveActivity.this.isMultiPkActive();
        }

        @Override
        public void selectSticker(@NotNull Sticker sticker) {
            HardLiveActivity.this.initStickerManager();
            stickerManager.selectSticker(sticker);
        }

        @Override
        public void pauseEffects() {
            if (ogreController != null) {
                ogreController.pauseEffects();
            }
        }

        @Override
        public void selectGesture(int position, FenleiArr arr) {
            GestureManager.getInstance().selectGestureArr(position, arr);
        }

        // In the link state the speed comes from onRtcStats and the push status is 0. Otherwise
        // the kit's transport map is read; with no kit, an empty UploadInfo returns.
        @Override
        public LiveControlListener.UploadInfo getUploadInfo() {
            UploadInfo ui = new UploadInfo();
            if (isLianmaiState) {
                ui.speed = audioMode2;
                ui.pushStatus = 0;
                return ui;
            }

            if (liveKit == null) {
                return ui;
            }

            try {
                // The transport map is cloned and every value is read from the copy.
                HashMap<String, String> hashMap = (HashMap<String, String>) liveKit.getTansportInfo().clone();
                long fps = NumberUtils.parseLong(hashMap.get("speed"), 0L);
                ui.speed = fps;
                String packetLostRate = hashMap.get("packetLossRate");
                LivingLog.debug("packetLostRate", packetLostRate);
                // A missing or non-numeric loss rate throws here; the catch keeps the speed
                // already set and leaves pushStatus at its default.
                LiveFinishReportManager.getInstance().addPacketLossRate(Integer.parseInt(packetLostRate));
                int pushStatus = NumberUtils.parseInt(hashMap.get("pushstatus"), 1);
                // The kit's push status maps as 0 to 3, 1 to 0, 2 to 1, 3 to 2, and anything else
                // to 0.
                switch (pushStatus) {
                    case 0:
                        ui.pushStatus = 3;
                        break;
                    case 1:
                        ui.pushStatus = 0;
                        break;
                    case 2:
                        ui.pushStatus = 1;
                        break;
                    case 3:
                        ui.pushStatus = 2;
                        break;
                    default:
                        ui.pushStatus = 0;
                        break;
                }

            } catch (Exception e) {
                if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                    LivingLog.error(TAG, e.getLocalizedMessage());
                }
            }
            return ui;
        }

        @Override
        public void endLiveForbidden(int ending, PushLiveForbiddenBean bean) {
            HardLiveActivity.this.endLiveEnterAdminFrag(ending, bean);
        }

        @Override
        public void showCloseDialog(int ending) {
            HardLiveActivity.this.showCloseLiveDialog(ending);
        }

        @Override
        public void setSortType(int sdp_sort) {
        }
    };

    /**
     * Registered by registerPhoneStatReceiver and unregistered in onDestroy.
     */
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    /**
     * Cleared again by onResume, onStart and startVideoRender, so each phone event is handled
     * once.
     */
    boolean phoneCallReceived = false;
    /**
     * True from startPublishing until onLeaveChannel, or stopLianmai2 without a worker thread,
     * clears it. While true, onPause and onResume do nothing more, bitrate events leave the push
     * alone, and onStart resumes the link instead.
     */
    private boolean isLianmaiState;
    /**
     * Read by startLianmai from linkvideo_mix_stream: empty or any value other than "0" turns
     * mixing on. When on, guests are added to and removed from mixStreamRegions.
     */
    private boolean isNeedMixStream;
    /**
     * Read by startLianmai from linkvideo_back_change_sn, true only for a value other than "0".
     * While false, prepareHardLive puts the current sn on the new kit before scheduling.
     */
    private boolean flashOn;
    private SeiManager.DispatchSei dispatchSei;
    /**
     * True from startHardLive2 until the channel is left or recorder event 7 arrives. While set,
     * onStopNormalPublish waits instead of stopping the link.
     */
    private boolean beautyEnabled;
    /**
     * Set by releaseLinkResources after leaving the channel for a forced switch; onLeaveChannel
     * then rebuilds the link into invitedRoomId, and startLianmai clears it.
     */
    boolean isForcedSwitchHandled;
    /**
     * Set after the push returns from a link and cleared by stopLianmai2; onLeaveChannel restarts
     * video rendering when it is set, and isCameraEffectEnabled also needs it.
     */
    private boolean effectEnabled;
    /**
     * Lets only one link session request run: createSnSession clears it before preparing, and
     * handler messages 11 and 12 set it again.
     */
    private boolean isAutoRetry;
    /**
     * Mixing and mix layout updates need it non-empty; the same value goes to /live/start as
     * push_url.
     */
    private String pushUrl;
    LiveCloudConfig cloudConfig;
    /**
     * Mix regions sent to the host-in engine; initLinkSdk clears it and adds the anchor's own
     * full-frame region first, and guests follow it.
     */
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions;
    /**
     * Counts channel losses and 3601 errors since the last successful join; the retry policy in
     * hostInCallBackEvent reads it.
     */
    private int lianmaiRetryCount;
    HostInCallBackEvent hostInCallBackEvent;
    /**
     * True when startLianmai was forced by an invite; joinLianmaiChannel then joins invitedRoomId
     * instead of channelId.
     */
    private boolean forbidden;
    private String invitedRoomId;
    private boolean coverShown;
    private LinkVideoView.SmallVideoControlListener smallVideoControlListener;
    /**
     * Cached decor view height, read once on the first bottom change and reused afterwards.
     */
    private int decorViewHeight;
    /**
     * Runnable that switches a link back to the plain push unless a link is live; it is removed
     * from the handler wherever a link starts or the switch happens directly.
     */
    public Runnable delayedAuthorRunnable;
    private LaboratoryMainInfo laboratoryInfo;
    private ArrayList<String> labSettingNames;
    private Observer<LiveCmd> liveCmdObserver;
    private Observer<List<String>> liveTopicObserver;
    private Runnable pendingRunnable;
    private H5SyncPullListener h5SyncPullListener;

    static {
        // Release builds give the quit dialog a 20-minute threshold.
        lastTimestamp = 20 * 60 * 1000;
        // shorter interval in debug builds
        if (HttpConstant.DEBUG) {
            lastTimestamp = 2 * 60 * 1000;
        }
        sDefaultSortMode = 44100;
        // The array is built as float[4][5] through reflection and filled value by value.
        effectPresets = (float[][]) Array.newInstance(float.class, 4, 5);
        effectPresets[0][0] = 0.2294F;
        effectPresets[0][1] = 0.7121F;
        effectPresets[0][2] = 0.1255F;
        effectPresets[0][3] = 0.7186F;
        effectPresets[0][4] = 0.4286F;
        effectPresets[1][0] = 0.8528F;
        effectPresets[1][1] = 0.842F;
        effectPresets[1][2] = 0.8528F;
        effectPresets[1][3] = 0.8571F;
        effectPresets[1][4] = 0.5F;
        effectPresets[2][0] = 0.842F;
        effectPresets[2][1] = 0.29F;
        effectPresets[2][2] = 0.6537F;
        effectPresets[2][3] = 0.6688F;
        effectPresets[2][4] = 0.4784F;
        effectPresets[3][0] = 0.2727F;
        effectPresets[3][1] = 0.5823F;
        effectPresets[3][2] = 0.5931F;
        effectPresets[3][3] = 0.5801F;
        effectPresets[3][4] = 0.5823F;
        // The live SDK helper is initialised once, when the class loads.
        QhvcSdkHelper.getInstance().init();
        audioVolume = 0;
        audioTone = 0.0f;
        audioGainLeft = 0.6f;
        audioGainRight = 0.6f;
        sizeTable = new int[]{com.ixvavan.kuaiya.R.id.dk8, com.ixvavan.kuaiya.R.id.dk9, com.ixvavan.kuaiya.R.id.dk_};
    }
    private static boolean adjustDataRateSwitch = false;
    private static int savedLiveState;
    private int livingType;
    public boolean mirrorEnabled = true;
    private boolean refreshRender;

    /**
     * The constructor builds the anonymous listeners and runnables that need the instance; none of
     * them do work until a later callback.
     */
    public HardLiveActivity() {
        new ArrayList<>();
        isLianmaiState = false;
        forbidden = false;
        refreshRender = true;
        dispatchSei = new SeiManager.DispatchSei() {
            @Override
            public void onSei(int seqId, @NotNull SeiBean seiContent) {
            }
        };
        beautyEnabled = false;
        isForcedSwitchHandled = false;
        effectEnabled = false;
        isAutoRetry = true;
        pushUrl = null;
        cloudConfig = null;
        mixStreamRegions = new Vector<>();
        lianmaiRetryCount = 0;
        // Callbacks from the link engine, registered with HostInCallback in initLinkSdk and
        // removed when the worker thread exits or in releaseResources.
        hostInCallBackEvent = new HostInCallBackEvent() {
            @Override
            public void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            }

            @Override
            public void onJoinChannelSuccess(final String channel, String uid, int elapsed) {
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onJoinChannelSuccess channel:" + channel + ",uid:" + uid + "，elapsed：" + elapsed);
                // A successful join resets the retry count, points the render output at the worker
                // thread's surface, and asks the link manager to switch the stream to channelId.
                lianmaiRetryCount = 0;
                if (workerThread != null) {
                    SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(videoWidth, videoHeight);
                    VideoRenderEngine engine = VideoRenderEngine.instance;
                    engine.setOutputSurface(surfaceTexture, videoWidth, videoHeight, 15);
                    engine.setHostInEngine(workerThread.getHostInEngine());
                }
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity switchStreamRequest mLianmaiSN:" + channelId);
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.switchStreamRequest(channelId, true, false);
                }
            }

            @Override
            public void onRtcStats(final QHLiveCloudEngineEventHandler.RtcStats stats) {
                if (stats != null) {
                    // Transmit bitrate divided by 8 becomes the link-state speed in getUploadInfo;
                    // example: 800 kbit/s gives 100.
                    audioMode2 = stats.txKBitRate / 8;
                    int size = stats.txPacketLossRate;
                    LiveFinishReportManager.getInstance().addPacketLossRate(size);
                }
            }

            @Override
            public void onUserOffline(final String uid, int reason) {
                LogManager.getInstance().log("lianmai onUserOffline(uid = " + uid + ",reason = " + reason + ")");
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onUserOffline uid:" + uid + "，reason：" + reason);
                // Reason 0 is ignored; any other reason removes the guest from the link and
                // reports a warning.
                if (reason == 0) {
                    return;
                }
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onLinkUserOffline(uid, true);
                }
                if (relayInfo != null) {
                    WarningReportService.instance.reportLinkWarning(relayInfo.liveId, channelId, -1, reason, "onUserOffline", true, uid);
                }
            }

            @Override
            public void onConnectionLost(int errCode) {
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onConnectionLost errCode:" + errCode);
                LogManager.getInstance().log("lianmai onConnectionLost(errCode = " + errCode + ") mLianmaiRetryCount = " + lianmaiRetryCount);
                // Retry policy: counts 0 to 2 rejoin at once, 3 to 5 rejoin after 5 seconds, and 6
                // or more end the live. The count rises after each decision, so the seventh loss
                // in a row ends it. A delayed rejoin is skipped if the link state was cleared
                // meanwhile.
                if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLianmaiState) {
                                joinLianmaiChannel();
                            }
                        }
                    }, 5000L);
                } else if (lianmaiRetryCount < 6) {
                    if (isLianmaiState) {
                        joinLianmaiChannel();
                    }
                } else {
                    LogManager.getInstance().log("HardLiveSurfaceViewActivity lianmai onConnectionLost onFailure onError == " + errCode);
                    endLiveEnterSumView();
                }
                ++lianmaiRetryCount;
                if (relayInfo != null) {
                    WarningReportService.instance.reportLinkWarning(relayInfo.liveId, channelId, -1, errCode, "onConnectionLost", true, UserUtilsLite.getUserId());
                }

            }

            @Override
            public void onRemoteVideoStats(final QHLiveCloudEngineEventHandler.RemoteVideoStats stats) {
                LivingLog.info("network", "network---onRemoteVideoStats:" + stats);
            }

            @Override
            public void onLocalVideoStats(QHLiveCloudEngineEventHandler.LocalVideoStats stats) {
                LivingLog.info("network", "network---onRemoteVideoStats:" + stats);
            }

            @Override
            public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
                LivingLog.info("network", "network-----uid:" + uid + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                if (liveFragment != null && TextUtils.equals(UserUtilsLite.getUserId(), uid)) {
                    liveFragment.updateNetworkQuality(txQuality);
                }
            }

            @Override
            public void onError(int err, int code) {
                LogManager.getInstance().log("lianmai onError(err = " + err + ") code=" + code);
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onError err:" + err + "，errorCode：" + code);
                // Only error 3601 is retried, with the same policy as a lost connection; every
                // error is reported.
                if (err == 3601) {
                    if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isLianmaiState) {
                                    joinLianmaiChannel();
                                }
                            }
                        }, 5000L);
                    } else if (lianmaiRetryCount < 6) {
                        if (isLianmaiState) {
                            joinLianmaiChannel();
                        }
                    } else {
                        LogManager.getInstance().log("HardLiveSurfaceViewActivity lianmai error onFailure onError == " + err + " code=" + code);
                        endLiveEnterSumView();
                    }
                    ++lianmaiRetryCount;
                }
                if (relayInfo != null) {
                    WarningReportService.instance.reportLinkWarning(relayInfo.liveId, channelId, err, code, "onError", true, UserUtilsLite.getUserId());
                }
            }

            @Override
            public void onFirstRemoteVideoFrame(final String uid, int width, int height, int elapsed) {
                LivingLog.debug(TAG, "onFirstRemoteVideoFrame uid=" + uid + " width=" + width + " height=" + height);
                LogManager.getInstance().log("lianmai onFirstRemoteVideoFrame(uid = " + uid + ",width = " + width + ",height = " + height + ",elapsed+" + elapsed + ")");
                // The widget learns the remote size on the callback thread; the link manager is
                // updated on the main thread.
                LiveWidget widget = VideoRenderEngine.instance.getLiveWidget(uid);
                if (widget != null){
                    widget.onSizeChanged(width,height);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (linkPkAuchorManager != null) {
                            // A waiting PK moves to status 3 once the guest's first frame arrives,
                            // and that guest is stored as the quick PK partner.
                            if (linkPkAuchorManager.isPkWaiting()) {
                                linkPkAuchorManager.setPkStatus(3);
                            }
                            linkPkAuchorManager.onRemoteVideoReady(uid);

                            LivingLog.debug("LinkPkAuchorManager", "-----linkPkAuchor onFirstRemoteVideoFrame");
                            if (relayInfo != null) {
                                linkPkAuchorManager.setQuickPkInfo(new QuickPkInfo(relayInfo.liveId, uid));
                                linkPkAuchorManager.setQuickPkReady(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
                LogManager.getInstance().log(TAG + ",onLeaveChannel isResetLink =" + isForcedSwitchHandled);
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onLeaveChannel isResetLink:" + isForcedSwitchHandled);
                // The rest runs on the main thread because it touches views and the link manager.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onLeaveChannel");
                        beautyEnabled = false;
                        // A forced switch exits the worker thread and starts a new link into
                        // invitedRoomId instead of returning to the plain push.
                        if (isForcedSwitchHandled) {
                            workerThread.exit(false);
                            workerThread = null;
                            HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
                            startLianmai(true, invitedRoomId);
                            return;
                        }
                        if (workerThread != null) {
                            workerThread.exit(true);
                            workerThread = null;
                            HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
                        }
                        isLianmaiState = false;
                        updateFragmentRecordState();
                        LogManager.getInstance().log(TAG + ",isLianmaiState = false");
                        if (handler != null) {
                            handler.removeCallbacks(delayedAuthorRunnable);
                        }
                        if (liveFragment != null) {
                            liveFragment.setHostPaused(false);
                        }
                        if (effectEnabled) {
                            startVideoRender();
                        }
                        // An active multi-PK group also stops the plain push after the channel is
                        // left.
                        if (multiPkGroup != null && multiPkGroup.isActive()) {
                            LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onLeaveChannel stopHardLive");
                            stopHardLive();
                        }
                    }
                });
            }
        };
        isNeedMixStream = false;
        invitedRoomId = null;
        coverShown = false;
        // Controls for the small guest video views built in initVideoViews.
        smallVideoControlListener = new LinkVideoView.SmallVideoControlListener() {
            @Override
            public void onAttached(LinkVideoView view) {
                // A dropped view is clamped inside the render surface. Example: surface 400 wide,
                // view 120 wide at x 300, moved to x 280; at x -20, moved to 0.
                if (view.getX() < 0.0f) {
                    view.setX(0.0f);
                } else if (view.getX() + view.getWidth() > renderSurfaceView.getWidth()) {
                    view.setX(renderSurfaceView.getWidth() - view.getWidth());
                }
                if (view.getY() < 0.0f) {
                    view.setY(0.0f);
                } else if (view.getY() + view.getHeight() > renderSurfaceView.getHeight()) {
                    view.setY(renderSurfaceView.getHeight() - view.getHeight());
                }
            }

            @Override
            public void onMuteToggled(boolean muted) {
            }

            @Override
            public void onMuteReset(boolean muted) {
            }

            @Override
            public void onMuteChanged(boolean isItemAudioMuted) {
            }

            @Override
            public void onWindowShown() {
            }

            @Override
            public void onCloseClicked(LinkVideoView view) {
                showDisconnectLinkDialog(view.getSlaveLink());
            }

            @Override
            public void onGuestClick(SlaveLink slaveLink) {
                showSlaveProfile(slaveLink);
            }

            @Override
            public void onDragEnd() {

            }

            @Override
            public void onSeiMeta(String uid, int payloadType, long mTimeStamp, byte[] metaData) {
            }

            @Override
            public RenderItemInfo createRenderItem(String channel, String sn, String usign, boolean isAudioOnly, boolean isMuting) {
                // The audio-only and muting flags are not passed on. Every item is created with
                // the fixed name "live_bralefen_v2".
                return HardLiveActivity.this.createRenderItem("live_bralefen_v2", channel, sn, usign);
            }

            @Override
            public TargetScreenSurface getTargetScreen() {
                return HardLiveActivity.this.renderSurfaceView.getTargetScreenSurface();
            }

            @Override
            public void onRenderEvent(String uid, String sn, RenderItemInfo.RenderType eventType) {
                HardLiveActivity.this.refreshRenderForUser(uid, sn, eventType, true);
            }
        };
        multiPkGroup = new MultiPkGroup();
        decorViewHeight = 0;
        // If a link is live, the runnable does nothing and is removed; otherwise it switches back
        // to the plain push.
        delayedAuthorRunnable = new Runnable() {
            @Override
            public void run() {
                if (linkPkAuchorManager != null
                        && linkPkAuchorManager.isLinking()) {
                    handler.removeCallbacks(delayedAuthorRunnable);
                } else {
                    hardLiveStarting = true;
                    LogManager.getInstance().log(TAG + " switchNormalRunnable startHardLive()");
                    startHardLive2();
                }
            }
        };
        laboratoryInfo = null;
        labSettingNames = new ArrayList<>();
        // Live mode changes from LiveViewModule. Modes 0, 1 and 2 set livingType to the same
        // number and the draw mode to 2, 4 and 3, matching the mode types initLiveRenderWidget
        // chooses. Mode 3 only refreshes the virtual background. The mode 0 to 2 branches use
        // cameraEffectWidget without a null check.
        liveCmdObserver = new Observer<LiveCmd>() {
            @Override
            public void onChanged(LiveCmd liveCmd) {
                LogManager.getInstance().logWithTag(TAG, "virtuallive mode change = " + (liveCmd != null ? liveCmd.mode : ""));
                LivingLog.debug(TAG, "切换模式。。。。。");
                if (liveCmd == null) {
                    return;
                }
                switch (liveCmd.mode) {
                    case 0: {//正常模式
                        cameraEffectWidget.setDrawCamera(true);
                        setEffectEnabled(PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));
                        cameraEffectWidget.setTargetSurface(renderSurfaceView.getTargetScreenSurface(), true, true);
                        cameraEffectWidget.setDrawEffectMode(2);
                        faceuController.restoreFaceU();
                        ogreController.setVirtualLiveActive(false, cameraEffectWidget, renderSurfaceView.getTargetScreenSurface());
                        VideoRenderEngine.instance.setVideoBitrate(videoBitrate);
                        // Each mode sends its SEI so viewers learn the mode and backgrounds; mode
                        // 1 passes the command's extra and data strings.
                        sendLiveSei(false, "", "");
                        livingType = 0;
                    }
                    break;
                    case 1: {//+图模式
                        cameraEffectWidget.setTargetSurface(renderSurfaceView.getTargetScreenSurface(), false, false);
                        cameraEffectWidget.setDrawEffectMode(4);
                        faceuController.resetWidget();
                        ogreController.setVirtualLiveActive(false, cameraEffectWidget, renderSurfaceView.getTargetScreenSurface());
                        sendLiveSei(false, liveCmd.extra, liveCmd.data);
                        livingType = 1;
                    }
                    break;
                    case 2: {//虚拟直播
                        // Virtual live turns a paused stream back on before drawing the camera.
                        if (cameraPreviewPaused) {
                            cameraPreviewFragment.setFlashEnabled(false);
                            cameraPreviewFragment.setStreamState(false, false);
                            cameraPreviewPaused = false;
                        }
                        cameraEffectWidget.setDrawCamera(true);
                        setEffectEnabled(PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));
                        cameraEffectWidget.setTargetSurface(renderSurfaceView.getTargetScreenSurface(), false, false);
                        cameraEffectWidget.setDrawEffectMode(3);
                        ogreController.setVirtualLiveActive(true, cameraEffectWidget, renderSurfaceView.getTargetScreenSurface());
                        sendLiveSei(false, "", "");
                        livingType = 2;
                    }
                    break;
                    case 3: {
                        ogreController.updateVirtualBg(cameraEffectWidget, renderSurfaceView.getTargetScreenSurface(), false);
                    }
                }
            }
        };
        liveTopicObserver = new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                ogreController.setLiveIds(strings);
            }
        };
        // Reports network state every second and posts itself again; postPendingRunnable starts it
        // in onCreate, and only onDestroy's removeCallbacksAndMessages stops it.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                reportNetworkInfo();

                handler.postDelayed(this, 1000);
            }
        };
        h5SyncPullListener = new H5SyncPullListener() {

        };
    }

    /**
     * Song length from uiControl, 0 without one; resumeMusic passes it to the music player.
     */
    private long getAudioDuration() {
        long duration = 0;
        if (uiControl != null) {
            duration = uiControl.audGetDur();
        }
        return duration;
    }

    /**
     * Gains are stored only while uiControl exists; startAudioEffect passes the stored static
     * values to each new control.
     */
    private void setAudioScale(float left, float right) {
        if (uiControl != null) {
            audioGainLeft = left;
            audioGainRight = right;
            uiControl.audSetScale(left, right);
        }
    }

    /**
     * A thrown check counts as available.
     */
    private boolean isCameraAvailable() {
        boolean result = true;
        try {
            result = CameraHelper.isCameraAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String liveLabel;
    private String backgroundId;
    private boolean isVoice;

    private boolean isLinkMode = false;
    public boolean isFrontCamera = true; // 默认使用前置摄像头
    private AtomicBoolean cameraOpened = new AtomicBoolean(false);
    private AtomicBoolean previewStarted = new AtomicBoolean(false);

    boolean cameraReleased = false;
    String headerUrl = "";
    double longitude = 0;
    boolean isOutside = false;
    private boolean needSaveLabel = true;

    private boolean isLinkMicLive;
    private boolean isReconnecting;
    private String lianmaiRtmp;

    private void requestLaboratoryInfo() {
        // A null response is routed to onFailure, which only logs; laboratoryInfo keeps its last
        // value.
        ModelRequestListener<LaboratoryMainInfo> listener = new ModelRequestListener<LaboratoryMainInfo>() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, LaboratoryMainInfo info) {
                LivingLog.logInfo("setlabview", "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
            }

            @Override
            public void onResponse(LaboratoryMainInfo info) {
                if (info != null) {
                    laboratoryInfo = info;
                    applyLabSettings(laboratoryInfo);
                } else {
                    onFailure(null, -1000, "\u6570\u636e\u89e3\u6790\u5931\u8d25\u6216\u8005\u6570\u636e\u4e0d\u5168", null);
                }
            }

            @Override
            public void onAsyncResponse(LaboratoryMainInfo info) {
            }
        };
        HttpClient.addRequest(new ModelRequest<>(HttpConstant.Laboratory.MAIN_INFO, listener));
    }

    private void cancelFragmentTask() {
        if (liveFragment != null) {
            // Message 12001 is the delayed tip hide; removing it first keeps a pending copy from
            // firing after the tip was hidden here.
            handler.removeMessages(12001);
            liveFragment.hideTipsView();
        }
    }

    /**
     * The widget applies the switch to the render target, and the 3D controller follows it.
     */
    private void setEffectEnabled(boolean enabled) {
        if (cameraEffectWidget != null) {
            cameraEffectWidget.setEffectEnabled(renderSurfaceView.getRenderTarget(), enabled);
        }
        ogreController.setImageEnabled(enabled);
    }

    /**
     * Music and audio effects stop first, then the camera widget is let go (it leaves the widgets by
     * uid) and the render target is released, then the kit; the state callback is cleared before
     * stop so no state change is delivered during teardown.
     * liveKit is nulled so a second call skips the kit part.
     */
    private void stopLiveKit(int reason) {
        // Tearing down the render before the kit stops means no more encoded frames reach it.
        stopMusic();
        stopAudioEffect();
        VideoRenderEngine engine = VideoRenderEngine.instance;
        engine.stopRecord();
        engine.removeFromScreen(renderSurfaceView.getSurface(), cameraEffectWidget, true);
        engine.releaseSurface(renderSurfaceView.getRenderTarget(), true);
        if (liveKit != null) {
            liveKit.setStateCallback(null);
            liveKit.setTransH264(0);
            liveKit.stop(reason);
            liveKit.release();
            liveKit = null;
        }
    }

    private void refreshFragment() {
        if (liveFragment != null) {
            liveFragment.refresh();
        }
    }

    private synchronized void setAudioTone(float tone) {
        audioTone = tone;
        if (uiControl != null) {
            uiControl.audSetTone(tone);
        }
    }

    /**
     * Paths differ by live kind. A voice link only mutes the microphone, and a multi-PK only
     * pauses the group. A plain live stops the music, releases the camera if the preview ran,
     * pauses guest drawing and pauses the publish. Every path pauses recording and rendering first
     * and shows the away notice.
     */
    private void pauseLive() {
        if (isStopped) {
            return;
        }
        isStopped = true;
        if (recorderGroup != null) {
            recorderGroup.pause();
        }
        if (cameraEffectWidget != null) {
            cameraEffectWidget.pause();
        }
        VideoRenderEngine engine = VideoRenderEngine.instance;
        engine.setRenderPaused(true);
        engine.pause();
        if (isLinkMicLive) {
            pauseLinkMic();
            notifyBackground();
            return;
        }
        if (multiPkGroup != null && multiPkGroup.isActive()) {
            multiPkGroup.pause();
            notifyBackground();
        } else {
            pauseMusic();
            stopMusic();
            if (previewStarted.get()) {
                stopPreview(true);
                if (cameraOpened.get()) {
                    cameraReleased = true;
                    if (cameraPreviewFragment != null) {
                        cameraPreviewFragment.releaseCamera();
                    }
                }
            }
            if (!isBackgrounded) {
                // The background statistic is reported only on the first pause and only once a
                // cloud config exists.
                if (liveCloudConfig != null) {
                    Stats.userBackground(liveCloudConfig.getSid());
                }
            }
            pauseLinks();
            if (cameraPreviewFragment != null) {
                notifyBackground();
                QHVCLiveKit kit = liveKit;
                if (kit != null) {
                    kit.pausePublish();
                }
            }
        }
    }

    /** The karaoke song stops: the play timer ends and the song leaves the mix. */
    private void stopMusic() {
        cancelTimerTask();
        if (uiControl != null) {
            uiControl.endKTV();
        }
        ktvPath = null;
    }

    /** The karaoke song holds where it is (resumeMusic goes on from there). */
    private void pauseMusic() {
        if (uiControl != null && !TextUtils.isEmpty(ktvPath)) {
            uiControl.pause();
        }
    }

    /** The voice effects (tone, gain, presets) are let go; startAudioEffect makes them again. */
    private void stopAudioEffect() {
        releaseUiControl();
        isAudioEffectReady.set(false);
    }

    /** A voice-link live in the background: the anchor's microphone leaves the link channel. */
    private void pauseLinkMic() {
        // The worker thread is read into a local so both checks and the mute use the same
        // instance.
        WorkerThread thread = workerThread;
        if (thread != null && thread.getHostInEngine() != null) {
            thread.getHostInEngine().muteLocalAudioStream(true);
        }
    }

    /** The guests' pictures stop being drawn while the anchor is away. */
    private void pauseLinks() {
        if (linkPkAuchorManager != null && linkPkAuchorManager.isLinking()) {
            VideoRenderEngine.INSTANCE.setRenderPaused(true);
        }
    }

    /** The live screen and the preview are told that the anchor left the app. */
    private void notifyBackground() {
        isBackgroundPaused = true;
        if (liveFragment != null) {
            liveFragment.setHostPaused(true);
        }
    }

    /** Stops the camera preview of the host-in engine; release also marks the preview paused. */
    private void stopPreview(boolean release) {
        // Stopping always mutes and stops the host-in preview and detaches the render output.
        stopPreviewEngine();
        if (release) {
            cameraPreviewPaused = true;
            previewStarted.set(false);
        }
    }

    /** The live ends at once (the room was taken over): the preview closes to the summary. */
    private void finishLive() {
        closePreview();
    }

    /** The anchor confirmed ending the live in the quit dialog. */
    private void quitLive() {
        if (dialog != null) {
            dialog.dismiss();
        }
        closePreview();
    }

    /** The layout of this live screen is the landscape split (the landscape screens say so). */
    public boolean isLandscapeLayout() {
        return false;
    }

    public boolean isLandscape() {
        return false;
    }

    /** Whether this screen can run a live of the given layout version; the portrait screen runs all. */
    public boolean supportsVersion(int version) {
        return true;
    }

    /** The screen, phone and network receivers. */
    private void initComponents() {
        // registerScreenReceiver registers the screen receiver and the phone, network, EventBus
        // and gift listeners.
        registerScreenReceiver();
    }

    /** The live started on the server: the live screen counts the live as running from now. */
    private void initLiveRoom() {
        if (liveFragment != null) {
            liveFragment.onLiveStarted();
        }
    }

    /** Parts that need the live id: the link and PK manager with its PK listeners. */
    private void initLiveComponents() {
        if (linkPkAuchorManager == null) {
            initLinkPkManager();
            setLinkPkListenerFactory();
        }
    }

    private boolean isLiving() {
        return liveFragment != null && liveFragment.isLiving();
    }

    private boolean isLiveStarted() {
        // Streaming means the fragment reports living and a push kit exists.
        return isLiving() && liveKit != null;
    }

    private boolean isLiveRunning() {
        return LiveFragment.isLiveRunning();
    }

    private boolean isCameraEffectEnabled() {
        return effectEnabled && cameraEffectWidget != null;
    }

    private boolean isLinkEnabled() {
        return channelSupportLink;
    }

    private String getChannel() {
        return liveChannel;
    }

    private String getLiveId() {
        return relayInfo != null ? relayInfo.liveId : null;
    }

    /** A song of the karaoke panel is about to play: the voice effects must be up; 0 when the file can be played. */
    private int prepareMusicFile(String musicPath) {
        // Answers -1 for an empty or missing file; with no audio engine it builds one and returns
        // that result (0, -1 or -2).
        if (TextUtils.isEmpty(musicPath) || !new java.io.File(musicPath).exists()) {
            return -1;
        }
        if (uiControl == null) {
            return startAudioEffect();
        }
        return 0;
    }

    /** Tapping a linked guest's bubble asks whether to end that link. */
    private void showDisconnectLinkDialog(final SlaveLink slaveLink) {
        if (slaveLink == null || linkPkAuchorManager == null) {
            return;
        }
        // The confirm dialog names the guest; ending the link happens only on OK.
        CustomDialogNew dialog = new CustomDialogNew(this);
        String name = slaveLink.guest != null ? slaveLink.guest.getVerifiedName() : "";
        dialog.setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.golive_end_link_confirm, name));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.endLink(slaveLink);
                }
            }

            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onClickCancel() {
            }
        });
        dialog.show();
    }

    /** The plain push stopped (the stream moves to the link, or restarts): the live screen shows it. */
    private void notifyFragmentPause() {
        if (liveFragment != null) {
            liveFragment.setPublishStopped(true);
        }
    }

    /** Back in the foreground: a microphone paused for a voice link goes back on. */
    private void checkResumeState() {
        // The microphone goes back on only for a voice-link live and only when the anchor had not
        // muted it.
        if (isLinkMicLive && workerThread != null && workerThread.getHostInEngine() != null && !isMuted) {
            workerThread.getHostInEngine().muteLocalAudioStream(false);
        }
    }

    /** The notice over the live that the anchor stepped away is taken down. */
    private void hideDragLayout() {
        if (liveFragment != null) {
            liveFragment.setHostPaused(false);
        }
    }

    private void hideTipsView() {
        if (liveFragment != null) {
            liveFragment.hideTipsView();
        }
    }

    /** The app went to the background (stopped or the screen went off): the live pauses. */
    private void onEnterBackground() {
        pauseLive();
        isBackgrounded = true;
    }

    private void resumeFragment() {
        if (liveFragment != null) {
            liveFragment.resume();
        }
    }

    /**
     * Builds the audio engine once; a call with an engine already present answers 0 at once. The
     * answer is -1 when create_ex fails and -2 when the capture wait fails; -2 also finishes the
     * activity.
     */
    private int startAudioEffect() {
        if (uiControl == null) {
            uiControl = new UIControl();
            uiControl.set_listen(controlInterf);
            setAudioScale(audioGainLeft, audioGainRight);
            setAudioTone(audioTone);
            applyAudioEffectPreset(audioVolume);
            // The gain, tone and preset values are pushed into uiControl before create_ex runs; a
            // non-zero result releases uiControl, so a later call creates it again.
            if (uiControl.create_ex(null, maxFps, mediaFlag) != 0) {
                isAudioEffectReady.set(false);
                releaseUiControl();
                return -1;
            }
            // The engine reads from a source named "audioeffect" whose media style is maxFps.
            UrlAttr urlAttr = new UrlAttr();
            UrlAttr.Url_Attr_Info info = urlAttr.query_info();
            info.m_nMediaStyle = maxFps;
            info.m_pUrl = "audioeffect";
            urlAttr.Invalid();
            uiControl.setDataSource(urlAttr.getUrl(), urlAttr.getAttr(), urlAttr.getStartTime());
            uiControl.prepareAsync();
            // Blocks until capture is ready; a negative answer is treated as fatal.
            int waitRet = uiControl.capture_sync_wait();
            if (waitRet < 0) {
                isAudioEffectReady.set(false);
                finish();
                return -2;
            }
            uiControl.start();
        }
        return 0;

    }

    /**
     * Agreeing posts a sticky LinkPkEvent before the manager accepts the guest.
     */
    private void showLinkPkDialog(final SlaveLink slaveLink) {
        if (slaveLink == null) {
            return;
        }
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.axk));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (linkPkAuchorManager != null) {
                    EventBusManager.getInstance().getBus().postSticky(new LinkPkEvent(1));
                    linkPkAuchorManager.agreeLink(slaveLink);
                }
            }

            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onClickCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Reads the five stored beauty values by the same ids setEffectVolume uses: 555 eye, 556 skin,
     * 559 beauty, 557 filter and 560 enlarge. The 560 value is converted through
     * convertFilterValue first.
     */
    private void loadBeautyParams() {
        beautyEyeLevel = ChooseBeautyView.getBeautyValue(555);
        beautySkinLevel = ChooseBeautyView.getBeautyValue(556);
        beautyLevel = ChooseBeautyView.getBeautyValue(559);
        beautyFilterLevel = ChooseBeautyView.getBeautyValue(557);
        beautyEyeEnlarge = ByteEffectViewManager.Companion.convertFilterValue(ChooseBeautyView.getBeautyValue(560));
    }

    /**
     * Runs once from onCreate: blacklist state, gift capture init, bitrate bounds, then
     * setLiveState(2), which creates the music player and shows the network toast.
     */
    private void loadLiveSettings() {

        // isBlockedFeature is set if either the platform blacklist or the feature preference says
        // so.
        boolean isBlockedPlatform = BlackWhiteList.isBlackListed();
        isBlockedFeature = isBlockedPlatform || PreferenceManager.isFeatureBlocked();

        GiftCaptureUtil.init(this);

        adjustDataRateSwitch = PreferenceManagerLite.getBoolean("adjust_datarate_switch", true);
        PreferenceManagerLite.getBoolean("adjust_datarate_switch_shipei", true);
        minBitrate = PreferenceManagerLite.getInt("hard_live_low_bit", 409600);
        maxBitrate = PreferenceManagerLite.getInt("hard_live_large_bit", 1331200);

        getResources().getDisplayMetrics();

        setLiveState(2);

    }

    private void showMultiPkMenu(View view) {
        multiPkGroup.initView(view, this);
    }

    /**
     * Outside isLinkMode, a card opens only while linking and only for a guest other than the
     * current link.
     */
    private void showSlaveProfile(SlaveLink slaveLink) {
        LivingLog.logInfo(TAG, "onShowSlaveProfile:slaveLink:" + slaveLink);
        if (isLinkMode) {
            if (slaveLink != null && slaveLink.guest != null && liveFragment != null && !TextUtils.equals(UserUtilsLite.getUid(), slaveLink.getGuest().getUid())) {
                liveFragment.showProfileCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.getLiveid(), slaveLink.guest, false);
            }
        } else {
            if (slaveLink != null && slaveLink.guest != null && liveFragment != null) {
                if (linkPkAuchorManager.isLinking() && !linkPkAuchorManager.isCurrentLink(slaveLink))
                    liveFragment.showProfileCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.getLiveid(), slaveLink.guest, false);
            }

        }
    }

    /**
     * Copies the launch extras into fields and relayInfo, then requests the lab settings. The
     * whole body sits in one try, so an exception leaves the remaining fields at their defaults.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                isFrontCamera = intent.getBooleanExtra("IS_FRONT_CAMERA", true);
                intent.getIntExtra("DEFULT_OPEN_TYPE", 0);
                content = intent.getStringExtra("CONTENTS");
                intent.getBooleanExtra("IS_CAN_SHARE", false);
                canLocation = intent.getBooleanExtra("IS_CAN_LOCATION", false);
                longitude = Location.getLongitude();
                latitude = Location.getLatitude();
                headerUrl = intent.getStringExtra("header_url");
                tid = intent.getIntExtra("TID", 0);
                String locExtra = intent.getStringExtra("LOC");
                // Without a LOC extra, the location falls back to a resource string.
                String location = TextUtils.isEmpty(locExtra) ? getStringById(com.ixvavan.kuaiya.R.string.awb) : locExtra;
                String sn = intent.getStringExtra("SN");
                lianmaiRtmp = intent.getStringExtra("RTMP");
                LogManager.getInstance().log(TAG + ",#################oncreate sn = " + sn + ",mLianmaiRtmp = " + lianmaiRtmp);
                intent.getIntExtra("SESSION_ID", -1);
                intent.getStringExtra("SHARE_CONTENT");
                intent.getStringExtra("SHARE_URL");
                relayInfo.province = intent.getStringExtra("USER_PROVINCE");
                relayInfo.city = intent.getStringExtra("USER_CITY");
                relayInfo.location = location;
                relayInfo.sn = sn;
                relayInfo.usign = intent.getStringExtra("USIGN");
                secretLiveBean = (SecretLiveBean) intent.getParcelableExtra("SECRET");
                liveLabel = intent.getStringExtra("livelabel");
                needSaveLabel = intent.getBooleanExtra("needsavelabel", true);
                if (TextUtils.isEmpty(liveLabel)) {
                    liveLabel = "";
                }
                labels = intent.getStringArrayListExtra("labels");
                isOutside = intent.getBooleanExtra("is_outside", false);
                channelSupportLink = intent.getBooleanExtra("channelSupportLink", true);
                "JUMP_LIVE_PK".equals(intent.getStringExtra("JUMP_TYPE"));
                backgroundId = getIntent().getStringExtra("background_id");
                isVoice = getIntent().getBooleanExtra("isVoice", false);
                requestLaboratoryInfo();
            } catch (Exception e) {
            }
        }
    }

    private void showPlayerMiniCard(SlaveLink slaveLink) {
        LivingLog.logInfo(TAG, "showPlayerMiniCard:slaveLink:" + slaveLink);
        if (isLinkMode) {
            if (slaveLink != null && slaveLink.guest != null && liveFragment != null) {
                liveFragment.showMiniCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.guest);
            }
        } else {
            if (slaveLink != null && slaveLink.guest != null && liveFragment != null) {
                liveFragment.showProfileCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.getLiveid(), slaveLink.guest, false);
            }

        }
    }

    /**
     * Runs once, while renderSurfaceView is still null; later calls only set the brightness
     * listener on the camera widget.
     */
    private void initVideoView() {
        if (renderSurfaceView == null) {
            renderSurfaceView = (RenderSurfaceView) findViewById(com.ixvavan.kuaiya.R.id.enk);
            LiveLayoutBase videoLayoutManager = layoutManager.getLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
            LiveLayoutDatas programLayout = new LiveLayoutDatas();
            programLayout.setTarget(renderSurfaceView.getRenderTarget());
            videoLayoutManager.setLayoutDatas(programLayout);
            renderSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                // Retries on the next handler turn until the view has a size, then refreshes the
                // background target, the layout and the multi-PK group and records the size in
                // frameCount and dropFrameCount.
                private void postLayoutUpdate() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (renderSurfaceView.getWidth() > 0 && renderSurfaceView.getHeight() > 0) {
                                backgroundManager.updateTarget(renderSurfaceView.getRenderTarget());
                                layoutManager.getCurrentLayout().refreshLayout();
                                frameCount = renderSurfaceView.getWidth();
                                dropFrameCount = renderSurfaceView.getHeight();
                                if (multiPkGroup != null) {
                                    multiPkGroup.onLayoutChanged();
                                }

                                if (isLiveFragmentReady() && h264Widget != null) {
                                    // The voice background widget is resized to the full view only
                                    // once the fragment is ready.
                                    VideoRenderEngine.instance.setWidgetRect(h264Widget, new Rect(0, 0, frameCount, dropFrameCount), renderSurfaceView.getRenderTarget());
                                }
                            } else {
                                // the view has not been measured yet, try again
                                postLayoutUpdate();
                            }
                        }
                    });
                }

                @Override
                public void onLayoutChange(View view, int arg1, int arg2, int arg3, int arg4, int oldLeft, int oldTop, int arg7, int arg8) {
                    // A layout pass that keeps the same bounds is ignored.
                    if ((arg1 == oldLeft && arg2 == oldTop && arg3 == arg7 && arg4 == arg8)) {
                        return;
                    }
                    LivingLog.logInfo(TAG, "mVideoView.onLayoutChange " + arg1 + "-" + arg3 + " " + arg2 + "-" + arg3);
                    postLayoutUpdate();

                }
            });
            // The engine's output size follows videoWidth and videoHeight as onCreate and
            // initFromIntent left them.
            VideoRenderEngine.instance.setOutputSize(videoWidth, videoHeight);

            if (cameraEffectWidget != null) {
                cameraEffectWidget.setActive(true);
            }


            GestureManager.getInstance().setStateListener(new GestureManager.OnGestureState() {
                @Override
                public void onTransfersChanged(List<GestureTransferInfo> list) {
                    LiveCameraEffectWidget liveCameraEffectWidget = cameraEffectWidget;
                    // Gesture updates are dropped while there is no camera widget or gestures are
                    // disabled.
                    if (liveCameraEffectWidget == null || !GestureManager.getInstance().isEnabled()) {
                        LivingLog.logDebug(TAG, "GestureManager onStateUpdate liveCameraEffectWidget=" + liveCameraEffectWidget + " isCanSelect=" + GestureManager.getInstance().isEnabled());
                        return;
                    }
                    liveCameraEffectWidget.updateGestures(list, renderSurfaceView.getRenderTarget(), WidgetSubZorder.Gesture.ordinal());
                }
            });

            if (liveFragment != null) {
                ogreController.init(liveFragment.getScreenSurface2());
            }
            seiManager = SeiManager.getShared();
            seiManager.setDispatchSei(dispatchSei);
        }

        if (cameraEffectWidget != null) {
            cameraEffectWidget.setBrightnessListener(new BrightnessListener() {
                @Override
                public void onBrightness(int i) {
                    LivingLog.logInfo("onFaceBrightness", String.format("onFaceBrightness value:%d", i));

                    LiveFinishReportManager.getInstance().addFaceBrightness(i);
                }

                @Override
                public void onMessage(String s) {

                }
            });
        }
    }

    /**
     * The bottom bar shows the record entry only when recorderGroup exists, and refreshes it then.
     */
    private void updateFragmentRecordState() {
        if (recorderGroup == null) {
            if (liveFragment != null) {
                liveFragment.updateBottomViewState2(false);
            }
        } else {
            if (liveFragment != null) {
                liveFragment.updateBottomViewState2(true);
                liveFragment.refreshRecordState();
            }
        }
    }

    private String wallPaperUrl;
    private String backgroundSelect;

    private int currentMode = -1;
    private int stateFlags = 0;

    private long lastClickTime = 0L;

    private AtomicBoolean isKtvPlaying = new AtomicBoolean(false);
    private AtomicBoolean isAudioRecording = new AtomicBoolean(false);
    private boolean useDeviceAudioParams = false;
    int ktvFlags = 0;
    boolean headsetOn = false;
    String ktvSongId = null;
    boolean ktvPaused = false;
    boolean liveStopped = false;

    /**
     * Needs relayInfo.liveId, so it runs only from initLiveComponents after /live/start answers.
     * Views, bubbles, layout and listeners are all wired here.
     */
    private void initLinkPkManager() {
        linkPkAuchorManager = new LinkPkAuchorManager(this, relayInfo.liveId);
        LianmaiPkVideoCoverView coverView = initPkCoverView();
        layoutManager.getCurrentLayout().getLayoutDatas().setPkCoverView(coverView);
        linkPkAuchorManager.setLayoutManager(layoutManager);
        linkPkAuchorManager.setCoverView(coverView);
        linkPkAuchorManager.setSn(relayInfo.sn);
        linkPkAuchorManager.setAuthor(UserUtils.getCurrentUser());
        linkPkAuchorManager.addBubbles(initBubbleViews());
        linkPkAuchorManager.setLinkViews(initVideoViews());
        linkPkAuchorManager.setGameMirror(gameMirrorFlag);
        linkPkAuchorManager.setAuthorStateListener(new LinkPKAuthorStateListener() {
            @Override
            public void onStart() {
                LiveFragment fragment = liveFragment;
                if (fragment != null) {
                    fragment.setBottomViewFlag(true);
                }
            }

            @Override
            public void onStop() {
                LiveFragment fragment = liveFragment;
                if (fragment != null) {
                    fragment.setBottomViewFlag(false);
                }
            }
        });
        linkPkAuchorManager.setPrepareListener(new LianMaiListDialog.OnLinkPkPrepareListener() {
            @Override
            public boolean canStartPk() {
                // A PK needs a live link that is not still preparing and at least two players.
                LinkManager linkManager = linkPkAuchorManager;
                if (linkManager != null && linkManager.isLinking()) {
                    if (linkPkAuchorManager.isLinkPreparing()) {
                        ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.link_pk_preparing));
                        return false;
                    }
                    List<AuchorBean> start = new ArrayList<AuchorBean>();
                    List<SlaveLink> started = linkPkAuchorManager.getLinkList();
                    if (started != null && started.size() > 0) {
                        Collections.sort(started);
                        for (SlaveLink l : started) {
                            start.add(l.getGuest());
                        }
                    }
                    // The anchor is put first when fewer than two guests are linked. Example: one
                    // guest gives anchor plus guest, two players, so the dialog opens; no guests
                    // gives one player and a toast.
                    if (start.size() < 2) {
                        start.add(0, UserUtils.getCurrentUser());
                    }
                    if (Utils.getSize(start) < 2) {
                        ToastUtils.showToastRes(HardLiveActivity.this, com.ixvavan.kuaiya.R.string.link_pk_need_guests);
                        return false;
                    }
                    // The roster goes to the PK prepare dialog; returning true tells the list dialog
                    // the PK is under way, every other path returns false.
                    getPkController().showPrepareDialog(HardLiveActivity.this, start);
                    return true;
                }
                ToastUtils.showToastRes(HardLiveActivity.this, com.ixvavan.kuaiya.R.string.link_pk_need_guests);
                return false;
            }
        });
        linkPkAuchorManager.setPkClickListener(new LinkAuchorManager.OnLinkPkClickListener() {
            @Override
            public boolean interceptPkClick() {
                // A PK click is swallowed while PK info exists or the PK state is not idle.
                if (linkPkAuchorManager != null &&
                        (linkPkAuchorManager.getPkInfo() != null || !linkPkAuchorManager.isPkIdle())) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.link_pk_unavailable));
                    return true;
                }
                return false;
            }
        });
        linkPkAuchorManager.setAuchorListener(new LinkAuchorManager.OnAuchorLinkListener() {
            @Override
            public boolean isGameMirror() {
                return gameMirrorFlag;
            }

            @Override
            public boolean isLiveMode() {
                return liveFragment != null && liveFragment.isLiving();
            }

            @Override
            public void onStopPlay(SlaveLink link, int position) {

                if (link != null && link.guest != null) {
                    LogManager.getInstance().writeLog(TAG + "onStopPlay() sn = " +
                            link.sn + ", postion = " + position);

                    if (linkPkAuchorManager != null) {
                        linkPkAuchorManager.removeGuest(link.guest);
                    }
                    VideoRenderEngine render = VideoRenderEngine.instance;
                    // A stopped guest loses its render widget, and its mix region too when mixing
                    // is on.
                    render.removeWidget(link.guest.getUid(), true);
                    if (isNeedMixStream) {
                        removeMixStream(link.guest.getUid());
                    }
                } else {
                    LogManager.getInstance().writeLog(TAG + "onStopPlay() error sn = null, postion = " + position);
                }
            }

            @Override
            public void onLinkEnded() {
                isLinkStopping = false;
                if (faceuController != null) {
                    faceuController.resetPenalty();
                }
            }

            @Override
            public void onLinkStateChanged(boolean isVisibility, SlaveLink link) {
                // While a multi link is active, the event is stored in linkWaitEvent and replayed
                // by onStartNormalPublish.
                if (multiPkGroup != null && multiPkGroup.isLinkActive()) {
                    LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---HardliveActivity onInvitedAuthorPrepareSn to wait");
                    linkWaitEvent = new LinkWaitEvent();
                    linkWaitEvent.visible = isVisibility;
                    linkWaitEvent.link = link;
                } else {
                    onInvitedAuthorPrepareSn2(isVisibility, link);
                }
            }

            @Override
            public void onLinkLayoutChanged() {
                updateLiveLayout(false);
            }

            @Override
            public void onStartPlay(SlaveLink link, int position, Rect videoRect) {

                Relay relay = link.relay;
                String usign = relay != null && relay.getUsign() != null
                        ? link.relay.getUsign() : null;

                LogManager.getInstance().writeLog(TAG + "onStartPlay() sn = " + link.sn + ",usign = " + usign);
                // A started guest joins the mix first, then the layout and effects refresh and the
                // fragment shows the plain push as stopped.
                if (isNeedMixStream) {
                    addMixStream(link.getGuest().getUid(), link.sn);
                }
                updateLiveLayout(false);
                updateCameraEffect();
                notifyFragmentPause();
            }

            @Override
            public ViewGroup getPkContainer() {
                if (liveFragment == null) {
                    return null;
                }
                return liveFragment.getBottomContainer();
            }

            @Override
            public void onPrepareStateChanged(boolean isVisibility) {

                if (multiPkGroup != null && multiPkGroup.isLinkActive()) {
                    LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---HardliveActivity onAuthorPrepareSn to wait");
                    linkWaitEvent = new LinkWaitEvent();
                    linkWaitEvent.visible = isVisibility;
                } else {
                    onAuthorPrepareSn2(isVisibility);
                }
            }

            @Override
            public void onLinkIdle() {
            }
        });
    }

    private void showMvStopTips() {
        DialogMVStopTips mDialogMVStopTips = new DialogMVStopTips(HardLiveActivity.this);
        mDialogMVStopTips.setAutoStopListener(new DialogMVStopTips.AutoStopListener() {
            @Override
            public void onStop() {
            }
        });
        mDialogMVStopTips.show();
    }

    private void setLinkPkListenerFactory() {
        linkPkAuchorManager.setPkListenerFactory(new LinkPKListenerFactory() {
            @NotNull
            @Override
            public LinkPkManager.OnLinPkListener createPkListener(int type) {
                // Every PK type gets the same listener implementation.
                return new HappyPKAuthorListenerImpl(HardLiveActivity.this);
            }
        });
    }


    private static int sAudioSampleRate;

    /**
     * Builds the audio engine if needed and opens capture. An open capture answers 0 without
     * reopening, an engine build failure returns its code, and a failed open returns -3.
     */
    private int startCapAudio() {
        int i_err = 0;
        if (uiControl == null) {
            i_err = startAudioEffect();
            if (i_err != 0) {
                LogManager.getInstance().writeLog(TAG + ",startCapAudio initAudioCap i_err = " + i_err);
                return i_err;
            }
        } else {
            if (isAudioRecording.get()) {
                LogManager.getInstance().writeLog(TAG + ",startCapAudio isAudioRecording");
                return 0;   // has been opened.
            }
        }

        isAudioRecording.set(true);

        int framesPerBuffer;
        // Device parameters use the output sample rate and buffer size; otherwise 44100 Hz and 960
        // frames.
        if (useDeviceAudioParams) {
            sAudioSampleRate = getOutputSampleRate();
            framesPerBuffer = getOutputFramesPerBuffer();
        } else {
            sAudioSampleRate = 44100;
            framesPerBuffer = 960;
        }

        i_err = uiControl.open_audio_cap(
                (!useDeviceAudioParams), audioCapInterf, audioSource, 1, sAudioSampleRate, 1, 44100, framesPerBuffer
        );

        if (i_err < 0) {
            LogManager.getInstance().writeLog(TAG + ",startCapAudio i_err = " + i_err);
            isAudioRecording.set(false);
            return -3;
        }
        return 0;
    }

    /**
     * Starts the worker thread, configures the engine, registers the callbacks and unmutes the
     * microphone. With mixing on, it sets the anchor's own mix region. Then it either joins the
     * channel or only points the render output at the worker surface.
     */
    private void initLinkSdk(boolean joinChannel) {
        LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---HardLiveActivity initLinkSdk joinChannel:" + joinChannel);
        startWorkerThread();

        configEngine(1);

        QHLiveCloudHostInEngine engine = this.workerThread.getHostInEngine();
        HostInCallback.getInstance().addCallBack(hostInCallBackEvent);

        engine.muteLocalAudioStream(false);

        // Mixing needs both the mix preference and a push url; the config uses a 2 I-frame
        // interval and an 800 video bitrate.
        if (isNeedMixStream && !TextUtils.isEmpty(pushUrl)) {
            if (mixStreamRegions != null) {
                mixStreamRegions.clear();
            }
            QHLiveCloudHostInEngine.QHMixStreamConfig config = new QHLiveCloudHostInEngine.QHMixStreamConfig(
                    videoWidth, videoHeight, pushUrl);
            config.setIframeInterval(2);
            config.setVideoBitrate(800);
            engine.setMixStreamInfo(config);

            // add own stream to the mix
            QHLiveCloudHostInEngine.QHMixStreamRegion region = new QHLiveCloudHostInEngine.QHMixStreamRegion();
            region.x = 0;
            region.y = 0;
            region.width = videoWidth;
            region.height = videoHeight;
            region.streamID = channelId;
            region.userID = UserUtilsLite.getUid();
            region.zOrder = 0;
            mixStreamRegions.add(region);
            updateMixStreamLayout();
        }

        VideoRenderEngine.instance.setHostInEngine(engine);
        if (joinChannel) {
            lianmaiRetryCount = 0;
            joinLianmaiChannel();
        } else {
            if (workerThread != null) {
                VideoRenderEngine renderEngine = VideoRenderEngine.instance;
                renderEngine.setOutputSurface(workerThread.getSurfaceTexture(videoWidth, videoHeight), videoWidth, videoHeight, 15);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.onUserLeft(UserUtilsLite.getUid());
                        }
                    }
                });
            }
        }
    }

    /**
     * Registration failures of the screen receiver are swallowed. The EventBus check keeps a
     * second registration from happening.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
        }

        registerPhoneStatReceiver();
        NetworkStateManager.getInstance().register(this);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        faceuController.listenGift();
    }

    private int cameraFacing2 = 0;

    /**
     * Answers -1 for an empty path and -2 without an audio engine; otherwise it returns beginKTV's
     * answer and starts the progress timer on 0.
     */
    private int playKtvPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        if (uiControl != null) {
            isKtvPlaying.set(true);
            ktvPath = path;
            headsetOn = HeadSetReceiver.isHeadsetOn();
            // bit 0 marks a plugged headset, bit 1 is added when device audio params are in use
            if (headsetOn) {
                ktvFlags = ktvFlags | 1;
                if (useDeviceAudioParams) {
                    ktvFlags = ktvFlags | 2;
                }
            } else {
                // Without a headset both low bits are cleared. Example: flags 3 become 0.
                ktvFlags = ktvFlags & ~3;
            }
            int iRet = uiControl.beginKTV(path, ktvFlags, System.currentTimeMillis());
            LivingLog.debug("ktv_debug", "playPath:" + path + "  ,i_err:" + iRet);
            if (iRet != 0) {
                isKtvPlaying.set(false);
            } else {
                startTimer();
            }
            return iRet;
        } else {
            return -2;
        }
    }

    private void initRecorderGroup(View parent) {
        // Below API 23, no recorder group exists and updateFragmentRecordState keeps the record
        // entry hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        RecorderGroup group = new RecorderGroup();
        group.init(this, parent);
        group.setMirror(gameMirrorFlag, true);
        liveFragment.setRecorderGroup(group);
        // The AAC recorder is prepared before the group is stored, so recording can start as soon
        // as it is visible.
        initRecord();
        recorderGroup = group;
    }
    private IVideoRenderRecorder m_record_vt=null;
	private String dynamicWallPaperUrl;
	private int audioSource2 = MediaRecorder.AudioSource.DEFAULT;
	boolean stateFlag = false;

	/**
	 * Called from the /live/start answer. It makes this client the host of the multi-PK group,
	 * sets its render target and handles every group event.
	 */
	private void initMultiLink() {
		LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity initMultiLink");
		multiPkGroup.setHost(true);
		multiPkGroup.setOgreController(ogreController);

		multiPkGroup.init(this, DisplayUtils.dpToPx(170));
		multiPkGroup.setRenderTarget(renderSurfaceView.getTarget());
		multiPkGroup.setPkGroupListener(new PkGroupListener() {
			@Override
			public void onMemberUpdate(JSONObject member) {
				if (liveFragment != null) {
					liveFragment.updateMember(member);
				}
			}

			@Override
			public void onRenderItemUpdate(@Nullable String uid, @Nullable String streamId, @Nullable RenderItemInfo.RenderType renderType) {
				refreshRenderForUser(uid, streamId, renderType, false);
			}

			@Override
			public void onMessage(String message) {
				if (liveFragment != null) {
					liveFragment.showMessage(message);
				}
			}

			@Override
			public void onItemSelected(ItemData data) {
			}

			@Override
			public void onMuteStateChange(HashMap<String, Boolean> hashMap) {

			}

			@Override
			public void onPkMembersUpdate(ArrayList<AuchorBean> authorList, ArrayList<MultipkGiftAuthorViewManager.PKMember> authorList2) {

			}

			@Override
			public void onShowTitle(String keys, int titleResId, int type) {
			}

			@Override
			public void onVisibilityChange(boolean visible) {
			}

			@Override
			public void onResetCameraWidget() {
                // The camera widget's viewport goes back to the full view size kept in frameCount
                // and dropFrameCount.
                VideoRenderEngine.INSTANCE.updateWidgetViewport(cameraEffectWidget,
                        new Rect(0, 0, frameCount, dropFrameCount),
                        renderSurfaceView.getTarget());
			}

			@Override
			public void onCameraRectChange(@NotNull Rect newRect) {
				layoutManager.getCurrentLayout().setMainVideoRect(newRect);
			}

			@Override
			public void onLinkUpdate() {

			}

			@Override
			public void onResetBackground() {
				backgroundManager.resetBackground(renderSurfaceView.getTarget());
			}

			@Override
			public void onUpdateBackgroundVertices(@NotNull int[] ids, @NotNull float[] vertexs) {
				backgroundManager.setBackgroundVertices(renderSurfaceView.getTarget(), ids, vertexs);
			}

			@Override
			public void onSetBackground(String path) {
				backgroundManager.setBackground(renderSurfaceView.getTarget(), path);
			}

			@Override
			public void onStopNormalPublish() {
				// Three cases: a plain push is stopped outright; a link not switching back is
				// ended; a switch in progress is left to finish. In every case the voice
				// background widget is removed and the link state preference reset.
				LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity onStopNormalPublish isLianmaiState:" + isLianmaiState + ",linkToNormalSwitching:" + beautyEnabled + ", isStopLink=" + hardLiveStarting);
				if (!isLianmaiState) {
					stopHardLive();
					notifyFragmentPause();
					resumeFragment();
				} else if (!beautyEnabled) {
					handler.removeCallbacks(delayedAuthorRunnable);
					linkPkAuchorManager.stopLink(relayInfo.liveId, false, false);
					hardLiveStarting = false;
					stopLianmai2();
				} else {
					LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity newlink wait");
				}
				if (liveFragment != null) {
					liveFragment.setPublishStopped(true);
				}
				LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity onStopNormalPublish isAudioMode:" + isLiveFragmentReady() + ",h264Widget:" + h264Widget);
				if (isLiveFragmentReady()) {
					sendLiveSei(false, "", "");
					backgroundManager.release();
					if (h264Widget != null) {
                        VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
						h264Widget = null;
					}
				}
				PreferenceManager.setLinkState(0);
				updateLiveLayout(false);
			}

			@Override
			public void onRefreshLinkView() {
				if (liveFragment != null) {
					liveFragment.refreshLinkView();
				}
			}

			@Override
			public void onUpdateLinkState() {
				if (liveFragment != null) {
					liveFragment.updateLinkState();
				}
			}

			@Override
			public boolean isActivityValid() {
				return Utils.isActivityValid(HardLiveActivity.this);
			}

			@Override
			public void onPrepareNormalPublish() {
				LogManagerLite.getInstance().i("dy_layout", "---multilink---Hardliveactivity onPrepareNormalPublish");
                // Before a new plain push the engine's surface size is reset and its output
                // attached to the worker surface, if there is one.
                VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
                engine.setSurfaceSize(videoWidth, videoHeight);
				if (workerThread != null) {
                    engine.setOutputSurface(workerThread.getSurfaceTexture(videoWidth, videoHeight),
							videoWidth,
							videoHeight, 15);
				}
				prepareHardLive();
			}

			@Override
			public void onLinkRoomIdUpdate(String roomId) {
				syncPullObserver.setLinkRoomId(roomId);
			}

			@Override
			public void onSyncIdUpdate(String syncId) {
				syncPullObserver.setSyncId(syncId);
			}

			@Override
			public void onChangeAudio(boolean isAudio, boolean isVideo) {
				LogManager.getInstance().i("dy_layout", "hardLiveActivity onChangeAudio = " + isAudio + " - " + isVideo);
				applyMute(isAudio, !isVideo);
			}

			@Override
			public boolean isHorizontal() {
				return gameMirrorFlag;
			}

			@Override
			public LiveLayoutManager.LayoutType switchLayoutType(LiveLayoutManager.LayoutType type) {
				LiveLayoutManager.LayoutType old = layoutManager.getLayoutType();
				layoutManager.setLayoutType(type);
				return old;
			}

			@Override
			public void onNormalCountChange(int normalCount) {
				if (liveFragment != null) {
					liveFragment.updateNormalCount(normalCount);
				}
			}

			@Override
			public SyncValue getMemberSettingSyncValue() {
				return MultiSyncPull.Companion.getInstance().getSyncValue("link_room_member_setting");
			}

			// The camera returns to the full view and rendering restarts. A stored link event is
			// replayed; otherwise the anchor's own mute and live mode are restored.
			@Override
			public void onStartNormalPublish() {
                VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
				engine.updateWidgetViewport(cameraEffectWidget,
						new Rect(0, 0, frameCount, dropFrameCount),
						renderSurfaceView.getTarget());

				startVideoRender();
				if (linkWaitEvent != null) {
					LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity-- waiting for the old link event to continue");
					if (linkWaitEvent.link != null) {
						onInvitedAuthorPrepareSn2(linkWaitEvent.visible, linkWaitEvent.link);
					} else {
						onAuthorPrepareSn2(linkWaitEvent.visible);
					}
					linkWaitEvent = null;
				} else {
					// isMuted is forced true so toggleMute flips it to false and unmutes the audio
					// engine.
					isMuted = true;
					toggleMute(false);
					// Each living type shows or hides the camera and sets the engine's render
					// state to the same draw mode the live mode observer uses: 2, 4 and 3.
					switch (livingType) {
						case 0:
                            if (cameraEffectWidget != null) {
                                cameraEffectWidget.setVisible(renderSurfaceView.getTarget(), true, true);
                            }

                            engine.updateRenderState(false, 2);
                            break;
                        case 1:
                            if (cameraEffectWidget != null) {
                                cameraEffectWidget.setVisible(renderSurfaceView.getTarget(), false, false);
                            }

                            engine.updateRenderState(false, 4);

                            if (liveFragment != null) {
                                liveFragment.updateLivingType(livingType);
                            }
                            break;
                        case 2:
                            if (cameraEffectWidget != null) {
                                cameraEffectWidget.setVisible(renderSurfaceView.getTarget(), true, true);
                            }

                            engine.updateRenderState(false, 3);
                            break;
                        default:
                            break;
                    }
					LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity-- onStartNormalPublish mode:" + livingType);
				}
				updateLiveLayout(true);
			}

			@Override
			public void close() {

			}

			@Override
			public void onLiveModeChange(String selectUid, String mediaType) {
				//处理多人连麦中 改变本人的直播模式逻辑
				if (TextUtils.equals(selectUid, UserUtilsLite.getUid())) {
					// Only the anchor's own change matters; an empty or unknown media type leaves
					// livingType as it is.
					if (TextUtils.isEmpty(mediaType)) {
						return;
					}
					switch (mediaType) {
						case "video": // 切换到视频模式
							livingType = 0;
							break;
						case "ar":
							livingType = 2;
							break;
						case "audio":    // 切换到音频模式
							livingType = 1;
							break;
						default:
							break;
					}
					if (liveFragment != null) {
						liveFragment.updateLivingType(livingType);
					}
				}
			}

			@Override
			public void onMultiLinkManagerReady(MultiLinkManager multiLinkManager) {

			}

			@Override
			public void onBottomChange(int bottom) {
				if (liveFragment != null) {
					// The decor height is read once, on the first bottom change, and reused.
					if (HardLiveActivity.this.decorViewHeight == 0) {
						HardLiveActivity.this.decorViewHeight = getWindow().getDecorView().getHeight();
					}
					liveFragment.updateBottom(bottom, decorViewHeight);
				}
			}
		});

		multiPkGroup.setLinkUpdateListener(new OnLinkUpdateFrameListener() {
			@Override
			public void onUpdateFrame() {
				if (faceuGameManager != null) {
					faceuGameManager.onFrameUpdate();
				}
			}
		});
	}

	private void markKtvStopped() {
		isEncoding.set(true);
	}

	/**
	 * Creates the AAC recorder once; if its init fails, the recorder is released and dropped and
	 * -1 returned. The video recorder listener is created once too.
	 */
	private int initRecord() {
		if (aacRecorder == null) {
			aacRecorder = new BaseEsAACRecord();
			int ret = aacRecorder.init(recordListener);
			if (ret < 0) {
				try {
					aacRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				aacRecorder = null;
				LogManager.getInstance().logError("initRecordKtv error = " + ret);
				return -1;
			}
		}
		if (recorderListener == null) {
			recorderListener = new IVideoRenderRecorderListener() {

				@Override
				public void onSuccess(String path, final String filename, final int duration) {

				}

				@Override
				public void onFailed(IVideoRenderRecorderListener.ErrorType type, final int error, final int data) {
					LogManager.getInstance().logError("IVideoRecordListener onError " + type + "  errorCode=" + error + " extra=" + data);
					stopRecording();
				}
			};
		}
		return 0;
	}

	private void postPendingRunnable() {
		handler.post(pendingRunnable);
	}

	private void initStickerManager() {
		if ( stickerManager == null) {
			stickerManager = new StickerManager();
            stickerManager.init(renderSurfaceView.getTarget());
		}
	}

	/**
	 * Runs resumeMusic every second on the timer thread, so the music player keeps getting the
	 * song's position; cancelTimerTask ends it.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new ShadowTimer("\u200bcom.bralefen.live.hard.HardLiveActivity");
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					resumeMusic();
				}
			};

			timer.scheduleAtFixedRate(timerTask, 0L, 1000L);
		}
	}

	/**
	 * Answers -100 for an empty path, initRecord's failure code, or begin's negative result. On
	 * success both AAC and video recorders run and isRecording is set.
	 */
	private int startRecord(String path) {
		if (TextUtils.isEmpty(path)) {
			return -100;
		}
		int ret = initRecord();
		if (ret < 0) {
			return ret;
		}
		if (aacRecorder != null) {
			// A recorder created after onExtraReady still gets the saved codec config.
			if (extraBuffer != null) {
				aacRecorder.set_extra(extraBuffer, bufferIndex);
			}
		}
		recordPath = path;
		ret = aacRecorder.begin(audioSource, 0, previewWidth, previewHeight, sampleRate, path);
		if (ret < 0) {
			LogManager.getInstance().d( TAG + " m_record_vt.begin failed not Record,i_err = " + ret);
			isRecording.set(false);
			isFinishing=true;
			return ret;
		}
		if (m_record_vt == null) {
            // The video recorder is created once and reused.
            m_record_vt = VideoRenderEngine.INSTANCE.createRecorder(!gameMirrorFlag);
		}
		if (m_record_vt != null) {
			m_record_vt.setListener(recorderListener);
			m_record_vt.startRecordVideo(1000000, 15, 1, 0, cameraFacing2);
			isRecording.set(true);
			isFinishing=false;
		}
		return 0;
	}

	/**
	 * Applies the orientation extra, reads the background and living type extras, sets the content
	 * view and the render view. It also builds the camera widget now when the intent gives a
	 * window size.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("screen_orientation_type")) {
			audioChannelCount = intent.getIntExtra("screen_orientation_type", 1);
			if (audioChannelCount != 1) {
				// 横屏时交换各组宽高
				if (audioChannelCount == 0) {
					// Example: portrait defaults become preview 896 by 504, output 668 by 750 and
					// video 640 by 360. Types 0 and 2 swap the same pairs.
					int switchSize = previewWidth;
					previewWidth = previewHeight;
					previewHeight = switchSize;
					switchSize = previewWidth2;
					previewWidth2 = defaultOutputHeight;
					defaultOutputHeight = switchSize;
					switchSize = videoWidth;
					videoWidth = videoHeight;
					videoHeight = switchSize;
					gameMirrorFlag = true;
				} else if (audioChannelCount == 2) {
					int switchSize = previewWidth;
					previewWidth = previewHeight;
					previewHeight = switchSize;
					switchSize = previewWidth2;
					previewWidth2 = defaultOutputHeight;
					defaultOutputHeight = switchSize;
					switchSize = videoWidth;
					videoWidth = videoHeight;
					videoHeight = switchSize;
					gameMirrorFlag = true;
				}
			}
		}

		if (intent != null) {
            livingType = intent.getIntExtra("living_type", 0);
            LogManager.getInstance().i(TAG , "living_type : " + livingType);
            wallPaperUrl = intent.getStringExtra("wallPaperUrl");
			dynamicWallPaperUrl = intent.getStringExtra("dynamicWallPaperUrl");
			backgroundId = intent.getStringExtra("background_id");
			backgroundSelect = intent.getStringExtra("backgroundselect");
		}
		setContentView(com.ixvavan.kuaiya.R.layout.activity_hard_live);
		getWindow().setBackgroundDrawableResource(com.qihoo.qchatkit.R.color.color_T4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layoutContainer = findViewById(com.qihoo.qchatkit.R.id.rl_main);
		initVideoView();
        if (intent != null) {
            try {
                frameCount = intent.getIntExtra("WindowWidth", 0);
                dropFrameCount = intent.getIntExtra("WindowHeight", 0);
                // Without both sizes the camera widget is created later, when recorder event 7
                // arrives.
                if (frameCount != 0 && dropFrameCount != 0) {
                    initLiveRenderWidget(frameCount, dropFrameCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		LianmaiPkVideoCoverView coverView = findViewById(com.ixvavan.kuaiya.R.id.lianmai_pk_video_cover);
		coverView.setUid(UserUtilsLite.getUid());

		touchView = findViewById(com.qihoo.qchatkit.R.id.touch_view);
		focusView = findViewById(com.ixvavan.kuaiya.R.id.focus_view);

		// Tap-to-focus needs device support and API 28; otherwise the touch and focus views are
		// hidden.
		if (DeviceUtils.isSupportTouchFocus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (touchView != null) {
				touchView.setVisibility(View.VISIBLE);
				touchView.setTouchCallback(new TouchView.TouchCallback() {
					@Override
					public void onTouch(MotionEvent event) {
						if (event != null && liveControlListener != null && !liveControlListener.isLocked()) {
							if (touchView != null) {
                                focusView.showFocus(event.getX(), event.getY());
							}

							if (cameraEffectWidget != null) {
								cameraEffectWidget.focus(renderSurfaceView.getTarget(), (int) event.getX(), (int) event.getY(), gameMirrorFlag);
							}
						}
					}
				});
			}

			if (focusView != null) {
				focusView.setVisibility(View.VISIBLE);
			}
		} else {
			if (touchView != null) {
				touchView.setVisibility(View.GONE);
			}

			if (focusView != null) {
				focusView.setVisibility(View.GONE);
			}
		}
	}
    public static boolean hardLiveFlag;

    /**
     * Does nothing unless isAudioEffectReady is set; it clears the flag before closing capture.
     */
    private int closeAudioCapture() {
        if (!isAudioEffectReady.get()) {
            return 0;
        }
        isAudioEffectReady.set(false);
        if (null != uiControl) {
            uiControl.close_audio_cap();
        }
        return 0;
    }

    /**
     * Creates the worker thread once and blocks until its engine is ready, so callers can use
     * getHostInEngine right after.
     */
    private void startWorkerThread() {
        if (null == workerThread) {
            workerThread = new WorkerThread(HostInConstant.VideoCapture.RECORD_GPU, false);
        }

        if (!workerThread.isReady()) {
            ShadowThread.setThreadName(workerThread, "\u200bcom.bralefen.live.hard.HardLiveActivity");
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    private void onInvitedAuthorPrepareSn2(boolean isSwitchNormal, SlaveLink link) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity invitedAuthorPrepareSn isSwitchNormal:" + isSwitchNormal);
        // A switch-back notice is ignored when no link is running.
        if (isSwitchNormal && !isLianmaiState) {//判断通知类型和连麦状态，如果是新加入连麦加普通模式无视
            return;
        }
        handler.removeCallbacks(delayedAuthorRunnable);
        if (!isSwitchNormal) {
            // An invite without an sn is dropped with a log.
            if (link == null || TextUtils.isEmpty(link.sn)) {
                LogManager.getInstance().log(TAG + " onInvitedAuthorPrepareSn()错误  slaveLink ==null? " + (link == null));
                return;
            }
            String sn = link.sn;
            LogManager.getInstance().log(TAG + " onInvitedAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal + ",sn = " + sn);
            startLianmai(true, sn);
        } else {
            hardLiveStarting = true;
            LogManager.getInstance().log(TAG + " onInviteAuthorPrepareSn startHardLive()");
            startHardLive2();
            updateLiveLayout(true);
            updateCameraEffect();
        }
    }

    /**
     * Runs only while isKtvPlaying is true and resets it to false, so repeated calls after the first
     * return 0 without touching the timer or the KTV state.
     */
    private int stopKtv() {
        if (!isKtvPlaying.get()) {
            return 0;
        }

        cancelTimerTask();

        isKtvPlaying.set(false);

        if (null != uiControl) {
            uiControl.endKTV();
            ktvPath = null;
        }
        return 0;
    }

    private boolean isLiveFragmentReady() {
        return liveFragment != null && liveFragment.isReady();
    }

    /**
     * Clears the flag set by markKtvStopped.
     */
    private void resetPendingState() {
        isEncoding.set(false);
    }

    private void stopLiveSession() {
        finishLive();
    }

    private void stopLiveService() {
        // Binding happens only on API 28 and up at screen-off, so the API 26 check and
        // isServiceBound cover every bound case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isServiceBound) {
            new Intent(AppEnvLite.getContext(), LivePlayerService.class);
            LivingLog.debug(TAG, "HardLiveActivity stopLiveService");
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    /**
     * Detaches the render output and host-in engine, then mutes and stops the host-in preview.
     */
    private void stopPreviewEngine() {
        VideoRenderEngine videoRenderEngine = VideoRenderEngine.INSTANCE;
        videoRenderEngine.setOutputSurface(null, 0, 0, 15);
        videoRenderEngine.setHostInEngine(null);
        if (null != workerThread) {
            QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            if (hostInEngine != null) {
                hostInEngine.muteLocalAudioStream(true);
                hostInEngine.stopPreview();
            }
        }
    }

    private void onCameraSwitched(IBaseCameraControl.ISwitchCamemaListener iSwitchCamemaListener) {
        // The back camera is never mirrored; the front camera follows the stored mirror
        // preference.
        if (!cameraEffectWidget.isFrontCamera()) {
            cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), false);
            ogreController.setMirror(false);
        } else {
            boolean front = PreferenceManagerLite.getBoolean("live_more_mirror_switch", false);
            cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), front);
            ogreController.setMirror(front);
        }
        resumeCameraPreview();
        iSwitchCamemaListener.onSwitched();
    }

    /**
     * Saves the current karaoke video at the preview's design size; isFinishing stops new audio
     * reaching the AAC recorder.
     */
    private void stopRecordingAndSave() {
        isFinishing = true;
        LocalVideoManagerLite.setDesignWidth(previewWidth);
        LocalVideoManagerLite.setDesignHeight(previewHeight);
        if (null != m_record_vt) {
            LogManager.getInstance().d(TAG + "stopRecord:isSave = true");
            m_record_vt.stopRecordVideo(true);
        }
    }


    /**
     * Synchronized with the other synchronized methods; the switch runs in the widget, and
     * onCameraSwitched runs when it completes.
     */
    private synchronized void switchCamera(boolean lastEnable, final IBaseCameraControl.ISwitchCamemaListener iSwitchCamemaListener) {
        if (cameraEffectWidget != null) {
            cameraEffectWidget.switchCamera(() -> {
                onCameraSwitched(iSwitchCamemaListener);
            });
        }
    }

    /**
     * Adds or updates a guest's mix region, then re-lays all regions. Nothing is added while the
     * list is empty, because the anchor's own region must be first. Example: [anchor] plus a guest
     * gives the guest zOrder 1.
     */
    private void addMixStream(String uid, String sn) {
        LogManager.getInstance().log(TAG + " addStream 合流：uid = " + uid + ",sn = " + sn);
        int zorder = mixStreamRegions.size();

        if (zorder > 0) {

            Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> tmp = mixStreamRegions;
            QHLiveCloudHostInEngine.QHMixStreamRegion emMp = null;
            for (int q = 0; q < tmp.size(); q++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion qw = tmp.elementAt(q);
                if (null != qw && qw.userID.equals(uid)) {
                    emMp = qw;
                    break;
                }
            }
            if (null == emMp) {
                emMp = new QHLiveCloudHostInEngine.QHMixStreamRegion();
                tmp.add(emMp);
            }
            emMp.userID = uid;
            emMp.streamID = sn;
            emMp.zOrder = zorder;
        }

        updateMixStreamLayout();
    }

    private boolean isMultiPkActive() {
        return (multiPkGroup != null && multiPkGroup.isActive());
    }

    private void pauseCameraEffect() {
        if (cameraEffectWidget != null) {
            cameraEffectWidget.pauseEffect();
        }
    }

    /**
     * Ignored once the live is ending. A new link starts a session unless one is running; a
     * running one applies its pending actions. A switch-back is delayed 5 minutes while the
     * fragment is not ready, otherwise it runs at once.
     */
    private void onAuthorPrepareSn2(boolean isSwitchNormal) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity authorPrepareSn isSwitchNormal:" + isSwitchNormal);
        handler.removeCallbacks(delayedAuthorRunnable);
        LogManager.getInstance().log(TAG + " onAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal);

        if (isEndingLive) return;
        if (!isSwitchNormal) {
            if (isLianmaiState) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.applyPendingActions();
                }
            } else {
                startLianmai(false, null);
            }

        } else {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity authorPrepareSn 5 minute ");
            long delay = (liveFragment == null || !liveFragment.isReady()) ? 1000 * 5 * 60 : 0;
            handler.postDelayed(delayedAuthorRunnable, delay);
            updateLiveLayout(true);
            updateCameraEffect();
        }
    }

    /**
     * Sets the group's mute state from isMuted and syncs it to others only while the anchor is
     * publishing.
     */
    private void updateMultiPkLayout() {
        if (multiPkGroup != null && multiPkGroup.getSelfItem() != null) {
            multiPkGroup.setMute(1, isMuted);
            if (multiPkGroup.getSelfItem().isPublishing()) {
                multiPkGroup.syncMute(1, isMuted);
            }
        }
    }

    private void resumeCameraEffect() {
        if (cameraEffectWidget != null) {
            cameraEffectWidget.resumeEffect();
        }
    }

    /**
     * Each bubble asks to end its own guest's link when tapped.
     */
    private List<LinkBubbleView> initBubbleViews() {
        List<LinkBubbleView> views = new ArrayList<>();
        LinkBubbleView bu1 = (LinkBubbleView) findViewById(R.id.bu1);
        bu1.setOnBubbleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisconnectLinkDialog(bu1.getSlaveLink());
            }
        });
        LinkBubbleView bu2 = (LinkBubbleView) findViewById(R.id.bu2);
        bu2.setOnBubbleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisconnectLinkDialog(bu2.getSlaveLink());
            }
        });
        views.add(bu1);
        views.add(bu2);
        return views;
    }

    private void muteRemoteAudio(String sn, boolean isMute) {
        if (workerThread != null && workerThread.getHostInEngine() != null) {
            workerThread.getHostInEngine().muteRemoteAudioStream(sn, isMute);
        }
    }

    /**
     * Unregisters the link callbacks and drops the listeners and the music player's delegate at
     * the end of onDestroy.
     */
    private void releaseResources() {
        if (hostInCallBackEvent != null) {
            HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
            hostInCallBackEvent = null;
        }

        if (videoRecordListener != null) {
            videoRecordListener = null;
        }

        if (screenReceiver != null) {
            screenReceiver = null;
        }

        if (phoneStatReceiver != null) {
            phoneStatReceiver = null;
        }

        if (recordListener != null) {
            recordListener = null;
        }

        if (audioCapInterf != null) {
            audioCapInterf = null;
        }

        if (controlInterf != null) {
            controlInterf = null;

        }

        if (liveControlListener != null) {
            liveControlListener = null;
        }

        if (delayedAuthorRunnable != null) {
            delayedAuthorRunnable = null;
        }

        if (musicPlayer != null) {
            musicPlayer.setDelegate(null);
            musicPlayer = null;
        }
    }

    /**
     * All three views go to the layout, with render positions 0 to 2; the link manager gets only
     * positions 1 and 2.
     */
    private List<LinkVideoView> initVideoViews() {
        List<LinkVideoView> views = new ArrayList<>();
        for (int i = 0; i < sizeTable.length; i++) {
            LinkVideoView sw = (LinkVideoView) findViewById(sizeTable[i]);
            sw.setRenderPos(i);
            sw.setControlListener(smallVideoControlListener);
            views.add(sw);
        }

        layoutManager.getCurrentLayout().getLayoutDatas().setLinkVideoViews(views);

        List<LinkVideoView> res = new ArrayList<>(views);
        res.remove(0);
        return res;
    }

    /**
     * Registers the camera widget with the layout and the face effect controller and wires its
     * callbacks. onTargetFrame passes each frame to the link engine while a worker thread exists.
     */
    private void onCameraCreated() {
        LivingLog.debug(TAG, "onCameraCreate");
        layoutManager.getCurrentLayout().getLayoutDatas().setMainWidget(cameraEffectWidget);
        faceuController.bindWidget(cameraEffectWidget, renderSurfaceView.getTargetSurface());
        cameraEffectWidget.setActive(true);
        cameraEffectWidget.initOrientation(isFlipped, getWindowManager().getDefaultDisplay().getRotation());
        cameraEffectWidget.setWidgetListener(new LiveWidgetListener() {
            @Override
            public void onSeiMeta(String sei, int seiType, long seiPts, @Nullable byte[] seiData) {

            }

            @Override
            public void onInfo(int arg1, long arg2) {

            }

            @Override
            public void onError(int arg1, long arg2) {
                Log.e(TAG, "onError " + arg1 + " - " + arg2);
            }

            @Override
            public void onCompletion() {

            }

            @Override
            public void onSizeChanged(int width, int height) {

            }

            @Override
            public void onTargetFrame(@Nullable byte[] frame, int width, int height) {
                if (null != workerThread) {
                    workerThread.onFrameAvailable(frame, width, height, 0, System.currentTimeMillis(), 1);
                }
            }

            @Override
            public void onSurfaceCreated(@Nullable String uid, @Nullable String sn, @NotNull RenderItemInfo.RenderType renderType) {

                // On each new surface the gesture layer, mirror, default beauty, face game and
                // face effects are applied again.
                if (GestureManager.getInstance().isEnabled()) {
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.addGestureLayer(renderSurfaceView.getTargetSurface(), WidgetSubZorder.Gesture.ordinal());
                    }
                    GestureManager.getInstance().refreshGestures();
                }

                boolean front = false;
                if (isMirrorEnabled) {
                    front = PreferenceManagerLite.getBoolean("live_more_mirror_switch", false);
                }
                if (cameraEffectWidget != null) {
                    cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), front);

                    DefaultEffectInit.initDefaultEffect(cameraEffectWidget,
                            renderSurfaceView.getTargetSurface(),
                            beautyEyeLevel,
                            beautySkinLevel,
                            beautyLevel,
                            beautyFilterLevel,
                            beautyEyeEnlarge);
                    cameraEffectWidget.setActive(true);
                }
                if (null != faceuGameManager) {
                    faceuGameManager.bindTarget(renderSurfaceView.getTargetSurface(), cameraEffectWidget);
                    faceuGameManager.refreshGame();
                    faceuGameManager.reloadEffect();
                }

                if (null != faceuController) {
                    faceuController.onCameraReady();
                }

                ogreController.setMirror(front);
            }

            @Override
            public void onSurfaceDestroyed(@Nullable String uid, @Nullable String sn) {

            }

            @Override
            public void onRenderInfo(@Nullable String s, @Nullable String s1, int i) {

            }

            @Override
            public void onRenderPrepared(@Nullable String s, @Nullable String s1) {

            }
        });

        cameraEffectWidget.setEffectWidgetListener(new LiveCameraEffectWidgetListener() {
            @Override
            public void onByteEffectError(int i, @Nullable Object o) {
                // A byte effect error turns effects off in the chooser, reloads the stored beauty
                // values and reports the code.
                ChooseBeautyView.setEffectEnabled(false);
                loadBeautyParams();
                WarningReportService.INSTANCE.report("DouYin", i, "");
            }
        });
    }

    private void cancelTimerTask() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * With a worker thread, the item plays through the link engine and a missing host-in engine
     * throws; without one it plays as Player360. The parameters go into channel, sn, usign and uid
     * in that order.
     */
    @NotNull
    private RenderItemInfo createRenderItem(String appId, String sn, String liveId, String uid) {
        RenderItemInfo renderItemInfo = new RenderItemInfo();
        if (null != workerThread) {
            QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            if (hostInEngine == null) {
                LivingLog.error(TAG, "playVideoInPos hostInEngine==null");
                throw new NullPointerException("hostInEngine==null");
            }
            VideoRenderEngine.INSTANCE.setHostInEngine(hostInEngine);
            renderItemInfo.renderType = RenderItemInfo.RenderType.PlayerLink;
        } else {
            renderItemInfo.renderType = RenderItemInfo.RenderType.Player360;
        }
        renderItemInfo.channel = appId;
        renderItemInfo.usign = liveId;
        renderItemInfo.sn = sn;
        renderItemInfo.uid = uid;
        return renderItemInfo;
    }

    private void refreshRenderForUser(@Nullable String uid, @Nullable String sn, @Nullable RenderItemInfo.RenderType renderType, boolean isFirstRender) {

        // Only the anchor's own surface gets gestures, mirror, game binding and the ready calls.
        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {//如果当前用用户是自己则createSurface
            if (GestureManager.getInstance().isEnabled()) {
                if (cameraEffectWidget != null) {
                    cameraEffectWidget.addGestureLayer(renderSurfaceView.getTargetSurface(), WidgetSubZorder.Gesture.ordinal());
                }
                GestureManager.getInstance().refreshGestures();
            }

            boolean front = false;
            if (isMirrorEnabled) {
                front = PreferenceManagerLite.getBoolean("live_more_mirror_switch", false);
            }
            if (cameraEffectWidget != null) {
                cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), front);
                cameraEffectWidget.setActive(true);
            }
            if (null != faceuGameManager) {
                faceuGameManager.bindTarget(renderSurfaceView.getTargetSurface(), cameraEffectWidget);
                faceuGameManager.refreshGame();
                faceuGameManager.reloadEffect();
            }

            if (null != faceuController) {
                faceuController.onSelfSurfaceReady(isLiveFragmentReady());
            }

            if (null != liveFragment) {
                liveFragment.onCameraSurfaceReady();
            }
        }

        // A first render posts onUserLeft and the first-frame notice to the main thread.
        if (isFirstRender) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != linkPkAuchorManager) {
                        linkPkAuchorManager.onUserLeft(uid);
                    }

                    if (null != multiPkGroup) {
                        multiPkGroup.onFirstFrameAvailable(uid, sn, renderType);
                    }
                }
            });
        }
    }

    private void updateLiveLayout(boolean previewReady) {
        // A live link or active multi-PK always turns stickers off, whatever the caller passed.
        boolean linked = (linkPkAuchorManager != null && linkPkAuchorManager.isLinking()) || isMultiPkActive();
        if (linked) {
            previewReady = false;
        }
        if (liveFragment != null) {
            liveFragment.setStickerVisible(previewReady, linked);
        }
        isPreviewReady.set(previewReady);
        if (stickerManager != null) {
            stickerManager.setEnabled(previewReady);
        }

    }

    /**
     * Each of the three lab flags is on only when its name appears in the response list.
     * labSettingNames is never cleared, so repeated responses add duplicates, which contains
     * ignores.
     */
    private void applyLabSettings(LaboratoryMainInfo laboratoryMainInfo) {
        for (int i = 0; i < laboratoryMainInfo.getSettings().getList().size(); i++) {
            String name = laboratoryMainInfo.getSettings().getList().get(i).getName();
            labSettingNames.add(name);
        }
        LivingLog.debugObject("LiveLabView", labSettingNames);

        // 实验室视频功能的相关设置
        if (!labSettingNames.contains("magiclightingeffect")) {
            LivingLog.debug("LiveLabView", "magiclightingeffect " + labSettingNames.contains("magiclightingeffect"));
            PreferenceManagerLite.setMagicLightingEnabled(false);
            LivingLog.debug("LiveLabView", "magiclightingeffect " + PreferenceManager.isMagicLightingEnabled());
        } else {
            PreferenceManagerLite.setMagicLightingEnabled(true);
            if (liveFragment != null) {
                // A stored magic lighting id of 0 turns the lighting off in the fragment; any
                // other id is applied.
                if (PreferenceManagerLite.getMagicLightingId() == 0) {
                    liveFragment.setMagicLightingEnabled(false);
                } else {
                    liveFragment.applyMagicLighting(PreferenceManagerLite.getMagicLightingId());
                }

            }
        }
        if (!labSettingNames.contains("Advancedfilllight")) {
            PreferenceManagerLite.setAdvancedFillLightEnabled(false);
            LivingLog.debug("LiveLabView", "Advancedfilllight " + PreferenceManager.isAdvancedFillLightEnabled());
        } else {
            PreferenceManagerLite.setAdvancedFillLightEnabled(true);
            if (PreferenceManagerLite.isFillLightOn() && liveFragment != null) {
                liveFragment.applyAudioSetting(PreferenceManagerLite.isFillLightOn());
                liveFragment.setFillLightLevel(PreferenceManagerLite.getFillLightLevel());
            }
        }
        if (!labSettingNames.contains("dancingeffect")) {
            PreferenceManagerLite.setDancingEffectEnabled(false);
            LivingLog.debug("LiveLabView", "danceeffect " + PreferenceManager.isDancingEffectEnabled());
        } else {
            PreferenceManagerLite.setDancingEffectEnabled(true);
        }
    }
    private int audioBuffer = 0;
    private int previewRotation = 0;

    /**
     * Reports the song's length and position to the music player.
     */
    private void resumeMusic() {
        if (musicPlayer != null) {
            musicPlayer.resumePlay(ktvPath, (int) getAudioDuration(), (int) getCurrentAudioPosition());
        }
    }

    /**
     * Runs every second from pendingRunnable. Push status "1" counts as connected for the
     * fragment, and every status is reported. Any exception, including a missing kit, is caught
     * and printed.
     */
    private void reportNetworkInfo() {
        try {
            HashMap<String, String> infoMap = liveKit.getTansportInfo();
            if (infoMap == null) return;
            HashMap<String, String> temp = (HashMap<String, String>) infoMap.clone();
            LivingLog.i("network", "network---infoMap:" + temp);
            if (temp.containsKey("pushstatus")) {
                String status = temp.get("pushstatus");
                boolean connected = TextUtils.equals(status, "1");
                if (liveFragment != null) {
                    liveFragment.sendRecordStateMessage(connected);
                }
                WarningReportService.instance.reportPushStatus(UserUtilsLite.getUid(), relayInfo.sn, status,
                        temp.get("fpsSpeed"), temp.get("speed"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getStringById(int id) {
        return getResources().getString(id);
    }

    /**
     * Acts only on a change. The keyboard is hidden 100 ms later, and state 2 also creates a new
     * music player wired to the audio engine.
     */
    private void setLiveState(int state) {
        if (lastState != state) {
            lastState = state;
            autoFocus = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (layoutContainer != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(layoutContainer.getApplicationWindowToken(), 0); // 强制隐藏键盘
                        }
                    } catch (Exception e) {
                    }
                }
            }, 100);
            if (lastState == 2) {
                showNetworkToast();
                musicPlayer = new KMusicPlayer();
                // Music panel actions map onto the audio engine: tone, per-side gain, effect
                // preset, stop, record and seek.
                musicPlayer.setController(new KMusicPlayer.KMusicController() {
                    @Override
                    public void onToneChanged(float progress) {
                        setAudioTone(progress);
                    }

                    @Override
                    public void onRightGainChanged(float progress) {
                        setAudioScale(audioGainLeft, progress);
                    }

                    @Override
                    public void onEffectChanged(final int effectTypeValue) {
                        applyAudioEffectPreset(effectTypeValue);
                    }

                    @Override
                    public void onMuteStreamEndSoundChanged(boolean muteStreamEndSound) {

                    }

                    @Override
                    public void onLeftGainChanged(float progress) {
                        setAudioScale(progress, audioGainRight);
                    }

                    @Override
                    public void onSongInfo(String songId, String tag) {

                    }

                    @Override
                    public void onStopKtv() {
                        stopKtv();
                    }

                    @Override
                    public void onStopRecord(boolean isStop) {
                        if (isStop) {
                            stopRecordingAndSave();
                        } else {
                            stopRecording();
                        }
                    }

                    @Override
                    public void onStartRecord(String lyricsPath) {
                        startRecord(lyricsPath);
                        hasImage = false;
                    }

                    @Override
                    public int onPrepareMusic(String musicPath) {
                        return prepareMusicFile(musicPath);
                    }

                    @Override
                    public void seekTo(int currentTime) {
                        seekPlayer(currentTime);
                    }
                });
            }
        }
    }

    /**
     * Needs a push url and a host-in engine; the updated regions are sent and a non-zero answer is
     * reported.
     */
    private void updateMixStreamLayout() {
        if (!TextUtils.isEmpty(pushUrl) && workerThread != null) {
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                if (gameMirrorFlag) { //游戏连麦混画布局
                    if (mixStreamRegions.size() > 0) {
                        int regionNum = mixStreamRegions.size();
                        // Landscape splits the width evenly. Example: 640 wide with two regions
                        // gives two 320-wide columns at x 0 and 320.
                        int eachWidth = videoWidth / regionNum;
                        for (int i = 0; i < regionNum; i++) {
                            QHLiveCloudHostInEngine.QHMixStreamRegion region = mixStreamRegions.elementAt(i);
                            int x = eachWidth * i;
                            int y = 0;
                            int width = eachWidth;
                            int height = videoHeight;
                            region.x = x;
                            region.y = y;
                            region.width = width;
                            region.height = height;
                        }
                    }
                } else {
                    int xOffset = 0;
                    int yOffset = 0;
                    int width = 0;
                    int height = 0;
                    int interval = 10;
                    int iconWidth = 120;
                    int iconHeight = 160;
                    int horizontal = videoWidth - iconWidth - interval;
                    int vertical = 0;
                    int regionNum = mixStreamRegions.size();
                    if (regionNum > 1) {
                        regionNum = mixStreamRegions.size();
                        // the first region is the host's own full-size stream
                        for (int i = 1; i < regionNum; i++) {
                            QHLiveCloudHostInEngine.QHMixStreamRegion region = mixStreamRegions.elementAt(i);
                            width = iconWidth;
                            height = iconHeight;
                            xOffset = horizontal;
                            yOffset = videoHeight + interval - 50 - i * (170);
                            region.x = xOffset + vertical;
                            region.y = yOffset;
                            region.width = width;
                            region.height = height;
                        }
                    }
                }
                QHLiveCloudHostInEngine.QHMixStreamRegion[] regions = new QHLiveCloudHostInEngine
                        .QHMixStreamRegion[mixStreamRegions.size()];
                mixStreamRegions.toArray(regions);
                int ret = engine.updateMixStreamConfig(regions);
                if (ret != 0) {
                    WarningReportService.instance.reportMixStreamError(UserUtilsLite.getUid(), relayInfo.sn, ret);
                }
            }
        }
    }


    private void recordErrorCount() {
        // Counted only while lastState is 2; onPause resets the stored count to 0.
        if (lastState == 2) {
            PreferenceManagerLite.setInt("hard_live_error_num", PreferenceManagerLite.getInt("hard_live_error_num", 0) + 1);
        }
    }

    private void setUiPaused(boolean pause) {
        if (uiControl != null) {
            if (pause) {
                uiControl.pause();
            } else {
                uiControl.start();
            }
        }
    }

    /**
     * A ready fragment forces beauty on; the game mirror argument is always false.
     */
    private void updateCameraEffect() {
        if (cameraEffectWidget != null) {
            boolean beautyEnabled = cameraEffectWidget.isBeautyEnabled();
            boolean hideStickerEnabled = cameraEffectWidget.isHideStickerEnabled();
            boolean liveStarted = isLiveFragmentReady();
            if (liveStarted) {
                beautyEnabled = true;
            }
            boolean gameMirror = false;
            cameraEffectWidget.updateEffectState(beautyEnabled, hideStickerEnabled, gameMirror);
        }
    }

    private void closePreview() {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.close();
        }
        endLiveEnterSumView();
    }

    /**
     * Network codes 2, 3 and 5 share one toast, 0 another, and every other code shows nothing.
     */
    private void showNetworkToast() {
        int networkType = HttpUtilsLite.getNetworkTypeCode(this);
        switch (networkType) {
            case 2:
            case 3:
            case 5:
                ToastUtils.showToast(BaseApplication.getContext(),
                        StringUtils.getString(com.ixvavan.kuaiya.R.string.b4_));

                break;
            case 0:
                ToastUtils.showToast(BaseApplication.getContext(),
                        StringUtils.getString(com.ixvavan.kuaiya.R.string.ay9));

                break;
        }
    }

    /**
     * The fragment's flash state follows the widget, and the stream is marked running.
     */
    private void resetPreviewState() {
        if (cameraEffectWidget != null && cameraPreviewFragment != null) {
            boolean flashOn = cameraEffectWidget.isFlashOn();
            cameraPreviewFragment.setFlashEnabled(flashOn);
            cameraPreviewFragment.setStreamState(false, false);
            cameraPreviewPaused = false;
        }
    }


    /**
     * Stops the video recorder without saving and resets the AAC recorder.
     */
    private void stopRecording() {
        if (m_record_vt != null) {
            LogManager.getInstance().d(TAG + "stopRecord:isSave = false");
            m_record_vt.stopRecordVideo(false);
        }
        if (aacRecorder != null) {
            aacRecorder.reset();
        }
    }


    /**
     * Creates the kit only if none exists. State events go to handler message 1, arg1 the event
     * and arg2 the error, so handleMessage deals with them on the main thread.
     */
    private void initRecorder() {
        if (null == liveKit) {
            liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false, isAvccExtraSent,
                    PreferenceManager.getRecorderOption());
        }
        liveKit.setStateCallback(new QHVCRecorderCallBack() {
            @Override
            public void onState(int sessionId, int eventCode, int errorCode, String msg) {
                LivingLog.e(TAG, "QHVC-onState-------eventCode:" + eventCode + " errorCode:" + errorCode + " msg:" + msg);
                LogManagerLite.getInstance().i(TAG, "---InitMyRecorder---HardLiveActivity QHVCRecorderCallBack onState sessionId:" + sessionId + ",eventCode:" + eventCode + ",errorCode:" + errorCode);
                Message message = new Message();
                message.what = 1;
                message.arg1 = eventCode;
                message.arg2 = errorCode;
                message.obj = sessionId;
                handler.sendMessage(message);
            }

            @Override
            public void onEncodedMessage(int sessionId, int streamType, ByteBuffer data, int codecid, long pts) {
            }
        });
    }

    /**
     * A failed connection shows a toast, unmutes the multi-PK link manager and ends the live to
     * the summary screen before reporting.
     */
    private void onConnectFail(int eventCode, int errorCode) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity connectFail eventCode:" + eventCode + ",errorCode:" + errorCode);
        final String message = "HardLiveSurfaceViewActivity 直播云sdk返回链接失败 eventCode：" + eventCode + ",errorCode:" + errorCode;
        LogManager.getInstance().write(message);
        ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b01));
        if (multiPkGroup != null) {
            multiPkGroup.setLinkManagerMuted(false);
        }
        endLiveEnterSumView();
        WarningReportService.instance.reportConnectFail(UserUtilsLite.getUid(), relayInfo.sn, errorCode, String.valueOf(eventCode));
    }

    /**
     * A second call while a request runs is ignored until handler message 11 or 12 arrives.
     */
    private void createSnSession(String roomName) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity createSnSessionID roomName:" + roomName);
        LogManager.getInstance().write(TAG + " 调度连麦sn ssn=" + roomName);
        if (isAutoRetry) {
            isAutoRetry = false;
            if (createRecorderSession == null)
                createRecorderSession = new CreateRecorderSession(handler);
            cloudConfig = createLiveCloudConfig();
            createRecorderSession.prepareWithConfig(this, cloudConfig, roomName);
        }
    }


    private void resetEngine() {
        closeAudioCapture();
    }

    private void refreshWallet() {
        MyWalletCache.getInstance().refresh();
    }

    private void configEngine(int sessionId) {
        LinkStreamParam param = LinkStreamParam.instance;
        // Size, frame rate and bitrate come from LinkStreamParam; the last argument is the inverse
        // of gameMirrorFlag.
        workerThread.configEngineEx(sessionId, param.getWidth(), param.getHeight(), param.getFps(), param.getRate
                (), !gameMirrorFlag);
    }

    /**
     * Always answers 0; releases and drops the audio engine if there is one.
     */
    private int releaseUiControl() {
        if (uiControl != null) {
            uiControl.release();
            uiControl = null;
        }
        return 0;
    }

    private void requestPauseLive() {
        final HttpListener<String> httpsListener = new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(HttpError error) {
            }
        };
        // Fire-and-forget pause request; both answers are ignored.
        HttpRequest<String> pauseRequest = (new StringRequest(0, "https://" + HttpConstant.HOST + "/live/pause", httpsListener));
        pauseRequest.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.send(pauseRequest);
    }

    /**
     * Builds a new kit and schedules it. When the schedule answers with an sn, relayInfo.sn is
     * updated and the kit prepared and published on the UI thread. A link still running is then
     * ended.
     */
    private void prepareHardLive() {
        String message = TAG + " 恢复普通直播间";
        LogManager.getInstance().write(message);
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity doPrepareHardLive");
        liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false, isAvccExtraSent,
                PreferenceManager.getRecorderOption());
        if (!flashOn && relayInfo != null) {
            liveKit.setSn(relayInfo.sn);
        }
        liveKit.setStateCallback(new QHVCRecorderCallBack() {

            @Override
            public void onEncodedMessage(int sessionId, int streamType, ByteBuffer data, int codecid, long pts) {
                LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity onEncodedMessage");
            }

            @Override
            public void onState(int sessionId, int eventCode, int errorCode, String msg) {
                LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity QHVCRecorderCallBack onState sessionId:" + sessionId + ",eventCode:" + eventCode + ",errorCode:" + errorCode);
                Message message = new Message();
                message.what = 1;
                message.arg1 = eventCode;
                message.arg2 = errorCode;
                message.obj = sessionId;
                handler.sendMessage(message);
            }
        });
        liveKit.setUseSchedule(CreateRecorderSession
                .getSign(), new QHVCScheduleCallBack() {
            @Override
            public void scheduleCallback(int sessionID, int proto, String sn, String serverSn, String
                    rtmpSignKeyString) {
                LivingLog.e(TAG, "scheduleCallback sessionId : " + sessionID + " proto : " + proto +
                        " sn : " + sn + " rtmpAddr: " + rtmpSignKeyString);
                LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity scheduleCallback sn：" + sn);
                // An empty sn only logs; the new kit then never starts publishing.
                if (TextUtils.isEmpty(sn)) {
                    LogManager.getInstance().write(TAG + " 恢复普通直播间，调度失败");
                } else {
                    String msg = TAG + " 恢复普通直播间，调度成功sn = " + sn + ",key = ***" + ",rtmpAddr = " + rtmpSignKeyString;
                    LogManager.getInstance().write(msg);
                    if (relayInfo != null) {
                        relayInfo.sn = sn;
                    }
                    LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity scheduleCallback submitOnUiThread m_liveinfo.sn：" + relayInfo.sn);
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            if (liveKit != null) {
                                LogManagerLite.getInstance().i("dy_layout", "---multilink---scheduleCallback mQhvcLiveKitAdvanced prepare startPublish");
                                liveKit.prepare();
                                liveKit.startPublish();
                                if (isLianmaiState) {
                                    LivingLog.d(TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:true"));
                                    LogManager.getInstance().write((TAG + ",QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT stopLianmai()"));
                                    // A switch begun by startHardLive2 tells the link manager the
                                    // new sn once.
                                    if (hardLiveStarting) {
                                        if (linkPkAuchorManager != null) {
                                            linkPkAuchorManager.switchStream(relayInfo.sn, false, false);
                                        }
                                        hardLiveStarting = false;
                                    }
                                    stopLianmai2();
                                    effectEnabled = true;
                                } else {
                                    if (multiPkGroup != null && multiPkGroup.isLinkActive()) {
                                        multiPkGroup.setLinkManagerMuted(true);
                                    }
                                }
                                // The new push keeps the anchor's mute state.
                                if (uiControl != null) {
                                    uiControl.setMute(isMuted);
                                }
                            }
                        }
                    });
                }
            }
        });
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity doPrepareHardLive mQhvcLiveKitAdvanced startSchedule");
        // The codec name follows the needH265 extra.
        liveKit.startSchedule(isAvccExtraSent ? "h265" : "h264");
    }


    /**
     * Stops an active recording and releases the AAC recorder; isFinishing stays set.
     */
    private void destroyRecording() {
        isFinishing = true;
        if (isRecording.get()) {
            stopRecording();
        }
        if (aacRecorder != null) {
            isRecording.set(false);
            aacRecorder.release();
            aacRecorder = null;
        }
    }

    private void requestResumeLive() {
        final ModelRequestListener<BaseBean> httpsListener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                                  BaseBean extra) {
                // Error 1505 ends the live to the summary screen after 200 ms unless onDestroy ran
                // meanwhile; other failures are ignored.
                if (errno == 1505) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (activityDestroyed) {
                                return;
                            }
                            final String message = "HardLiveSurfaceViewActivity NetRequestResumeLiveNew onFailure errno == 1505";
                            LogManager.getInstance().write(message);
                            endLiveEnterSumView();
                        }
                    }, 200);
                }
            }

        };
        final ModelRequest pauseRequest = (new
                ModelRequest(0, "https://" + HttpConstant
                .HOST + "/live/resume", httpsListener));
        pauseRequest.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.send(pauseRequest);
    }

    private void startHostin(boolean video, String address) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity doStartHostin ");
        // The address is not used; the video flag decides whether initLinkSdk joins the channel.
        initLinkSdk(video);
    }

    /**
     * Removes the first region with that uid, then re-lays the rest; an empty uid only re-lays.
     */
    private void removeMixStream(String uid) {
        LogManager.getInstance().write(TAG + " removeMixStream ：uid = " + uid);
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < mixStreamRegions.size(); i++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion region = mixStreamRegions.elementAt(i);
                if (region != null && region.userID.equals(uid)) {
                    mixStreamRegions.remove(region);
                    break;
                }
            }
        }
        updateMixStreamLayout();
    }

    private LianmaiPkVideoCoverView initPkCoverView() {
        LianmaiPkVideoCoverView coverView = (LianmaiPkVideoCoverView) findViewById(com.ixvavan.kuaiya.R.id.j3);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the anchor's own cover opens a user card only in landscape.
                if (gameMirrorFlag) {
                    liveFragment.showUserInfoCard(UserUtilsLite.getUid(), UserUtilsLite
                                    .getDisplayUid(), UserUtils.getCurrentUser().getVerifiedName()
                            , UserUtils.getCurrentUser());
                }
            }
        });
        return coverView;
    }

    /**
     * Starts encoding into videoRecordListener with the current bitrate and clears
     * phoneCallReceived.
     */
    private void startVideoRender() {
        resetPreviewState();
        markKtvStopped();
        VideoRenderEngine.instance.startRecord(videoRecordListener, videoBitrate, audioBuffer);
        phoneCallReceived = false;
    }
	private CustomDialogNew dialog;
	private boolean isEnding = false;

	/**
	 * Each call makes a fresh session id: an MD5 of the current time joined with a random int.
	 */
	private LiveCloudConfig createLiveCloudConfig() {
		LiveCloudConfig config = new LiveCloudConfig();
		config.setCid("LIVECLOUD_CID");
		if (UserUtilsLite.hasToken()) {
			config.setUid(UserUtilsLite.getUid());
		} else {
			// Without a login token, the visitor uid is used.
			config.setUid(YoukeHelper.getVisitorUid());
		}
		config.setVer(AppEnvLite.getVersionName());
		config.setBid("LIVECLOUD_BID");
		config.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt())));
		config.setMid(Utils.getDeviceId());
		config.setNet(HttpUtilsLite.getNetworkType(this));
		config.setSn("");
		config.setSign(UserUtilsLite.getUsign());
		config.setTs(String.valueOf(System.currentTimeMillis() / 1000));

		return config;
	}

	private void seekPlayer(int progress) {
		if (uiControl != null) {
			uiControl.seekTo(progress);
		}
	}

	private void showChatText(BaseChatText chatText) {
		if (liveFragment != null) {
			liveFragment.showChatText(chatText);
		}

	}

	private long getCurrentAudioPosition() {
		long timestamp = 0;
		if (uiControl != null) {
			timestamp = uiControl.audGetCurrent();

		}
		return timestamp;
	}

	private int getOutputFramesPerBuffer() {
		String framesPerBuffer = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		}
		// 512 when the property is missing or below API 17.
		return Integer.parseInt(framesPerBuffer == null ? "512" : framesPerBuffer);
	}

	/**
	 * 获取音频输出的采样率
	 */
	private int getOutputSampleRate() {
		String sampleRate = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		}
		// 44100 when the property is missing or below API 17.
		return Integer.parseInt(sampleRate == null ? "44100" : sampleRate);
	}

	/**
	 * Synchronized with setAudioTone; audioVolume is reset to 0 each time. Items 0, 1 and 6 set
	 * one effect, and items 2 to 5 send row item-2 of effectPresets to slots 6, 7, 5, 8 and 9.
	 * Example: item 3 uses row 1.
	 */
	private synchronized void applyAudioEffectPreset(int item) {
		audioVolume = 0;
		if (uiControl == null) {
			return;
		}
		// 第一个参数是 UIControl 的音效类型编号
		switch (item) {
			case 0:
				uiControl.audSetEffect(4, 0f);
				break;
			case 1:
				uiControl.audSetEffect(1, 0f);
				break;
			case 2:
				uiControl.audSetEffect(6, effectPresets[0][0]);
				uiControl.audSetEffect(7, effectPresets[0][1]);
				uiControl.audSetEffect(5, effectPresets[0][2]);
				uiControl.audSetEffect(8, effectPresets[0][3]);
				uiControl.audSetEffect(9, effectPresets[0][4]);
				break;
			case 3:
				uiControl.audSetEffect(6, effectPresets[1][0]);
				uiControl.audSetEffect(7, effectPresets[1][1]);
				uiControl.audSetEffect(5, effectPresets[1][2]);
				uiControl.audSetEffect(8, effectPresets[1][3]);
				uiControl.audSetEffect(9, effectPresets[1][4]);
				break;
			case 4:
				uiControl.audSetEffect(6, effectPresets[2][0]);
				uiControl.audSetEffect(7, effectPresets[2][1]);
				uiControl.audSetEffect(5, effectPresets[2][2]);
				uiControl.audSetEffect(8, effectPresets[2][3]);
				uiControl.audSetEffect(9, effectPresets[2][4]);
				break;
			case 5:
				uiControl.audSetEffect(6, effectPresets[3][0]);
				uiControl.audSetEffect(7, effectPresets[3][1]);
				uiControl.audSetEffect(5, effectPresets[3][2]);
				uiControl.audSetEffect(8, effectPresets[3][3]);
				uiControl.audSetEffect(9, effectPresets[3][4]);
				break;
			case 6:
				uiControl.audSetEffect(0, 0f);
				break;
		}

	}

	/**
	 * The flag is stored even without a preview fragment, but the fragment and audio engine are
	 * updated only when the fragment exists.
	 */
	private void applyMute(boolean haschange, boolean mute) {
		isMuted = mute;
		if (cameraPreviewFragment == null) {
			return;
		}
		cameraPreviewFragment.updateMuteState(!isMuted, haschange);
		if (uiControl != null) {
			uiControl.setMute(isMuted);
		}

	}

	@Override
	public void onRequestStopLive() {
		// Without a preview fragment, nothing is sent.
		if (cameraPreviewFragment == null) {
			return;
		}
		requestStopLive(cameraPreviewFragment.getFlashMode(), "1");
	}

	public void setFilterStrength(float strength) {

		// Values outside 0.05 to 1 become 0. Example: 0.03 gives 0, 0.5 stays 0.5.
		if (strength < 0.05f || strength > 1f) {
			beautyLevel = 0.0f;
		} else {
			beautyLevel = strength;
		}

		if (null != cameraEffectWidget) {
			cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
		}
	}

	@Override
	public boolean isPkLinking() {
		return getPkController().isLianmaiPking();
	}

	public void restartCameraPreview() {
		if (cameraPreviewFragment != null) {
			cameraPreviewFragment.switchCamera();
		}
	}

	/**
	 * The screenshot comes back off the main thread and is handed over through handler message 2,
	 * which sets it as the cover.
	 */
	public void captureScreenshot() {
		VideoRenderEngine videoRenderEngine = VideoRenderEngine.INSTANCE;
		videoRenderEngine.takeScreenshot(renderSurfaceView.getSurfaceTarget(), new VideoRenderEngine.IScreenshotListener() {
			@Override
			public void onScreenshot(Bitmap bitmap) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(2, bitmap));
				}
			}
		});
	}

	@Override
	public void onWalletLoaded(WalletBean walletBean) {
		if (relayInfo != null) {
			// The title shows the new income only when a preview fragment exists and the income is
			// not empty.
			relayInfo.income = String.valueOf(walletBean.account.getIncome());
		}

		if (cameraPreviewFragment != null && relayInfo != null && !TextUtils.isEmpty(relayInfo.income)) {
			cameraPreviewFragment.setTitleAndTopic(walletBean.account.datetime, relayInfo.income);
		}
	}

	/** The title keeps the income it shows when the wallet cannot be loaded. */
	@Override
	public void onWalletFailed(int errno, String errmsg) {
		LivingLog.logInfo(TAG, "wallet load failed: " + errno + " " + errmsg);
	}

	public void setEffectIntensity(float intensity) {
		if (intensity < 0.05f || intensity > 1f) {
			beautyEyeEnlarge = 0.0f;
		} else {
			beautyEyeEnlarge = intensity;
		}

		if (null != cameraEffectWidget) {
			cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
		}
	}

	@Override
	public void onShowPlayerMiniCard(String uid) {
		LivingLog.logFormat(TAG, "showPlayerMiniCard:uid:", uid);
		// An empty uid is ignored; the anchor's own uid opens the anchor's card while a fragment
		// exists.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		if (TextUtils.equals(uid, UserUtilsLite.getUid()) ){
			if (liveFragment != null) {
				liveFragment.showUserMiniCard(UserUtilsLite.getUid(),UserUtilsLite.getDisplayUid(),UserUtilsLite.getRealnameOrNickname(),UserUtils.getCurrentUser());
				return;
			}
		}
		if (linkPkAuchorManager == null) {
			return;
		}
		showPlayerMiniCard(linkPkAuchorManager.getSlaveLink(uid));
	}

	/**
	 * Any previous dialog is dismissed first. When the fragment's prompt setup answers true, the
	 * quit confirm fragment opens instead. OK closes the live only while lastState is 2.
	 */
	public void showCloseLiveDialog(int canFinish) {


		if (dialog != null) {

			try {
				dialog.dismiss();
			} catch (Exception e) {

			}
		}
		dialog = new CustomDialogNew(this);
		boolean quit = false;
		if (lastState == 2) {
			quit = LiveFragment.setDialogPromptText(liveFragment, dialog, "\u786e\u5b9a\u5173\u95ed\u76f4\u64ad\u5417\uff1f");
		}

		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {

				if (lastState == 2) {
					EventAgentWrapper.onEvent(HardLiveActivity.this, Events.CLOSE_LIVE_OK);
				} else {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				closePreview();
			}

			@Override
			public void onClickCancel() {

				if (lastState == 2) {
					EventAgentWrapper.onEvent(HardLiveActivity.this, Events.CLOSE_LIVE_CANCEL);
				}

				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void Trigger(Object obj) {

			}
		});
		if (quit) {
			showQuitConfirmDialog();
		} else {
			dialog.show();
		}
	}

	/**
	 * Opens at most one quit fragment, found by tag. Its flag is true when the live is older than
	 * lastTimestamp and has an id. Example: 25 minutes in a release build gives true.
	 */
	public void showQuitConfirmDialog() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("QuitLiveConfirmDialogFragment");
		if (fragment == null) {
			long startElapsedMilliSecond = SystemClock.elapsedRealtime() - startTime;
			String relayId = this.relayInfo.liveId;
			QuitLiveConfirmDialogFragment dialogFragment = QuitLiveConfirmDialogFragment.newInstance(startElapsedMilliSecond > lastTimestamp && !TextUtils.isEmpty(relayId), relayId);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(dialogFragment, "QuitLiveConfirmDialogFragment");
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onQuitConfirmed() {
		closePreview();
	}

	/** The live report opens over the screen; the live ends when the report closes (onQuitLiveConfirm). */
	@Override
	public void onShowCaption() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** The account was banned: the live is stopped on the server before the screen closes. */
	@Override
	public void onBanFinish() {
		onRequestStopLive();
	}

	@Override
	public void playFaceuGift(GiftEffectModel giftEffectModel, int groupId) {
		if (faceuController != null) {
			faceuController.scheduleGift(giftEffectModel, groupId);
		}
	}

	/**
	 * Removes the pending switch-back, then ignores the call unless a link is running;
	 * beautyEnabled marks the switch in progress before prepareHardLive.
	 */
	public void startHardLive2() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startHardLive");
		if (handler != null) {
			handler.removeCallbacks(delayedAuthorRunnable);
		}
		if (isLianmaiState == false) {
			LogManager.getInstance().write(TAG + " \u5df2\u7ecf\u662f\u666e\u901a\u76f4\u64ad\u95f4\uff0c\u4e0d\u6062\u590d");
			return;
		}
		beautyEnabled = true;
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startHardLive linkToNormalSwitching:" + beautyEnabled);
		prepareHardLive();
	}

	@Override
	public void updateVideoCover() {
		videoCoverManager.refresh();
	}

	/**
	 * A forced start stores the invited room. While a link already runs, the first forced call
	 * only leaves the channel, and onLeaveChannel calls back here after setting
	 * isForcedSwitchHandled. A non-forced call during a link is ignored.
	 */
	public void startLianmai(boolean forced, String invitedRoomId) {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startLianmai ");
		forbidden = false;
		if (forced) {
			forbidden = true;
			this.invitedRoomId = invitedRoomId;
			if (isLianmaiState == true) {
				LogManager.getInstance().write(TAG + ",\u8fde\u9ea6\u72b6\u6001\u5f3a\u5236\u5207\u6d41\uff0c\u9700\u8981\u5904\u7406");
				if (isForcedSwitchHandled == false) {
					releaseLinkResources();
					return;
				}
				isForcedSwitchHandled = false;
			} else {
				LogManager.getInstance().write(TAG + ",\u975e\u8fde\u9ea6\u72b6\u6001\u5f3a\u5236\u5207\u6d41\uff0c\u65e0\u987b\u7279\u6b8a\u5904\u7406");
			}
		} else {
			if (isLianmaiState == true) {
				LogManager.getInstance().write(TAG + ",\u5f02\u5e38\u8c03\u7528\u8fde\u9ea6\u5207\u6d41");
				return;
			}
		}

		// The two link preferences are read before each session request.
		String isMixStream = PreferenceManagerLite.getString("linkvideo_mix_stream", "1");
		if (TextUtils.isEmpty(isMixStream)) {
			isNeedMixStream = true;
		} else {
			isNeedMixStream = !isMixStream.equals("0");
		}

		String isChangeSn = PreferenceManagerLite.getString("linkvideo_back_change_sn", "0");
		if (TextUtils.isEmpty(isChangeSn)) {
			LogManager.getInstance().write(TAG + ",\u662f\u4e0d\u662f\u5207\u6362sn\uff1afalse,isNeedMixStream = " + isNeedMixStream);
			flashOn = false;
		} else {
			if (isChangeSn.equals("0")) {
				flashOn = false;
				LogManager.getInstance().write(TAG + ",\u662f\u4e0d\u662f\u5207\u6362sn\uff1afalse,isNeedMixStream = " + isNeedMixStream);
			} else {
				flashOn = true;
				LogManager.getInstance().write(TAG + ",\u662f\u4e0d\u662f\u5207\u6362sn\uff1atrue,isNeedMixStream = " + isNeedMixStream);
			}
		}
		if (liveFragment != null) {
			liveFragment.setHostPaused(true);
		}

		createSnSession(invitedRoomId);
	}

	/**
	 * Nothing happens without a current PK; otherwise the PK is refreshed and the recorder views
	 * follow.
	 */
	@Override
	public void onPkUpdated() {
		if (getPkController() == null) {
			return;
		}
		if (getPkController() != null && getPkController().getCurrentPk() != null) {
			getPkController().updatePk(getPkController().getCurrentPk().getPkId(), getPkController().getCurrentPk().getPkParam());
		} else {
			return;
		}
		getPkController().notifyPkUpdated();
		if (recorderGroup != null) {
			recorderGroup.refresh();
		}
	}

	@Override
	public String getCurrentFaceuPath() {
		return this.faceuController.getFaceUPath();
	}

	@Override
	public void release() {
		if (faceuController != null) {
			faceuController.resetPenalty();
		}
	}

	/**
	 * A running PK or a missing link stops with a toast. The anchor maps to its own live id and a
	 * guest with a null live id to "0". Guests without a link id are skipped, so roomIds can be
	 * shorter than uids.
	 */
	@Override
	public void startPkInvite(PKCompetitionInviteInfo pkCompetitionInviteInfo, List<AuchorBean> auchorBeanList) {
		if (getPkController().isPking()) {
			ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.awi));
			return;
		}
		if (linkPkAuchorManager != null && linkPkAuchorManager.isLinking()) {
			linkPkAuchorManager.setPkController(getPkController());
		} else {
			ToastUtils.showToastById(this, com.ixvavan.kuaiya.R.string.aua);
			return;
		}
		List<String> uids = new ArrayList<>();
		List<String> roomIds = new ArrayList<>();
		for (AuchorBean auchorBean : auchorBeanList) {
			uids.add(auchorBean.getUid());
			if (UserUtilsLite.getUid().equals(auchorBean.getUid())) {
				roomIds.add(relayInfo.liveId);
			} else {
				SlaveLink link = linkPkAuchorManager.getSlaveLink(auchorBean.getUid());
				if (link == null || link.getGuest() == null || TextUtils.isEmpty(link.getLinkid())) {
					continue;
				}
				roomIds.add(link.getLiveid() == null ? "0" : link.getLiveid());
			}
		}
		if (linkPkAuchorManager != null) {
			linkPkAuchorManager.inviteCompetition(pkCompetitionInviteInfo, relayInfo.liveId, roomIds, uids, 0);

		}

	}

	/**
	 * The first call stops the plain push and marks the link state; then the host-in engine
	 * starts, joining the channel only when the second argument is true.
	 */
	protected void startPublishing(String sn, boolean isChangeSn) {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity startPublish sn:" + sn);
		if (isLianmaiState != true) {
			stopHardLive();
			isLianmaiState = true;
			updateFragmentRecordState();
			LogManager.getInstance().write(TAG + ",isLianmaiState = true");
		}
		startHostin(isChangeSn, sn);
	}

	/**
	 * Stops recording and audio capture, then the kit; the multi-PK link manager is set active
	 * afterwards.
	 */
	public void stopHardLive() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity stopHardLive ");
		destroyRecording();
		resetEngine();

		if (destroyed.get()) {
			setUiPaused(true);
			if (isRecording.get()) {
				isBackgrounded = true;
				if (cameraPreviewFragment != null) {
					cameraPreviewFragment.stopPreview();
				}
			}
		}

		resetPendingState();

		if (liveKit != null) {
			VideoRenderEngine.INSTANCE.releaseLiveRender();
			liveKit.setStateCallback(null);
			liveKit.setTransH264(0);
			liveKit.stop(0, true);
			liveKit.release();
			liveKit = null;
		}

		if (multiPkGroup != null) {
			multiPkGroup.setLinkManagerActive(true);
		}
	}

	@Override
	public void onLinkStopped() {
		linkPkAuchorManager.stopLink();
		isLinkStopping = true;
	}

	@Override
	public void onPkEnded() {
		if (getPkController() == null) {
			return;
		}
		getPkController().stopPk();
		if (recorderGroup != null) {
			recorderGroup.refresh();
		}
	}

	/**
	 * With a worker thread, the link state is cleared later by onLeaveChannel; without one it is
	 * cleared here at once.
	 */
	public void stopLianmai2() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity stopLianmai ");
		effectEnabled = false;
		if (isLianmaiState == true) {
			VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
			engine.setOutputSurface(null, 0, 0, 15);
			engine.setLinkListener(null);
		}
		if (workerThread != null) {
			LogManager.getInstance().write(TAG + ",stopLianmai() \u91ca\u653e\u8d44\u6e90");
			QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
			if (hostInEngine != null) {
				hostInEngine.muteLocalAudioStream(true);
				hostInEngine.stopPreview();
			}
			workerThread.leaveChannel(channelId);
		} else {
			isLianmaiState = false;
			LogManager.getInstance().write(TAG + ",isLianmaiState = false");
			if (liveFragment != null) {
				liveFragment.setHostPaused(false);
			}
		}
		updateFragmentRecordState();
		if (handler != null) {
			handler.removeCallbacks(delayedAuthorRunnable);
		}

	}

	/**
	 * Assumes startWorkerThread has run.
	 */
	public void joinLianmaiChannel() {
		LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity joinChannel " + "joinRoom:" + invitedRoomId + ",isBeInvited:" + forbidden);
		// 被邀请时加入对方的房间，否则加入自己的频道
		if(forbidden == true && !TextUtils.isEmpty(invitedRoomId)){
			workerThread.joinChannel(invitedRoomId, UserUtilsLite.getUid(), 1);
		}else{
			workerThread.joinChannel(channelId, UserUtilsLite.getUid(), 1);
		}
	}

	@Override
	public boolean isInPk() {
		return getPkController().isPking();
	}

	@Override
	public void onClosePk() {
		getPkController().endPk(true);
	}

	@Override
	public boolean isFaceuPlaying() {
		return faceuController != null && faceuController.hasGift();
	}
    private int minVideoBitrate = 409600;
    private boolean linkMicStarted;
    private boolean pkStarted;


    /**
     * Builds the live fragment, wires its listeners, adds it and starts the push. It runs from
     * onStart or onResume on the first pass after setLiveState(2) armed autoFocus.
     */
    public void setupLiveFragment() {

        // The fragment and the stream are set up only when the live state is 2. For any other
        // value this method does nothing.
        if (lastState == 2) {
            if(liveTaskManager == null) {
                this.liveTaskManager = new LiveTaskManager();
            }

            this.liveFragment = LiveFragment.newInstance();
            liveFragment.setPlayGameCallBack(faceuGameManager);
            liveFragment.setChatEnabled(isBackgroundPaused);
            this.cameraPreviewFragment = this.liveFragment;

            // 设置各种回调和监听器

            cameraPreviewFragment.setControlListener(liveControlListener);
            liveFragment.setFaceuInterface(this);
            liveFragment.setBackgroundToSurfaceListener(new LiveFragment.onBackgroupToSurfaceListener() {
                @Override
                public void onSurfaceBackground(String dynamicImgUrl, final String imgUrl) {
                    // Answers arriving after onDestroy are dropped.
                    if (activityDestroyed) {
                        return;
                    }
                    LivingLog.logInfo(TAG, "--onShowVoiceBackgroup--dynamicImgUrl =" + dynamicImgUrl + ",imgUrl:" + imgUrl);
                    // A dynamic url plays as a video widget over the view, and the same url twice
                    // is kept. Otherwise a still image is shown, from the url or the default
                    // resource.
                    if (!TextUtils.isEmpty(dynamicImgUrl)) {
                        backgroundManager.clearBackground();
                        if (h264Widget != null) {
                            String oldUrl = h264Widget.getUrl();
                            if (TextUtils.equals(oldUrl, dynamicImgUrl)) {
                                LivingLog.logInfo(TAG, "--onShowVoiceBackgroup-- dynamicImgUrl =" + dynamicImgUrl + ",oldUrl:" + oldUrl);
                                return;
                            }
                            VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
                            h264Widget = null;
                        }
                        h264Widget = new H264Widget(dynamicImgUrl);
                        int width = DisplayUtils.getScreenWidth();
                        int height = DisplayUtils.getScreenHeight();
                        VideoRenderEngine.INSTANCE.addWidget(h264Widget, renderSurfaceView.getSurface(), renderSurfaceView.getScreenRect(), DisplayMode.CLIP);
                        LogManager.getInstance().info(TAG, "--onShowVoiceBackgroup--width =" + width + ",height:" + height + ",h264Widget=" + h264Widget);
                    } else {

                        if (h264Widget != null) {
                            VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
                            h264Widget = null;
                        }
                        LogManager.getInstance().info(TAG, "--onShowVoiceBackgroup--imgUrl =" + imgUrl);

                        if (TextUtils.isEmpty(imgUrl)) {
                            Bitmap bitmap = BitmapUtilsLite.decodeResource(HardLiveActivity.this, com.ixvavan.kuaiya.R.drawable.voice_background_default);
                            showBitmapBackground(bitmap);
                        } else {
                            FrescoImageLoader.getInstance().loadBitmap(imgUrl, HardLiveActivity.this, new BaseBitmapDataSubscriber() {
                                @Override
                                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                    Bitmap bitmap = BitmapUtilsLite.decodeResource(HardLiveActivity.this, com.ixvavan.kuaiya.R.drawable.voice_background_default);
                                    showBitmapBackground(bitmap);
                                }

                                @Override
                                protected void onNewResultImpl(Bitmap bitmap) {
                                    // The loaded bitmap is copied before it is drawn.
                                    Bitmap copyBitmap = Bitmap.createBitmap(bitmap);
                                    showBitmapBackground(copyBitmap);
                                }

                            }, "voice_background");
                        }
                    }
                    // Both background kinds put the camera widget into voice mode.
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.setVoiceMode(true, cameraEffectWidget.getVoiceModeConfig(), false);
                    }
                }

                private void showBitmapBackground(Bitmap bitmap) {
                    if (bitmap != null) {
                        backgroundManager.showBackground(bitmap, renderSurfaceView.getSurface());
                        BaseWidget widget = VideoRenderEngine.INSTANCE.findWidget(UserUtilsLite.getUid());
                        if (widget != null) {
                            widget.setVisible(renderSurfaceView.getSurface(), false, true);
                        }
                    }
                }

                @Override
                public void onSurfaceVisibilityChanged(boolean visible) {
                    // Hiding clears the background, shows the anchor's widget again, leaves voice
                    // mode and removes the video widget.
                    if (!visible) {
                        backgroundManager.clearBackground();
                        BaseWidget widget = VideoRenderEngine.INSTANCE.findWidget(UserUtilsLite.getUid());
                        if (widget != null) {
                            widget.setVisible(renderSurfaceView.getSurface(), true, true);
                        }
                        cameraEffectWidget.setVoiceMode(false, cameraEffectWidget.getVoiceModeConfig(), false);
                        if (h264Widget != null) {
                            VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
                            h264Widget = null;
                        }
                    }
                }
            });
            cameraPreviewFragment.setFragmentControlListener(new LiveFragment.OnControlListener() {
                @Override
                public boolean isRecordingAudio() {
                    // True while the anchor is linking or in a PK.
                    return linkPkAuchorManager == null ? false : linkPkAuchorManager.isLinking() || linkPkAuchorManager.isPking();
                }

                @Override
                public boolean isPlaying() {
                    return false;
                }

                @Override
                public void stopRecorder() {
                    isCapturing.set(false);
                }

                @Override
                public void startRecording() {
                    // A plain push passes the audio source and codec config to the recorder group
                    // before capture starts.
                    if (!isLianmaiState && recorderGroup != null) {
                        recorderGroup.setAudioSource(audioSource);
                        recorderGroup.setExtraBuffer(extraBuffer, bufferIndex);
                    }
                    isCapturing.set(true);
                }

                @Override
                public void showUserCard(AuchorBean auchor, String customData) {
                    if (liveFragment == null) {
                        return;
                    }
                    // A multi-PK member opens with the member's own user data when present.
                    MemberBean memberBean = multiPkGroup.getMember(auchor.getUid());
                    if (memberBean == null) {
                        liveFragment.openUserCard(auchor.uid, auchor.display_uid, auchor.getVerifiedName(), customData, auchor, false);
                    } else {
                        AuchorBean auchorBean = memberBean.user != null ? memberBean.user : auchor;
                        liveFragment.openUserCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), customData, auchorBean, true);
                    }
                }

                @Override
                public boolean isStreaming() {
                    return isLiveStarted();
                }

                @Override
                public void sendSystemMessage(boolean mineSends, String title, String text) {
                    try {
                        sendLiveSei(mineSends, title, text);
                    } catch (Exception e) {
                        LivingLog.logDebug(TAG, e.getLocalizedMessage());
                    }
                }

                @Override
                public void setSurfaceVisible(boolean visible) {
                    if (ogreController != null) {
                        ogreController.setVisible(visible);
                    }
                }

                @Override
                public Rect getViewRect(String uid) {
                    if (TextUtils.isEmpty(uid)) {
                        return null;
                    }
                    // Multi-PK layouts answer first; otherwise a running live uses the cover's
                    // rectangle shifted by the container's screen top.
                    if (multiPkGroup != null && multiPkGroup.hasLayout()) {
                        return multiPkGroup.getDisplayRect(uid);
                    }
                    if (isLiveRunning() && videoCoverManager != null) {
                        LianmaiPkVideoCoverController controller = videoCoverManager.findController(uid);
                        if (controller != null) {
                            Rect rect = controller.getCoverRect();
                            if (rect != null) {
                                int[] location = new int[2];
                                if (layoutContainer != null) {
                                    layoutContainer.getLocationOnScreen(location);
                                }
                                rect.top -= location[1];
                                rect.bottom -= location[1];
                                return rect;
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void setLinkState(String uid, boolean isMute) {
                    muteRemoteAudio(uid, isMute);
                }

                @Override
                public void refreshPanel() {
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.refreshEffects();
                    }
                }

                @Override
                public JSONObject buildRequestJson(JSONObject json) throws JSONException {
                    return syncPullObserver.getSyncData(json);
                }

                @Override
                public TargetScreenSurface getTargetSurface() {
                    return renderSurfaceView.getSurface();
                }

                @Override
                public void setCameraState(int videoState, boolean result) {
                    if (multiPkGroup != null) {
                        multiPkGroup.setLocalMediaEnabled(videoState, result);
                    }
                    if (videoState == 1) {
                        if (cameraPreviewFragment == null) {
                            return;
                        }
                        if (isMuted = !result) {
                            cameraPreviewFragment.setPrivacy(true,false);
                        } else {
                            cameraPreviewFragment.setPrivacy(false,false);
                        }
                        isMuted = !isMuted;
                    }
                }

                @Override
                public boolean isScreenLocked() {
                    return isMultiPkActive();
                }

                @Override
                public JSONObject parseResult(JSONObject json) {
                    multiPkGroup.handleSyncData(json);
                    return null;
                }

                @Override
                public void handleMessage2(JSONObject json) {
                    syncPullObserver.registerSyncKeys(json);
                    multiPkGroup.getDyManager().parseAsync(json);
                }

                // Reloads the stored beauty values and applies the default effect set to the
                // surface.
                @Override
                public void releaseResources() {
                    if(cameraEffectWidget != null) {
                        loadBeautyParams();
                        DefaultEffectInit.initDefaultEffect(cameraEffectWidget, renderSurfaceView.getSurface(), beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams);
                    }
                }

                @Override
                public void initDefaultBeauty() {
                    if (cameraEffectWidget != null) {
                        DefaultEffectInit.initDefaultBeautyEffect(cameraEffectWidget, beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge);
                    }
                }

                @Override
                public void attachPreview(View mask) {
                    // The preview mask initializes the 3D controller, the recorder group and the
                    // multi-PK menu.
                    ogreController.init(liveFragment.getScreenSurface());
                    initRecorderGroup(mask);
                    showMultiPkMenu(mask);
                }

                @Override
                public void updateSongName(String name, int nameType) {
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.setFilter(FilterUtilsLite.getFilterPath(name), nameType, renderSurfaceView.getSurface());
                    }

                }

                @Override
                public void setMicEnabled(boolean micEnabled) {
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.setEffectEnabled(micEnabled);
                    }
                }

                @Override
                public void setEffectVolume(int type, float value) {

                    // Ids match loadBeautyParams: 555 eye, 556 skin, 557 filter, 559 beauty, 560
                    // enlarge; other ids are ignored.
                    switch (type) {
                        case 555:
                            setEffectValueY(value);
                            break;
                        case 556:
                            setEffectValueZ(value);
                            break;
                        case 557:
                            setFilterStrength2(value);
                            break;
                        case 559:
                            setFilterStrength(value);
                            break;
                        case 560:
                            setEffectIntensity(value);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void setBeautyLevel(int deformType, float value) {
                    if (cameraEffectWidget != null) {
                        // The deform value is stored by name and all beauty parameters are sent
                        // again.
                        effectParams.put(BeautyConstant.getDeformName(deformType), value);

                        cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, 1);
                    }
                }

                @Override
                public void setVolumeFor(String audioName, float volume) {
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.setEffectValue(1, audioName, volume);
                    }

                }

                @Override
                public void playSong(Songs mSong) {

                }
            });
            cameraPreviewFragment.setSecretLiveInfo(secretLiveBean);
            cameraPreviewFragment.setMicEnabled(channelSupportLink);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(com.qihoo.qchatkit.R.id.rl_main, liveFragment);
            transaction.commitAllowingStateLoss();

            // Creates the kit and its state callback; the media settings, prepare and publish
            // follow only when the kit exists.
            initRecorder();
            if(liveKit == null){
                return;
            }
            applyMediaSettings();

            liveKit.prepare();
            liveKit.startPublish();


            // The arguments are set after the add transaction was committed.
            Bundle bundle = new Bundle();
            bundle.putInt("living_type", livingType);
            bundle.putString("wallPaperUrl", wallPaperUrl);
            bundle.putString("dynamicWallPaperUrl", dynamicWallPaperUrl);
            bundle.putString("background_id", backgroundId);
            bundle.putString("backgroundselect", backgroundSelect);
            liveFragment.setArguments(bundle);

        }

    }

    /**
     * Values outside 0.05 to 1 become 0; the beauty mode comes from EffectConstant.
     */
    public void setFilterStrength2(float value) {

        if (value < 0.05f || value > 1.0f) {
            this.beautyFilterLevel = 0.0f;

        } else {
            this.beautyFilterLevel = value;
        }

        if (cameraEffectWidget != null) {
            cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getBeautyMode());
        }
    }

    /**
     * Builds the anchor's camera widget: living type 1 maps to mode 4, 2 to 3 and anything else to
     * 2. It is added full-screen; type 1 starts hidden and type 2 starts the virtual live state.
     */
    public void initLiveRenderWidget(int videoWidth, int videoHeight) {
        RenderItemInfo info = new RenderItemInfo();
        info.renderType = RenderItemInfo.RenderType.LiveGL;
        info.channel = "live_bralefen_v2";
        info.uid = UserUtilsLite.getUid();
        info.frontCamera = isMirrorEnabled;
        info.mediapipeModelPath = DynamicLoaderMgr.getInstance().getDownloadDir();
        info.isGestureFind = GestureManager.getInstance().isEnabled();
        if (livingType == 1) {
            info.modeType = 4;
        } else if (livingType == 2) {
            info.modeType = 3;
        } else {
            info.modeType = 2;
        }
        //初始化默认美颜数据
        RenderItemInfoInit.init(info);
        cameraEffectWidget = LiveWidgetFactory.INSTANCE.getCameraWidget(gameMirrorFlag, info, WidgetZorder.main_video.ordinal(), this);
        cameraEffectWidget.setBeautyProtectCallback(new BeautyProtectCallback() {
            @Override
            public void onBlurStarted() {
                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.onBlurStarted();
                }
            }

            @Override
            public void onBlurStoped() {
                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.onBlurStoped();
                }
            }
        });
        cameraEffectWidget.refreshEffects();

        cameraEffectWidget.setUpdateFrameListener(new LiveWidgetUpdateFrameListener() {
            @Override
            public void onUpdateFrame() {
                if (faceuGameManager != null) {
                    faceuGameManager.onFrameUpdate();
                }
            }
        });
        onCameraCreated();

        // The widget is added to the engine after onCameraCreated has set its listeners.
        VideoRenderEngine.INSTANCE.addWidget(cameraEffectWidget, renderSurfaceView.getSurface(), renderSurfaceView.getScreenRect(), DisplayMode.CLIP);
        if (livingType == 1) {
            cameraEffectWidget.setVisible(this.renderSurfaceView.getSurface(), false, true);
        } else if (livingType == 2) {
            ogreController.setVirtualLiveState(true, cameraEffectWidget, renderSurfaceView.getSurface(), videoWidth, videoHeight, false);
        }
        MediaPipeUtilsKt.initMediaPipe(this);
    }

    @Override
    public void setPkSendEnabled(boolean sendEnabled) {
        getPkController().setSendEnabled(sendEnabled);
    }
    private static boolean isBitrateAdjustable = false;
    private int lastEventCode = -1;
    String liveTitle = "";
    private boolean isFirstStart = true;
    private SeiManager.DispatchSei seiDispatcher;


    /**
     * Ends any link, stops the kit and pauses effects. The fragment is then removed and the stop
     * request sent with the fragment's flash mode value. Without a preview fragment, it returns
     * before the stop request.
     */
    public void endLive(String summary) {

        LogManager.getLogger().writeLog(TAG + ",EndLive   1");

        if(isLianmaiState) {
            LogManager.getLogger().writeLog(TAG + ",EndLive() stopLianmai()");
            stopLianmai2();
        }

        stopLiveKit(0);
        LogManager.getLogger().writeLog(TAG + ",EndLive   2");
        pauseCameraEffect();
        LogManager.getLogger().writeLog(TAG + ",EndLive   3");
        if (cameraPreviewFragment == null) {
            return;
        }

        LogManager.getLogger().writeLog(TAG + ",EndLive   5");

        int mFlashMode = cameraPreviewFragment.getFlashMode();
        cameraPreviewFragment.dismissPanel();
        LogManager.getLogger().writeLog(TAG + ",EndLive   6");

        // The fragment is removed only while the activity is not finishing; both references are
        // dropped either way.
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.remove(liveFragment);
            ft.commitAllowingStateLoss();
        }
        LogManager.getLogger().writeLog(TAG + ",EndLive   7");
        liveFragment = null;
        cameraPreviewFragment = null;
        LogManager.getLogger().writeLog(TAG + ",EndLive   8");
        requestStopLive(mFlashMode, summary);
        LogManager.getLogger().writeLog(TAG + ",EndLive   9");
    }

    /**
     * Close type 0 stops the kit with reason 1 and any other type with reason 2. The live fragment
     * is swapped for the end fragment, which shows the ban.
     */
    public void endLiveEnterAdminFrag(int offType, PushLiveForbiddenBean forbiddenBean) {
        LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---EndLiveEnterAdminFrag closeType:" + offType);
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   1");
        if(offType == 0) {
            stopLiveKit(1);
        } else {
            stopLiveKit(2);
        }

        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   2");
        if(isLianmaiState) {
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ") stopLianmai()");
            stopLianmai2();
        }

        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   3");
        pauseCameraEffect();
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   4");

        if (cameraPreviewFragment == null) {
            return;
        }
        int mFlashMode = cameraPreviewFragment.getFlashMode();
        cameraPreviewFragment.dismissPanel();
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   5");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(liveFragment);
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   6");

        newEndFragment = NewEndFragment.newInstance(offType, forbiddenBean);
        ft.add(com.qihoo.qchatkit.R.id.rl_main, newEndFragment);
        newEndFragment.setCallBack(this);
        ft.commitAllowingStateLoss();

        liveFragment = null;
        cameraPreviewFragment = null;
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   7");
        requestStopLive(mFlashMode, "1");
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterAdminFrag(" + offType + ")   8");

    }

    @Override
    public void handleItem(ItemData item) {
        if(item.isSpecialType()){
            faceuController.setFaceUPath(item.effectId);
        } else{
            faceuController.setPendingPath(item.effectId);
        }
    }

    /**
     * Marks the live ending, builds the summary feed from the fragment's getters, opens the finish
     * screen, then ends the live and closes. Without a preview fragment, only a log line is
     * written.
     */
    public void endLiveEnterSumView() {
        LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   1");
        isEndingLive = true;
        if (cameraPreviewFragment != null) {
            int mFlashMode = cameraPreviewFragment.getFlashMode();
            long liveId = cameraPreviewFragment.getLiveId();
            final ReplayFeed replayFeed = new ReplayFeed();
            replayFeed.duration = mFlashMode;
            replayFeed.relateid = relayInfo.relateId;
            replayFeed.praises = cameraPreviewFragment.getBeautyLevel();
            replayFeed.watches = cameraPreviewFragment.getCameraFacing();
            replayFeed.highest_heat = cameraPreviewFragment.getDuration();

            replayFeed.author = CreateAuthorBeanHelper.createCurrentUserBean(false);
            boolean isSecretLive = secretLiveBean != null && secretLiveBean.isTicketSecretLive();
            int cameraId = cameraPreviewFragment.getCameraId();
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   3");
            ActivityJumpUtils.jumpLiveFinishActivity(this, replayFeed, liveId, isSecretLive,
                    cameraId, lastMusicPath);
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   4");
            if (secretLiveBean != null && secretLiveBean.isSecretLive())
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtilsLite.getUid(), Build.MODEL, replayFeed.duration);

            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   5");
            endLive("1");

            setResult(cameraFacing);
            finish();
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   6");
            overridePendingTransition(0, 0);

        } else {
            LogManager.getLogger().writeLog(TAG + ",EndLiveEnterSumView   2");
        }
    }

    /**
     * Clears the running flags before closing.
     */
    @Override
    public void finish() {
        isRunning = false;
        AppEnvLite.setLiving(false);
        super.finish();
    }

    @Override
    public LinkManager getLinkManager() {
        return linkPkAuchorManager;
    }

    @Override
    public boolean isLinkConnected() {
        if (linkPkAuchorManager != null) {
            return linkPkAuchorManager.isLinking();
        }
        return false;
    }

    /**
     * Same as endLiveEnterSumView without opening the finish screen.
     */
    public void endLiveSumWithReplay(String summary) {
        isEndingLive = true;
        if (cameraPreviewFragment != null) {
            int mFlashMode = cameraPreviewFragment.getFlashMode();
            long liveId = cameraPreviewFragment.getLiveId();
            final ReplayFeed replayFeed = new ReplayFeed();
            replayFeed.duration = mFlashMode;
            replayFeed.relateid = relayInfo.relateId;
            replayFeed.praises = cameraPreviewFragment.getBeautyLevel();
            replayFeed.watches = cameraPreviewFragment.getCameraFacing();
            replayFeed.highest_heat = cameraPreviewFragment.getDuration();

            replayFeed.author = CreateAuthorBeanHelper.createCurrentUserBean(false);
            boolean isSecretLive = secretLiveBean != null && secretLiveBean.isTicketSecretLive();
            int cameraId = cameraPreviewFragment.getCameraId();
            if (secretLiveBean != null && secretLiveBean.isSecretLive())
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtilsLite.getUid(), Build.MODEL, replayFeed.duration);

            endLive("1");
            setResult(cameraFacing);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void exitWithResult() {
        setResult(cameraFacing);
        // cameraFacing -1 and -2 each show their interruption toast before closing.
        if (cameraFacing == -1)
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_interrupted_tip));
        else if (cameraFacing == -2)
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_interrupted_other_tip));
        finish();
        overridePendingTransition(0, com.qihoo.qchatkit.R.anim.push_up_out);
    }

    public void unregisterPhoneStatReceiver() {
        try {
            unregisterReceiver(phoneStatReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the main thread. Message 1 carries recorder states: 101 bitrate, -200 and 12
     * warnings, 7 connected, and 1000, 2, 3 and 6 failures. Messages 2, 11, 12, 1001 and 12001
     * carry screenshot, session, effect and tip events.
     */
    @Override
    public void handleMessage(Message msg) {
        LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---HardLiveActivity handleMessage---what:" + msg.what);

        switch (msg.what) {
            case 1:
                int what = msg.arg1;
                int extra = msg.arg2;
                switch (what) {
                    case 101:
                        if (isBitrateAdjustable) {
                            maxVideoBitrate = extra;
                            if (!isLianmaiState) {
                                // keep the reported bitrate within the allowed range
                                videoBitrate = extra < minBitrate ? minBitrate : (extra > maxBitrate
                                        ? maxBitrate : extra);
                                VideoRenderEngine.INSTANCE.setVideoBitrate(videoBitrate);
                            }
                        }
                        break;
                    case -200:
                        ToastUtils.showToastWithOptions(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_push_error_tip), true, true);
                        break;
                    case 12:
                        ToastUtils.showToastWithOptions(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.live_push_warning_tip), true, true);
                        break;
                    case 7:
                        LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---HardLiveActivity EVENT_STREAM_CONNECT isLianmaiState:" + isLianmaiState);
                        LogManager.getLogger().writeLog(TAG + "QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT isLianmaiState = " + isLianmaiState);
                        // isEnding is set when /live/start answers, so only the first connection
                        // starts encoding and asks the server to start the live.
                        if (!isEnding) {
                            beautyEnabled = false;
                            LivingLog.logInfo(TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:false"));

                            // A widget not built from the intent sizes is built here.
                            if (dropFrameCount == 0 || frameCount == 0) {
                                initLiveRenderWidget(frameCount, dropFrameCount);
                            }

                            VideoRenderEngine.INSTANCE.startRecord(videoRecordListener, videoBitrate, audioBuffer);
                            requestStartLive();
                        }
                        break;
                    case 1000:
                    case 2:
                    case 3:
                    case 6:
                        onConnectFail(msg.arg1, extra);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                Bitmap bmp = (Bitmap) msg.obj;
                if (cameraPreviewFragment != null && bmp != null) {
                    cameraPreviewFragment.setCoverBitmap(bmp);
                }
                break;
            case 11:
                LogManagerLite.getInstance().writeTagLog("dy_layout", "---multilink---HardLiveActivity GET_CODE ");
                isAutoRetry = true;
                // The session's sn becomes channelId; an empty sn only shows a toast.
                channelId = createRecorderSession.getSn();

                if (TextUtils.isEmpty(channelId)) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.lianmai_sn_empty_tip));
                    return;
                } else {
                    LogManager.getLogger().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE mLianmaiSN = " + channelId);
                    startPublishing(channelId, true);
                }
                break;
            case 12:
                isAutoRetry = true;
                LogManager.getLogger().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE_FAIL");
                break;
            case 1001:
                LogManager.getLogger().writeDebugLog("faceU, MSG_FACEU_ERROR");
                LivingLog.logDebug("live-igift", "MSG_FACEU_ERROR");
                if(faceuController != null){
                    faceuController.onGiftError2();
                }
                break;
            case 12001:
                cancelFragmentTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void startCountDown() {
        videoCoverManager.showMatchingCovers(getPkController());
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public void onPkBgViewShown(LinkPkGetPkInfoBean info, LianmaiPkBgView bgView, boolean showVideoCover) {
        getPkController().updatePkInfo(info, liveFragment.pkBgView);
    }

    public boolean isFlipped() {
        return isFlipped;
    }

    /**
     * Type 0 steps up to the widget's maximum, type 1 down to 0; other types set the current level
     * again.
     */
    public void changeEffectValue(int type) {
        try {
            if (cameraEffectWidget != null) {
                int mCurrentValue = cameraEffectWidget.getCurrentLevel();
                switch (type) {
                    case 0:
                        mCurrentValue++;
                        if (mCurrentValue > cameraEffectWidget.getMaxLevel()) {
                            mCurrentValue = cameraEffectWidget.getMaxLevel();
                        }
                        break;
                    case 1:
                        mCurrentValue--;
                        if (mCurrentValue < 0) {
                            mCurrentValue = 0;
                        }
                        break;
                    default:
                        break;
                }

                cameraEffectWidget.setCurrentLevel(mCurrentValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogger().writeLog(TAG + ",changeValue error" + LogUtils.getStackTraceString(e));
        }
    }

    /**
     * Values outside 0.05 to 1 become 0.
     */
    public void setEffectValueY(float value) {
        if (value < 0.05 || value > 1.0) {
            beautyEyeLevel = 0;
        } else {
            beautyEyeLevel = value;
        }
        if (cameraEffectWidget != null) {
            cameraEffectWidget.updateBeauty(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
        }
    }

    @Override
    public boolean isDrawVEffectEnd() {
        if(faceuController != null){
            return faceuController.isEffectLoaded();
        }
        return false;
    }



    public void setEffectValueZ(float value) {
        if (value < 0.05 || value > 1.0) {
            beautySkinLevel = 0;
        } else {
            beautySkinLevel = value;
        }
        if (cameraEffectWidget != null) {
            cameraEffectWidget.updateBeauty(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getDefaultConfig());
        }
    }
    private WorkerThread mWorkerThread;

    @Override
    public void playRenderGift(RenderGiftInfo info, EffectAnimCallback mEffectCallback, AnimCaptureCallback mCaptureCallback) {
        if (ogreController != null) {
            ogreController.showGift(info, mEffectCallback, mCaptureCallback, gameMirrorFlag);
        }
    }


    public String getContent() {
        return content;
    }

    public boolean checkCameraAvailable() {
        return isCameraAvailable();
    }


    @Override
    public void onForbidden(PushLiveForbiddenBean bean) {
        if (liveFragment != null) {
            liveFragment.onLiveForbidden(bean);
        } else if (newEndFragment != null) {
            newEndFragment.onLiveForbidden(bean);
        }
    }

    public void resumeCameraPreview() {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.resumeLive();
        }
    }

    public void releaseLinkResources() {
        VideoRenderEngine.INSTANCE.setOutputSurface(null, 0, 0, 15);
        VideoRenderEngine.INSTANCE.setLinkListener(null);

        if (workerThread != null) {
            LogManager.getLogger().writeLog(TAG + ",reSetLink() 释放资源");
            QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            if (hostInEngine != null) {
                hostInEngine.muteLocalAudioStream(true);
                hostInEngine.stopPreview();
            }
            workerThread.leaveChannel(channelId);
            isForcedSwitchHandled = true;
        }

    }


    @Override
    public LianmaiPkVideoCoverController findController(String liveId) {
        return videoCoverManager.findController(liveId);
    }

    /**
     * H.265 uses format 16 for input and output and H.264 uses 0; the kit gets the bitrate and
     * automatic adjustment.
     */
    void applyMediaSettings(){
        QHVCMediaSettings.Builder builder = new QHVCMediaSettings.Builder();
        if (isAvccExtraSent) {
            builder.setInputVideoFormat(16)
                    .setOutputVideoFormat(16);
        } else {
            builder.setInputVideoFormat(0)
                    .setOutputVideoFormat(0);
        }

        builder.setInputAudioFormat(0);
        builder.setOutputAudioFormat(0);
        QHVCMediaSettings mediaSettings = builder.build();
        liveKit.setMediaSettings(mediaSettings);
        liveKit.setBitrate(videoBitrate);
        liveKit.setAutoAdjustState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (liveFragment != null) {
            liveFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // recorderGroup answering false stops the back press here.
        if (recorderGroup != null && !recorderGroup.handleBackPressed(null)) {
            return;
        }

        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }

        // Without a preview fragment the screen closes with result 1; otherwise the close dialog
        // asks first.
        if (cameraPreviewFragment == null){
            cameraFacing = 1;
            exitWithResult();
        } else {
            showCloseLiveDialog(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null
                && (audioChannelCount != 1 || getRequestedOrientation() == 1 && newConfig.orientation != 1)
                && (audioChannelCount != 0 || getRequestedOrientation() == 0 && newConfig.orientation != 2)
                && audioChannelCount == 2 && getRequestedOrientation() == 8) {
            int orientation = newConfig.orientation;
        }
    }
    Future delayEndTask;
    private int statusCode = 0;
    float scaleValue = 0.0F;
    boolean pendingFlag = false;

    /**
     * Setup order matters: intent, views and camera widget, settings and receivers come first,
     * because faceuGameManager then binds renderSurfaceView. The network report loop starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogManager.getInstance().log(TAG + ",#activity oncreate#");
        this.liveViewModule = ViewModelProviders.of(this).get(LiveViewModule.class);
        this.liveViewModule.getLiveCmd().observe(this, this.liveCmdObserver);
        this.liveViewModule.getTopics().observe(this, this.liveTopicObserver);
        RepeatGiftEffectManager.getInstance().init();
        CloseCameraActivityBroadCastReceiver.notifyClose(this, TAG + hashCode());
        loadBeautyParams();
        this.exitMode = SnackBarBaseFragmentActivity.MODE_GESTURE_BOOST_ALT;
        BanFinish.register(this);
        isRunning = true;
        AppEnvLite.setInHardLive(true);
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        initialized.set(true);
        this.isEnding = false;
        this.videoCoverManager = new LianmaiPkVideoCoverMgrImpl();
        MultiSyncPull.Companion.getInstance().addSyncListener(this.multiSyncListener);
        MultiSyncPull.Companion.getInstance().markRequestTime();
        MultiSyncPull.Companion.getInstance().addSyncObserver(this.syncPullObserver);
        MultiSyncPull.Companion.getInstance().startSync();
        // Capture size and bitrate follow the saved resolution setting.
        int videoRatio = PreferenceManager.getLiveResolution();
        if (videoRatio != 360) {
            if (videoRatio != 504) {
                if (videoRatio == 720) {
                    this.videoWidth = 720;
                    this.videoHeight = 1280;
                    this.videoBitrate = 1843200;
                }
            } else {
                this.videoWidth = 504;
                this.videoHeight = 896;
            }
        } else {
            this.videoWidth = 360;
            this.videoHeight = 640;
        }
        try {
            this.isAvccExtraSent = getIntent().getBooleanExtra("needH265", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.isAvccExtraSent) {
            // H.265 lives also pass 1 as the audio buffer argument to startRecord.
            this.audioBuffer = 1;
        }
        parseIntent();
        initFromIntent();
        loadLiveSettings();
        initComponents();
        GiftManagerCache.getInstance().preloadGifts("live");
        this.closeCameraReceiver.register(this, TAG + hashCode(), new CloseCameraActivityBroadCastReceiver.Listener() {
            @Override
            public void onClose() {
                if (!HardLiveActivity.this.isFinishing()) {
                    HardLiveActivity.this.finish();
                }
            }
        });
        HeadSetReceiver.getInstance(this).register();
        HeadSetReceiver.getInstance(this).checkHeadSet();
        MyWalletCache.getInstance().addListener(this);
        VirtualPreLoadStateMachine.getInstance().setLiving(true);
        MyWalletCache.getInstance().addListener(this);
        this.startTime = SystemClock.elapsedRealtime();
        PartyRoomOrderManager.Companion.getInstance().setHardLiveListener(this.partyRoomOrderListener);
        ReceiveGiftManager.getInstance().clear();
        FaceuGameManager faceuGameManager = new FaceuGameManager();
        this.faceuGameManager = faceuGameManager;
        faceuGameManager.init(this.renderSurfaceView.getRenderTarget(), this.cameraEffectWidget);
        this.faceuGameManager.setSeiManager(this.seiManager);
        this.faceuGameManager.setGameListener(this.faceuGameListener);
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceManagerLite.getInt("beauty_adjust", 0);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Beauty_adjust", "status", String.valueOf(value));
                ChooseBeautyView.reportBeautyStatus();
            }
        });
        // Eco mode is tracked only on API 30 and up with the live_auto_eco preference on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PreferenceManagerLite.getBoolean("live_auto_eco", true)) {
            if (this.batteryReceiver == null) {
                this.batteryReceiver = new BatteryBroadcastReciver(AppEnvLite.getContext());
            }
            // Eco mode is on while the battery is low or overheated.
            this.batteryReceiver.setListener(new BatteryBroadcastReciverListener() {
                boolean isLowBattery = false;
                boolean isHealthOverheat = false;
                boolean isEco = false;

                @Override
                public void onLowBatteryChanged(boolean isLowBattery) {
                    // Each change is applied only when the flag really changed; eco goes to the
                    // camera widget only when the combined state flips.
                    if (this.isLowBattery == isLowBattery) {
                        return;
                    }
                    this.isLowBattery = isLowBattery;
                    updateEcoState();
                }

                @Override
                public void onHealthOverheatChanged(boolean isOther) {
                    if (this.isHealthOverheat == isOther) {
                        return;
                    }
                    this.isHealthOverheat = isOther;
                    updateEcoState();
                }

                private void updateEcoState() {
                    boolean isOldEco = this.isEco;
                    boolean isNewEco = this.isLowBattery || this.isHealthOverheat;
                    LivingLog.d(HardLiveActivity.TAG, "BatteryBroadcastReciverListener isECO=" + this.isEco + " isLowBattery=" + this.isLowBattery + " isHealthOverheat=" + this.isHealthOverheat + " newECO=" + isNewEco);
                    if (isOldEco == isNewEco) {
                        return;
                    }
                    LogManagerLite.getInstance().i(HardLiveActivity.TAG, "BatteryBroadcastReciverListener isECO=" + this.isEco + " isLowBattery=" + this.isLowBattery + " isHealthOverheat=" + this.isHealthOverheat + " newECO=" + isNewEco);
                    this.isEco = isNewEco;
                    HardLiveActivity.this.cameraEffectWidget.setEcoMode(this.isEco);
                }
            });
        }
        LiveForbiddenManager.Companion.getInstance().setListener(this);
        postPendingRunnable();
    }

    /**
     * Stops outside work first, then releases the link, kit, effects and listeners.
     * activityDestroyed is set at the start so late answers stop early.
     */
    @Override
    protected void onDestroy() {
        LogManager.getInstance().log(TAG + ",#activity onDestroy#");
        activityDestroyed = true;
        initialized.set(false);
        FaceuGameManager faceuGameManager = this.faceuGameManager;
        if (faceuGameManager != null) {
            faceuGameManager.release();
        }
        MultiPkGroup multiPkGroup = this.multiPkGroup;
        if (multiPkGroup != null) {
            multiPkGroup.release();
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        SeiManager seiManager = this.seiManager;
        if (seiManager != null) {
            seiManager.clear();
        }
        Future future = this.delayEndTask;
        if (future != null) {
            future.cancel(true);
            this.delayEndTask = null;
        }
        stopLiveService();
        CreateRecorderSession createRecorderSession = this.createRecorderSession;
        if (createRecorderSession != null) {
            createRecorderSession.releaseLiveKit();
        }
        this.closeCameraReceiver.unregister(this);
        try {
            CustomDialogNew customDialogNew = this.dialog;
            if (customDialogNew != null) {
                customDialogNew.setOnDismissListener(null);
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
        }
        LianmaiPkController lianmaiPkController = this.lianmaiPkController;
        if (lianmaiPkController != null) {
            lianmaiPkController.cancelInviteDialog();
        }
        MultiSyncPull.Companion.getInstance().stopSync();
        MultiSyncPull.Companion.getInstance().removeSyncListener(this.multiSyncListener);
        BanFinish.unregister(this);
        isRunning = false;
        AppEnvLite.setInHardLive(false);
        releaseUiControl();
        this.liveFragment = null;
        super.onDestroy();
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception e2) {
        }
        unregisterPhoneStatReceiver();
        NetworkStateManager.getInstance().unregister(this);
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        MyWalletCache.getInstance().removeListener(this);
        LinkPkAuchorManager linkPkAuchorManager = this.linkPkAuchorManager;
        if (linkPkAuchorManager != null) {
            linkPkAuchorManager.release();
        }
        if (this.destroyed.get()) {
            stopKtv();
        }
        LiveTaskManager liveTaskManager = this.liveTaskManager;
        if (liveTaskManager != null) {
            liveTaskManager.release();
        }
        LogManager.getInstance().log(TAG + " onDestroy() stopLianmai()");
        // Both are called even when no link or kit is running; they check their state first.
        stopLianmai2();
        stopLiveKit(0);
        ChatMessageLossManager.reset();
        Bitmap bitmap = this.snapshotBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.snapshotBitmap = null;
        }
        releaseResources();
        SeiManager seiManager2 = this.seiManager;
        if (seiManager2 != null) {
            seiManager2.setDispatchSei(null);
            this.seiManager = null;
        }
        FaceuController faceuController = this.faceuController;
        if (faceuController != null) {
            faceuController.release();
        }
        Ogre3DController ogre3DController = this.ogreController;
        if (ogre3DController != null) {
            ogre3DController.release();
        }
        GestureManager.getInstance().setStateListener(null);
        VirtualPreLoadStateMachine.getInstance().setLiving(false);
        PartyRoomOrderManager.Companion.getInstance().setHardLiveListener(null);
        BatteryBroadcastReciver batteryBroadcastReciver = this.batteryReceiver;
        if (batteryBroadcastReciver != null) {
            batteryBroadcastReciver.release();
            this.batteryReceiver = null;
        }
        LiveForbiddenManager.Companion.getInstance().setListener(null);
    }

    /**
     * Network changes show toasts only while lastState is 2. State 4 waits 3 seconds while dynamic
     * downloads are still running, unless the activity is closing by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        if (bean == null) {
            return;
        }
        if (this.cameraFacing == -1) {
            return;
        }
        switch (this.lastState) {
            case 2:
                int i = bean.state;
                if (i != -1 && i != 0) {
                    switch (i) {
                        case 1:
                            ToastUtils.show(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.net_state_tip_default));
                            break;
                        case 2:
                        case 3:
                            ToastUtils.show(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.net_state_tip_switch));
                            break;
                        case 4:
                            if (!DynamicLoaderMgr.getInstance().isDownloadFinished()) {
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (HardLiveActivity.this.isFinishing()) {
                                            return;
                                        }
                                        ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.net_state_tip_delayed));
                                    }
                                }, 3000L);
                            } else {
                                ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.net_state_tip_delayed));
                            }
                            break;
                    }
                } else {
                    ToastUtils.show(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.net_state_tip_default));
                }
                break;
        }
    }

    // Zoom-in and zoom-out keys adjust the effect value.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 168:
                changeEffectValue(0);
                return true;
            case 169:
                changeEffectValue(1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A phone call during a plain push stops recording and capture and pauses the push on the
     * server and in the kit; a link live is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogManager.getInstance().log(TAG + ",#activity onPause#");
        CommentKeyboardPauseEvent commentKeyboardPauseEvent = new CommentKeyboardPauseEvent();
        commentKeyboardPauseEvent.type = 1;
        EventBusManager.getInstance().getBus().post(commentKeyboardPauseEvent);
        PreferenceManagerLite.setInt("hard_live_error_num", 0);
        if (this.isLianmaiState) {
            return;
        }
        if (this.phoneCallReceived) {
            destroyRecording();
            resetEngine();
            if (this.destroyed.get()) {
                setUiPaused(true);
                if (this.isRecording.get()) {
                    this.isBackgroundPaused = true;
                    if (this.cameraPreviewFragment != null) {
                        this.cameraPreviewFragment.stopPreview();
                    }
                }
            }
        }
        if (this.phoneCallReceived) {
            resetPendingState();
            if (this.cameraPreviewFragment != null) {
                requestPauseLive();
                if (this.liveKit != null) {
                    this.liveKit.pausePublish();
                }
            }
        }
    }

    /**
     * Cancels the screen-off end timer and unbinds the service. A phone call then resumes the push
     * or, on the first pass, builds the fragment.
     */
    @Override
    protected void onResume() {
        ScreenShotListenManager.getInstance().startListen();
        super.onResume();
        LogManager.getInstance().log(TAG + ",#activity onResume#");
        Future future = this.delayEndTask;
        if (future != null) {
            future.cancel(true);
            this.delayEndTask = null;
        }
        stopLiveService();
        checkResumeState();
        if (this.isLianmaiState) {
            return;
        }
        if (this.phoneCallReceived) {
            hideDragLayout();
        }
        if (this.destroyed.get()) {
            setUiPaused(false);
            if (this.isBackgroundPaused) {
                hideTipsView();
                this.isBackgroundPaused = false;
                if (this.cameraPreviewFragment != null) {
                    this.cameraPreviewFragment.toggleBeauty();
                }
            }
        }
        if (this.phoneCallReceived) {
            if (this.autoFocus) {
                this.autoFocus = false;
                setupLiveFragment();
            } else {
                requestResumeLive();
                if (this.liveKit != null) {
                    this.liveKit.resumePublish();
                    if (this.isMuted && this.uiControl != null) {
                        this.uiControl.setMute(true);
                    }
                }
            }
            markKtvStopped();
            this.phoneCallReceived = false;
        }
    }

    /**
     * Cancels the screen-off timer. Three paths: a link resumes rendering and, after a stop,
     * republishes; a plain live builds the fragment the first time and otherwise resumes; a
     * multi-link resumes and refreshes the group.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogManager.getInstance().log(TAG + ",#activity onStart#");
        Future future = this.delayEndTask;
        if (future != null) {
            future.cancel(true);
            this.delayEndTask = null;
        }
        if (this.isLianmaiState) {
            VideoRenderEngine.INSTANCE.resume();
            if (this.isStopped) {
                VideoRenderEngine.INSTANCE.setRenderPaused(false);
                if (this.ogreController != null) {
                    this.ogreController.resume();
                }
                requestResumeLive();
                startPublishing(this.channelId, false);
                this.isStopped = false;
            }
            if (this.linkPkAuchorManager != null && this.linkPkAuchorManager.isLinking()) {
                this.linkPkAuchorManager.restoreLink();
            }
        } else if (this.multiPkGroup == null || !this.multiPkGroup.isLinkActive()) {
            hideDragLayout();
            if (this.autoFocus) {
                this.autoFocus = false;
                setupLiveFragment();
            } else {
                requestResumeLive();
                VideoRenderEngine.INSTANCE.resume();
                VideoRenderEngine.INSTANCE.setRenderPaused(false);
                if (this.ogreController != null) {
                    this.ogreController.resume();
                }
                if (this.isStopped) {
                    this.isStopped = false;
                }
                if (this.liveKit != null) {
                    this.liveKit.resumePublish();
                    if (this.isMuted && this.uiControl != null) {
                        this.uiControl.setMute(true);
                    }
                }
            }
            markKtvStopped();
            this.phoneCallReceived = false;
        } else {
            VideoRenderEngine.INSTANCE.resume();
            VideoRenderEngine.INSTANCE.setRenderPaused(false);
            if (this.ogreController != null) {
                this.ogreController.resume();
            }
            if (this.isStopped) {
                if (this.ogreController != null) {
                    this.ogreController.resume();
                }
                requestResumeLive();
                this.multiPkGroup.scheduleRefresh(this);
                this.isStopped = false;
            }
        }
        if (this.cameraEffectWidget != null) {
            this.cameraEffectWidget.resumeEffect();
        }
    }

    /**
     * Every stop pauses the live through onEnterBackground.
     */
    @Override
    protected void onStop() {
        LogManager.getInstance().log(TAG + ",#activity onStop#");
        super.onStop();
        onEnterBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A shown cover closes the keyboard and returns focus to the render view; every touch is
        // consumed.
        if (this.coverShown) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (this.renderSurfaceView != null) {
                this.renderSurfaceView.requestFocus();
            }
        }
        this.coverShown = false;
        return true;
    }

    @Override
    public float[] onTransformPonits(float faceWidthRadio, float faceHeightRadio, float faceCenterX, float faceCenterY, float movePixelRatio, float keepPointCount, float rotateZ, float rotateY, float rotateX) {
        float[] pionts = FacePoints.TransformPonits(faceWidthRadio, faceHeightRadio, faceCenterX, faceCenterY, movePixelRatio, keepPointCount, rotateZ, rotateY, rotateX);
        return pionts;
    }

	@Override
	public void setPkState(int state){
		getPkController().updateBarState(state);
	}

	@Override
	public void onQuitLiveConfirm() {
		quitLive();
	}

	@Override
	public KMusicPlayer getMusicPlayer() {
		return musicPlayer;
	}

	@Override
	public void showRenderGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback captureCallback) {
		LivingLog.logDebug("effectVirtualGift","主播虚拟形象礼物执行-----6666");
		// Gifts whose resources are not loaded, or that need a newer client, finish at once with a
		// toast.
		if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
			ToastUtils.showToast(this, "礼物资源未下载完成，礼物效果无法正常展示");
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		if (VirtualGlobal.getMaxPriorityVersion() > 1) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
			ToastUtils.showToast(this, "当前客户端版本过低，礼物效果无法展示");
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		if (ogreController != null) {
			ogreController.showVirtualImageGift(info, callback, captureCallback,gameMirrorFlag, true);
		}
	}

	/**
	 * Like showRenderGift, but a failure reports onError before onFinish, and fight gifts update
	 * the fragment's PK views.
	 */
	@Override
	public void queueRenderGift(RenderGiftInfo info, EffectAnimCallback callback,AnimCaptureCallback captureCallback) {
		LivingLog.logDebug("effectVirtualGift","主播虚拟形象礼物执行-----6666");

		if (info.getChatGift().mGiftBean != null && info.getChatGift().mGiftBean.relativeInfo != null
				&& info.getChatGift().mGiftBean.relativeInfo.virtualFight != null) {
			VirtualPKInfo pkCardInfo = info.getChatGift().mGiftBean.relativeInfo.virtualFight;
			VirtualPKInfo.Plugin plugin = pkCardInfo.plugin;
		}
		if (VirtualGlobal.getUnLoadPriorityCounts() > 0) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getUnLoadPriorityCounts()>0");
			ToastUtils.showToast(this, "礼物资源未下载完成，礼物效果无法正常展示");
			if (callback != null) {
				callback.onError();
				callback.onFinish();
			}
			return;
		}
		if (VirtualGlobal.getMaxPriorityVersion() > 1) {
			LogManager.getInstance().logTag("virtual_"+TAG, "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
			ToastUtils.showToast(this, "当前客户端版本过低，礼物效果无法展示");
			if (callback != null) {
				callback.onError();
				callback.onFinish();
			}
			return;
		}
		GuardEffectAnimCallback animCallback = new GuardEffectAnimCallback(callback) {
			@Override
			public void onFightGiftShow(ChatGift gift,boolean needFetchPkScoreInfo) {
				if (liveFragment != null) {
					liveFragment.handleVirtualFightGift(gift,1,needFetchPkScoreInfo);
				}
			}

			@Override
			public void onFightGiftFinish(ChatGift gift) {
				if (liveFragment != null) {
					liveFragment.handleVirtualFightGift(gift,0,true);
				}
			}

			@Override
			public void onPkProgressUpdate(PKActionItem.PKProgress progress){
				if (liveFragment != null) {
					liveFragment.updatePkProgress(progress);
				}
			}
		};
		if (ogreController != null) {
			if (info.getChatGift().mGiftBean != null
					&& info.getChatGift().mGiftBean.relativeInfo != null
					&& info.getChatGift().mGiftBean.relativeInfo.virtualFight != null) {

				VirtualPKInfo pkCardInfo = info.getChatGift().mGiftBean.relativeInfo.virtualFight;
				if (pkCardInfo.invadeWindow != null) {
					VirtualPKInfo.InvadeWindow invadeWindow = pkCardInfo.invadeWindow;

					// The invade window marks the anchor as receiver (status 1) or not (status 2).
					if (TextUtils.equals(invadeWindow.receiver, UserUtilsLite.getUid()) || TextUtils.equals(invadeWindow.receiver, UserUtilsLite.getFakeUid())) {
						invadeWindow.invadeStatus = 1;
					} else {
						invadeWindow.invadeStatus = 2;
					}
				}
			}
			if (liveFragment != null) {
				liveFragment.handleVirtualFightGift(info.getChatGift(),2,true);
			}

			ogreController.showVirtualGift(info, animCallback, captureCallback,gameMirrorFlag, true);
		}
	}

	public void registerPhoneStatReceiver() {
		try {
			IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
			filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			registerReceiver(phoneStatReceiver, filter);
		} catch (Exception e) {
		}
	}

	public boolean isEffectEnabled() {
		LiveCameraEffectWidget widget = cameraEffectWidget;
		if (widget != null) {
			return widget.isEffectEnabled();
		}
		return effectEnabled;
	}

	@Override
	public void playFaceuEffect(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback captureCallback, int index) {
		faceuController.playEffect(model, callback, captureCallback, index);
	}

	@Override
	public LinkPkAuchorManager getLinkPkAuchorManager() {
		return linkPkAuchorManager;
	}
	private String backgroundId2;

	public void resetAndReload() {
		cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		exitWithResult();
	}

	@Override
	public void addController(LianmaiPkVideoCoverController controller) {
		videoCoverManager.addController(controller);
	}
	@Override
	public void attachPkVideoCover(LianmaiPkVideoCoverController controller) {
		videoCoverManager.addController(controller);
	}

	@Override
	public void refresh() {
		videoCoverManager.applyController(getPkController());
	}


	/**
	 * Stops the live on the server through LiveStopManager; both answers only log.
	 */
	public void requestStopLive(int pkHalfScreenMode, String logId) {
		LogManagerLite logManager = LogManager.getInstance();
		logManager.log(TAG + ",NetRequestStopLiveNew   1");
		ModelRequestListener modelRequestListener = new ModelRequestListener<LiveAchievementBean>() {
			@Override
			public void onAsyncResponse(LiveAchievementBean liveAchievementBean) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, LiveAchievementBean liveAchievementBean) {
				LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   3");
			}

			@Override
			public void onResponse(LiveAchievementBean achievementBean) {
				LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   2");
			}
		};
		LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   4");
		LiveStopManager.getInstance().stopLive(pkHalfScreenMode, relayInfo.liveId, logId, modelRequestListener);
		LogManager.getInstance().log(TAG + ",NetRequestStopLiveNew   5");
	}

	@Override
	public void cancelFaceu() {
		faceuController.clearFaceU();
	}


	/**
	 * Starts the live on the server. A success stores the live id, wires link, multi-PK and sync,
	 * and submits task 31. A failure shows an error or opens the real-name screen, then ends the
	 * live.
	 */
	public void requestStartLive() {
		ModelRequestListener listener = new ModelRequestListener<Beans.LiveInfo>() {
			@Override
			public void onResponse(Beans.LiveInfo info) {
				if (activityDestroyed) {
					return;
				}
				// From here on recorder event 7 no longer restarts encoding.
				isEnding = true;
				DebugInfoManager.setLiveId(UserUtilsLite.getUid(), info.live.liveid);
				relayInfo.liveId = info.live.liveid;
				relayInfo.isPrivate = TextUtils.equals("Y", info.live.privacy);
				initLiveRoom();
				initLiveComponents();

				initMultiLink();

				// Sync keys are registered for this live id, starting at version 0.
				MultiSyncPull.Companion.getInstance().putSyncKey("link_pk", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("link_pk_game", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("link_pk_topic", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("live_info", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("link_room_member_setting", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("live_layout", relayInfo.liveId, 0L);
				MultiSyncPull.Companion.getInstance().putSyncKey("live_game", relayInfo.liveId, 0L);

				multiPkGroup.initData(UserUtilsLite.getUid(), relayInfo.liveId, relayInfo.liveId);

				syncPullObserver.setListener(h5SyncPullListener);
				syncPullObserver.setLiveAndAuthorId(relayInfo.liveId, UserUtilsLite.getUid());


				if (cameraPreviewFragment != null) {
					cameraPreviewFragment.startLive(relayInfo.liveId, relayInfo.sn, relayInfo.isPrivate);
					cameraPreviewFragment.setRelayInfo(relayInfo);
				}
				if(!TextUtils.isEmpty(currentMusicName)){
					coverUrl = currentMusicName;
				}
				refreshWallet();
				LogManager.getInstance().log(TAG + "/live/start--success");
				if (liveTaskManager != null) {
					String pRoomId = relayInfo.liveId;
					TaskReqBean taskReqBean = new TaskReqBean();
					taskReqBean.taskid = 31;
					ArrayList<TaskTicket> taskTickets = info.taskticket;
					if (taskTickets != null && taskTickets.size() > 0 && info.taskticket.get(0) != null) {
						taskReqBean.ticket = info.taskticket.get(0).ticket;
						taskReqBean.catestr = info.taskticket.get(0).catestr;
					}
					taskReqBean.uid = UserUtilsLite.getUid();
					// The room id is written into the JSON text without quotes.
					taskReqBean.ext = "{\"roomid\":" + pRoomId + "}";
					liveTaskManager.submitTask(pRoomId, taskReqBean);
				}
				if (info.text != null) {
					EventBusManager.getInstance().getBus().post(info.text);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, Beans.LiveInfo liveInfo) {

				LogManager.getInstance().log(TAG + "/live/start--error errno = " + errno + ",msg = " + msg);

				if (activityDestroyed) {
					return;
				}
				String eMsg = UserNetHelper.getErrorMessage(errno, msg);
				if (errno == 1105) {
					ToastUtils.showToast(HardLiveActivity.this, eMsg);
				} else if (errno == 1190) {
					//跳转到未申请界面
					UnApplyRealNameActivity.start(HardLiveActivity.this, 2);
					HardLiveActivity.this.finish();
					return;
				} else if (errno == 1191) {
					//跳转未成年
					HardLiveActivity.this.startActivity(new Intent(HardLiveActivity.this, RealNameUnAdultActivity.class));
					HardLiveActivity.this.finish();
					return;
				} else if (errno == 1099) {
					ToastUtils.showToast(HardLiveActivity.this, msg);
				} else {
					ToastUtils.showToast(HardLiveActivity.this, getStringById(R.string.awh));
				}

				LogManager.getInstance().log("HardLiveSurfaceViewActivity NetRequestUploadLiveInfoNew onFailure errno == " + errno);
				HardLiveActivity.this.endLiveEnterSumView();
			}

			@Override
			public void onAsyncResponse(Beans.LiveInfo liveInfo) {
			}
		};

		HttpRequest httpRequest = new ModelRequest(1, HttpConstant.FEED.START, listener);
		httpRequest.addPostParameter("multiCover", PreferenceManager.isMultiCoverEnabled() ? "1" : "0");
		httpRequest.addPostParameter("audio_mode", this.audioMode != 0 ? "1" : "0");
		String backgroundId = this.backgroundId;
		httpRequest.addPostParameter("background_id", backgroundId);
		httpRequest.addPostParameter("sn", this.relayInfo.sn);
		httpRequest.addPostParameter("push_url", this.pushUrl);
		httpRequest.addPostParameter("content", this.content);
		// An empty relayInfo.province means no relayed location, so the locally held coordinates
		// are sent as "lat,lng"; a relayed province sends the fixed "0.0,0.0" instead.
		if (TextUtils.isEmpty(this.relayInfo.province)) {
			httpRequest.addPostParameter("point", this.latitude+","+this.longitude);
		} else {
			httpRequest.addPostParameter("point", "0.0,0.0");
		}

		if (!TextUtils.isEmpty(this.currentMusicName)) {
			httpRequest.addPostParameter("image", this.currentMusicName);
		}

		httpRequest.addPostParameter("network", HttpUtilsLite.getNetworkType(BaseApplication.getContext()));
		httpRequest.addPostParameter("width", String.valueOf(this.videoWidth));
		httpRequest.addPostParameter("height", String.valueOf(this.videoHeight));
		if (TextUtils.isEmpty(this.relayInfo.province)) {
			httpRequest.addPostParameter("province", Location.getProvince());
			httpRequest.addPostParameter("city", Location.getCity());
			httpRequest.addPostParameter("district", Location.getDistrict());
			httpRequest.addPostParameter("location", Location.getLocation());
		} else {
			httpRequest.addPostParameter("province", this.relayInfo.province);
			httpRequest.addPostParameter("city", this.relayInfo.city);
			httpRequest.addPostParameter("district", "");
			httpRequest.addPostParameter("location", "");
		}

		httpRequest.addPostParameter("usign", this.relayInfo.usign);
		httpRequest.addPostParameter("faceu", "Y");
		httpRequest.addPostParameter("ip", Location.getIp());
		httpRequest.addPostParameter("position", this.canLocation ? "Y" : "N");
		boolean isSong = gameMirrorFlag | this.isBackgroundPaused;
		// is_song is "N" in landscape or while background paused, otherwise "Y".
		httpRequest.addPostParameter("is_song", isSong ? "N" : "Y");
		if (!TextUtils.isEmpty(lastMusicPath)) {
			httpRequest.addPostParameter("livecate", lastMusicPath);
		}
		if (!isCameraOn) {
			httpRequest.addPostParameter("label_mode", "1");
		}
		if (this.labels != null && this.labels.size() > 0) {
			httpRequest.addPostParameter("labels", JSONUtils.toJson(this.labels));
		}

		if (secretLiveBean != null) {
			httpRequest.addPostParameter("privacy", secretLiveBean.type == 1 ? "N" : "Y");
		}


		if (secretLiveBean != null) {
			String privacy = "";
			JSONObject jsonObject = new JSONObject();
			try {
				// Secret type 1 adds no extension; 2, 3 and 4 send JSON with type 3 level, type 1
				// password, and type 2 price and preview.
				switch (secretLiveBean.type) {
					case 1:
						break;
					case 2:
						jsonObject.put("type", 3);
						jsonObject.put("level", secretLiveBean.level);
						privacy = jsonObject.toString();
						break;
					case 3:
						jsonObject.put("type", 1);
						jsonObject.put("password", secretLiveBean.password);
						privacy = jsonObject.toString();
						break;
					case 4:
						jsonObject.put("type", 2);
						jsonObject.put("price", secretLiveBean.ticket);
						jsonObject.put("preview", secretLiveBean.preview);
						privacy = jsonObject.toString();
						break;
					default:
						break;
				}
			} catch (Throwable e) {

			}
			if (!TextUtils.isEmpty(privacy)) {
				httpRequest.addPostParameter("privacy_extends", privacy);
			}
		}
		if (tid != 0) {
			httpRequest.addPostParameter("tid", String.valueOf(tid));
		}
		if (this.livingType == 2) {
			long arRoleId = VirtualLiveRoleManager.getSelectedRoleId();
			if (arRoleId >= 0L) {
				httpRequest.addPostParameter("ar_role_id", String.valueOf(arRoleId));
			}
		}
		HttpClient.addRequest(httpRequest);
		LogManager.getInstance().log(TAG + "/live/start");
	}

    /**
     * Created once, under the class lock with a second check. Its countdown end refreshes PK info
     * 2 seconds later, and punishment ends go to the link manager.
     */
    LianmaiPkController getPkController() {
        if (lianmaiPkController == null) {
            synchronized (HardLiveActivity.class) {
                if (lianmaiPkController == null) {
                    lianmaiPkController = new LianmaiPkController();
                    // 设置管理接口
                    lianmaiPkController.setPkManager(this);
                    // 设置pk结束回调
                    lianmaiPkController.setCountDownOverListener(new LianmaiPkController.OnCountDownOverListener() {
                        @Override
                        public void onCountDownOver() {
                            if (linkPkAuchorManager == null) {
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linkPkAuchorManager.refreshPkInfo(relayInfo.liveId, true);
                                }
                            }, 2000);
                        }

                        @Override
                        public void onPunishFinished() {
                            LinkPkAuchorManager manager = linkPkAuchorManager;
                            if (manager != null) {
                                manager.onPkPunishFinished();
                            }
                        }

                        @Override
                        public void onPunishFinishedWithInfo(LinkPkGetPkInfoBean bean) {
                            LinkPkAuchorManager manager = linkPkAuchorManager;
                            if (manager == null || bean == null) {
                                return;
                            }

                            manager.onPkPunishFinishedWithInfo(bean);
                        }
                    });
                }
            }
        }

        return lianmaiPkController;
    }

    //停止/恢复推流
    public void toggleCameraPreview() {
        if (cameraPreviewFragment == null) {
            return;
        }
        if (cameraPreviewPaused) {
            cameraPreviewFragment.setStreamState(false, true);
            this.resumeCameraEffect();
        } else {
            cameraPreviewFragment.setStreamState(true, true);
            this.pauseCameraEffect();
        }
        cameraPreviewPaused = !cameraPreviewPaused;
    }

    /**
     * 发送纯音频/纯视频 seiData
     *
     * @param isAudioMode   是否为 纯音频模式
     * @param wallPaperUrl  音频背景
     * @param videoCoverUrl 视频背景
     */
    public void sendLiveSei(boolean isAudioMode, String videoCoverUrl, String wallPaperUrl) {
        LivingLog.logInfo("sei", String.format("sendLiveAudioOrVideoSeiData isAudioMode:%b,wallPaperUrl:%s", isAudioMode, wallPaperUrl));
        if (seiManager == null) {
            seiManager = SeiManager.getShared();
            seiManager.setDispatchSei(dispatchSei);
        }
        SeiManager mgr = seiManager;
        if (mgr != null) {
            SeiBean bean = mgr.getOrCreateBean(1);
            bean.d = new JSONObject();

            try {
                //纯音频模式 1 ，纯视频模式 0
                bean.d.put("st", isAudioMode ? 1 : 0);
                //音频封面背景
                bean.d.put("bg", wallPaperUrl);
                //视频封面背景
                bean.d.put("videoBg", videoCoverUrl);

                bean.fps = 1;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mgr.putSeiBean(bean);
        }
    }

    //摄像头静音的声音
    public void toggleMute(boolean should) {
        if (cameraPreviewFragment == null) {
            return;
        }
        if (isMuted) {
            cameraPreviewFragment.setPrivacy(true, should);
            if (uiControl != null) {
                uiControl.setMute(false);
            }
        } else {
            cameraPreviewFragment.setPrivacy(false, should);
            if (uiControl != null) {
                uiControl.setMute(true);
            }
        }
        isMuted = !isMuted;
    }

    public void switchCamera(IBaseCameraControl.ISwitchCamemaListener listener) {
        switchCamera(false, listener);
    }

    /**
     * Link and PK pushes are dropped while a link is stopping and when they belong to another
     * live. Invites, accepts, confirms and completes then drive the link manager; the PK pushes
     * 106 to 111 drive the PK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BasePushMessage basePush) {
        int mType = basePush.mType;
        if (mType == 53 || mType == 54 || mType == 56 || mType == 76 || mType == 61
                || mType == 101 || mType == 99 || mType == 100 || mType == 102 || mType == 62
                || mType == 106 || mType == 109 || mType == 107 || mType == 111 || mType == 108) {
            if (basePush instanceof PushLianmaiBean) {
                if (isLinkStopping) {
                    return;
                }
                final PushLianmaiBean lianmai = (PushLianmaiBean) basePush;
                if (!TextUtils.isEmpty(relayInfo.liveId) && !relayInfo.liveId.equals(lianmai.liveid)) {
                    return;
                }
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.dismissLinkList();
                }
                if (liveFragment != null) {
                    liveFragment.resetLayoutState();
                }
                switch (basePush.mType) {
                    case 53:
                        if (liveFragment != null) {
                            liveFragment.onLiveStarted();
                        }
                        break;
                    case 61:
                        LogManager.getInstance().log("---TYPE_LIANMAI_INVITE");
                        if (linkPkAuchorManager != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.author);
                            slaveLink.setInviteid(lianmai.inviteid);
                            slaveLink.setTime_limit(lianmai.time_limit);
                            slaveLink.setTopic(lianmai.topic);
                            slaveLink.setPunish(lianmai.punish);
                            slaveLink.setPk_type(lianmai.pk_type);
                            slaveLink.setAward_percent(lianmai.award_percent);
                            slaveLink.setPkMethod(lianmai.pk_method);
                            // Random PK invites skip the dialog.
                            if (!lianmai.rand_pk) {
                                EventBusManager.getInstance().getBus().post(new CloseActivityEvent(false));
                                linkPkAuchorManager.showInviteDialog(slaveLink, lianmai.pk,
                                        new LivePkPermissionListener() {
                                            @Override
                                            public void requestPermission() {
                                                linkPkAuchorManager.setPkMethod(lianmai.pk_method);
                                            }

                                            @Override
                                            public boolean checkPermission() {
                                                if (liveFragment != null && liveFragment.isLotteryRunning()) {
                                                    ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.lotteryRunningTip);
                                                    return false;
                                                }
                                                return true;
                                            }
                                        },
                                        gameMirrorFlag);

                                if (lianmai.pk) {
                                    if (liveFragment != null) {
                                        liveFragment.closeDialogs();
                                        liveFragment.closePopups();
                                    }
                                }
                            }
                        }
                        break;
                    case 62:
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.onLinkComplete();
                        }
                        break;
                    case 56:
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b2c));
                        if (lianmai != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.guest);
                            slaveLink.setApplyid(lianmai.applyid);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.checkMsgLink(slaveLink);
                            }
                        }
                        break;
                    case 76:
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b2c));
                        if (lianmai != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.guest);
                            slaveLink.setApplyid(lianmai.applyid);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.checkMsgLink(slaveLink);
                            }
                        }
                        break;
                    case 99:
                        if (lianmai != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.author);
                            slaveLink.setInviteid(lianmai.inviteid);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.checkMsgLink(slaveLink);
                                linkPkAuchorManager.dismissInviteDialog();
                            }
                        }
                        break;
                    case 100:
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.setRequesting(false);
                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.onLinkFailed(lianmai);
                            }
                        }
                        break;
                    case 101: {
                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.setRequesting(false);
                        }
                        LogManager.getInstance().log("LinkPkAuchorManager, TYPE_LIANMAI_INVITE_ACCEPT, isLianmaiState:" + isLianmaiState);

                        if (!lianmai.pk) {
                            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b11));
                        }
                        SlaveLink slaveLink = new SlaveLink();
                        slaveLink.setGuest(lianmai.guest);
                        slaveLink.setInviteid(lianmai.inviteid);
                        slaveLink.setLiveid(lianmai.guest_liveid);
                        slaveLink.setSn(lianmai.sn);

                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.setPkMode(lianmai.pk);
                            if (lianmai.pk) {
                                if (lianmai.rand_pk) {
                                    linkPkAuchorManager.setPkType(14);
                                } else {
                                    linkPkAuchorManager.setPkType(2);
                                }
                            } else {
                                linkPkAuchorManager.setPkType(0);
                            }

                            // An accept adds the guest to a running link or starts a new one. A
                            // new link starts a session unless a multi link makes it wait.
                            if (isLianmaiState) {
                                linkPkAuchorManager.addLink(slaveLink);
                            } else {
                                linkPkAuchorManager.startLink(slaveLink, 1);
                                if (multiPkGroup != null && multiPkGroup.isMultiLinking()) {
                                    LogManagerLite.getInstance().logTag("dy_layout", "---multilink---HardliveActivity TYPE_LIANMAI_INVITE_ACCEPT to wait");
                                    linkWaitEvent = new LinkWaitEvent();
                                    linkWaitEvent.visible = false;
                                } else {
                                    this.onAuthorPrepareSn2(false);
                                }
                            }
                        }
                        break;
                    }
                    case 102: {
                        //设置邀请码
                        if (linkPkAuchorManager != null) {
                            SlaveLink slaveLink = new SlaveLink();
                            slaveLink.setGuest(lianmai.author);
                            slaveLink.setInviteid(lianmai.inviteid);
                            slaveLink.setLiveid(lianmai.liveid);
                            slaveLink.setSn(lianmai.sn);

                            linkPkAuchorManager.setPkMode(lianmai.pk);
                            linkPkAuchorManager.startLink(slaveLink, 2);
                            if (multiPkGroup != null && multiPkGroup.isMultiLinking()) {
                                LogManagerLite.getInstance().logTag("dy_layout", "---multilink---HardliveActivity TYPE_LIANMAI_INVITE_CONFIRM to wait");
                                linkWaitEvent = new LinkWaitEvent();
                                linkWaitEvent.visible = false;
                                linkWaitEvent.link = slaveLink;
                            } else {
                                this.onInvitedAuthorPrepareSn2(false, slaveLink);
                            }
                        }
                        break;
                    }
                    default:
                        LivingLog.logDebug("lianmai", "BasePushMessage default");
                        break;
                }
            } else if (basePush instanceof LinkPkGetPkInfoBean) {
                final LinkPkGetPkInfoBean pkInfo = (LinkPkGetPkInfoBean) basePush;
                LogManager.getInstance().logTag("pk_new", "HardLiveActivity>onEventMainThread>push-pktype:" + basePush.mType);
                switch (basePush.mType) {
                    case 106:
                        if (pkInfo.isFastStart()) {
                            EventBusManager.getInstance().getBus().post(new CloseActivityEvent(false));

                            if (linkPkAuchorManager != null) {
                                linkPkAuchorManager.startPk(pkInfo);
                            }
                            break;
                        }

                        // A busy PK rejects the new invite at once.
                        if (linkPkAuchorManager != null && linkPkAuchorManager.isPkBusy()) {
                            linkPkAuchorManager.rejectPk(pkInfo);
                            break;
                        }

                        PKInviteDialog.InvitedListener l = new PKInviteDialog.InvitedListener() {
                            @Override
                            public void onAccept() {

                                if (linkPkAuchorManager == null) {
                                    return;
                                }

                                if (liveFragment != null && liveFragment.isLotteryRunning()) {
                                    ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.lotteryRunningTip);
                                    linkPkAuchorManager.rejectPk(pkInfo);
                                    return;
                                }

                                //邀请成功
                                linkPkAuchorManager.startPk(pkInfo);
                                linkPkAuchorManager.onPkInviteAccepted();
                            }

                            @Override
                            public void onReject() {

                                if (linkPkAuchorManager == null) {
                                    return;
                                }

                                linkPkAuchorManager.rejectPk(pkInfo);
                            }
                        };
                        getPkController().showInviteDialog(HardLiveActivity.this, LianmaiPkUtil.fromPkInfo(pkInfo), liveFragment.getPkContainer(), l, gameMirrorFlag);

                        if (linkPkAuchorManager != null) {
                            linkPkAuchorManager.onPkInviteShown();
                        }

                        if (liveFragment != null) {
                            liveFragment.closeDialogs();
                            liveFragment.closePopups();
                        }
                        break;
                    case 107:
                        if (linkPkAuchorManager != null && linkPkAuchorManager.checkPkInfo(pkInfo, "pk-livepush-ready")) {
                            linkPkAuchorManager.onPkStart(pkInfo, true);
                        } else {
                            // A PK start that fails its check resets the layout to the landscape
                            // or portrait default.
                            if (layoutManager != null) {
                                if (gameMirrorFlag) {
                                    layoutManager.setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
                                } else {
                                    layoutManager.setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
                                }
                            }
                        }
                        break;
                    case 108:
                        getPkController().setPkRunning(false);
                        if (pkInfo == null || pkInfo.getPlayer() == null) {
                            break;
                        }

                        if (linkPkAuchorManager != null) {
                            final SlaveLink link = linkPkAuchorManager.getLink(pkInfo.getPlayer());
                            if (link != null) {
                                ToastUtils.showCustomToast(HardLiveActivity.this, link.getGuest().nickname + StringUtils.getString(com.ixvavan.kuaiya.R.string.b19), false);
                            }
                            linkPkAuchorManager.onPkEnd();
                            linkPkAuchorManager.clearPkState();
                        }
                        break;
                    case 109:
                        getPkController().setPkRunning(false);
                        if (pkInfo == null || pkInfo.getPlayer() == null) {
                            break;
                        }

                        if (linkPkAuchorManager != null) {
                            SlaveLink link = linkPkAuchorManager.getLink(pkInfo.getPlayer());
                            if (link != null) {
                                if (!linkPkAuchorManager.isQuittingPk()) {
                                    ToastUtils.showCustomToast(HardLiveActivity.this, link.getGuest().nickname + StringUtils.getString(com.ixvavan.kuaiya.R.string.b10), false);
                                }
                            }
                            linkPkAuchorManager.clearPkState();
                        }
                        break;
                    case 111:
                        if (linkPkAuchorManager != null && pkInfo != null) {
                            if (pkInfo.isStopPk()) {
                                linkPkAuchorManager.stopPk(pkInfo, false, true);
                            } else {
                                if (pkInfo.getPkMethod() == 1 && !TextUtils.isEmpty(pkInfo.dialog)) {
                                    linkPkAuchorManager.showPkDialog(pkInfo.dialog);
                                }

                                linkPkAuchorManager.updatePkInfo(pkInfo, true);
                            }
                        }
                        if (liveFragment != null) {
                            liveFragment.refreshPkEntry(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (mType == 132) {
            if (basePush instanceof PushPKMatchBean) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkMatch((PushPKMatchBean) basePush);
                }
            }
        } else if (mType == 271) {
            if (basePush instanceof PushPkMatchingTimeOut) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkMatchingTimeOut((PushPkMatchingTimeOut) basePush);
                }
            }
        } else if (mType == 272) {
            if (basePush instanceof PushPkAgainFromTheOther) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkAgainFromOther((PushPkAgainFromTheOther) basePush);
                }
            }
        } else if (mType == 273) {
            if (basePush instanceof PushPkAgainFromTheOther) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.onPkAgainCanceledByOther((PushPkAgainFromTheOther) basePush);
                }
            }
        } else if (mType == 133) {
            if (basePush instanceof PushPKAgainBean && linkPkAuchorManager != null && relayInfo != null) {
                PushPKAgainBean bean = (PushPKAgainBean) basePush;
                String uid = bean.guest;
                if (TextUtils.equals(uid, UserUtilsLite.getUid())) {//指定主播是自己，则是被发起再次pk的
                    uid = bean.author;
                }
                if (!TextUtils.isEmpty(uid)) {
                    linkPkAuchorManager.requestPkAgain(relayInfo.liveId, uid);
                }
            }
        } else if (mType == 103) {
            LogManager.getInstance().log("LinkPkAuchorManager, push------TYPE_LIANMAI_INVITE_CONNECT");
            if (basePush instanceof PushChatLinkWraper) {
                PushChatLinkWraper wraper = (PushChatLinkWraper) basePush;
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.setPkMode(wraper.isQuickPk());
                    if (wraper.isQuickPk()) {
                        linkPkAuchorManager.setPkType(2);
                        linkPkAuchorManager.setQuickPk(true);
                    }
                    linkPkAuchorManager.onInviteConnect(true);
                }
            }
        }
    }

	AtomicBoolean endLiveFlag = new AtomicBoolean(false);

	/**
	 * Link and PK chat messages update members, PK state and sync versions; type 235 feeds
	 * multiSyncListener.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BaseChat chat) {
		chat.replaceDirectedMessageType();
		boolean isPk = chat instanceof ChatPk;
		if (isPk || chat instanceof ChatLink) {
			LogManager.getInstance().i("pk_new", "HardLiveActivity>onEventMainThread>chat-pktype:" + chat.type);
		}
		switch (chat.type) {
			case 55:
			case 103:
				if (chat instanceof ChatLink) {
					ChatLink link = (ChatLink) chat;
					if (linkPkAuchorManager != null) {
						LogManager.getInstance().appendLog("LinkPkAuchorManager chat -----103--pk:" + link.pk
								+ ", rand_pk:" + link.rand_pk + ", chatType:" + chat.type);
						linkPkAuchorManager.setPkMode(link.pk);
						if (link.pk) {
							linkPkAuchorManager.setPkState(2);
						}
						linkPkAuchorManager.setLinkMembers(link.masterList, link.slaveList);
						linkPkAuchorManager.refreshLinkView();
						linkPkAuchorManager.updateLinkLayout(false);
					}
					showChatText(link);
				}
				break;
			case 98:
				if (chat instanceof ChatLink) {
					LinkManager manager = linkPkAuchorManager;
					if (manager != null) {
						manager.handleLinkChat((ChatLink) chat);
					}
				}
				break;
			case 107:
				if (isPk) {
					ChatPk pk = (ChatPk) chat;
					if (pk != null) {
						LinkPkGetPkInfoBean pkInfoBean = pk.pkInfoBean;
						// The stored link_pk sync version moves forward only for this live's PK
						// and a non-zero version.
						if (pkInfoBean != null && pk.version != 0L && TextUtils.equals(relayInfo.liveId, pkInfoBean.getLiveid())) {
							MultiSyncPull.Companion.getInstance().updateSyncKey("link_pk", relayInfo.liveId, pk.version);
						}
					}
					LinkManager manager = linkPkAuchorManager;
					if (manager != null && manager.isPkInfoValid(pk.pkInfoBean, "pk-livechat-ready")) {
						linkPkAuchorManager.startPk(pk.pkInfoBean, true);
					}
				}
				break;
			case 111:
				if (isPk && linkPkAuchorManager != null) {
					ChatPk pk = (ChatPk) chat;
					if (pk != null) {
						LinkPkGetPkInfoBean pkInfoBean = pk.pkInfoBean;
						if (pkInfoBean != null && pk.version != 0L && TextUtils.equals(relayInfo.liveId, pkInfoBean.getLiveid())) {
							MultiSyncPull.Companion.getInstance().updateSyncKey("link_pk", relayInfo.liveId, pk.version);
						}
					}
					if (pk.isStopPk()) {
						linkPkAuchorManager.updatePk(pk.pkInfoBean, false);
					} else {
						linkPkAuchorManager.updatePk(pk.pkInfoBean, true);
					}
				}
				LiveFragment fragment = liveFragment;
				if (fragment != null) {
					fragment.updatePkView(null);
				}
				break;
			case 235:
				if (chat instanceof ChatSyncBean) {
					MultiSyncData syncData = ((ChatSyncBean) chat).syncData;
					if (syncData != null) {
						multiSyncListener.onSyncData(syncData);
					}
				}
				break;
			case 57:
			case 58:
				if (chat instanceof ChatLink) {
					ChatLink link = (ChatLink) chat;
					LinkManager manager = linkPkAuchorManager;
					if (manager != null) {
						manager.updateLinkMembers(link.masterList, link.slaveList);
						linkPkAuchorManager.refreshLinkView();
						getPkController().refresh();
					}
					showChatText(link);
				}
				break;
			default:
				LivingLog.info("lianmai", "ChatBean default");
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FansGroupEventBus bus) {
		if (TextUtils.equals(UserUtilsLite.getUserId(), bus.uid)) {
			FansGroupDialogFragment.showDialog(this, bus.uid);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(H5HappyPkPositionEventBus bus) {
		// Reports the happy-PK layout's top margin and size to the position manager.
		RelativeLayout layout = layoutManager.getCurrentLayout().getHappyPkLayout();
		if (layout != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			H5HappyPKPositionManager.getInstance().updatePosition(layoutParams.topMargin, layout.getHeight(), layout.getWidth());
		}
	}

	/**
	 * Screen-off during a live binds the live service on API 28 and up, pauses, and starts a
	 * 60-second end timer once. Older versions end the live at once.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			LivingLog.debug(TAG, "ScreenBroadcastReceiver " + action);
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				if (lastState == 2) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						Intent serviceIntent = new Intent(AppEnvLite.getContext(), LivePlayerService.class);
						serviceIntent.putExtra(LivePlayerService.EXTRA_ACCESS_TOKEN, UserUtilsLite.getToken());
						LivingLog.debug(TAG, "HardLiveActivity ACTION_SCREEN_OFF");
						isServiceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
						onEnterBackground();
						if (delayEndTask == null) {
							// 锁屏60秒后结束直播
							delayEndTask = JobWorker.submit_IO(new Runnable() {
								@Override
								public void run() {
									try {
										int seconds = 0;
										long currentRun = System.currentTimeMillis();
										currentRun += (long) 60 * 1000;
										// Sleeps one second at a time until 60 seconds pass;
										// cancel(true) from onStart, onResume or onDestroy
										// interrupts it and no stop follows.
										while (true) {
											LogManager.getInstance().e(TAG, "MSG_DELAY_END_LIVE---1", 2846, TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView" + seconds);
											LivingLog.debug(TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView 1" + seconds);
											if (System.currentTimeMillis() > currentRun) {
												break;
											}
											Thread.sleep(1000);
											seconds ++;
										}
									} catch (InterruptedException e) {
										LivingLog.debug(TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView Interrupted ");
										return;
									} catch (Throwable e) {
										e.printStackTrace();
									}
									try {
										LivingLog.debug(TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView 2");
										LogManager.getInstance().e(TAG, "MSG_DELAY_END_LIVE----2", 2861, TAG, "MSG_DELAY_END_LIVE, EndLiveEnterSumView");

										LivingLog.info(TAG, "ontimer, EndLiveEnterSumView  " + 3);
										int flash = 0;
										if (cameraPreviewFragment != null) {
											flash = cameraPreviewFragment.getFlashMode();
										}
										// The stop request goes out from the worker thread, and
										// the end screen is posted to the main thread.
										requestStopLive(flash, "1");
										handler.post(HardLiveActivity.this::endLiveEnterSumView);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
							LivingLog.debug(TAG, "ScreenBroadcastReceiver, start timer.");
							LogManager.getInstance().appendLog(TAG + "ScreenBroadcastReceiver, start timer.");
						} else {
							LivingLog.debug(TAG, "ScreenBroadcastReceiver mDelayEndLiveTask already exist. ignore start timer.");
							LogManager.getInstance().appendLog(TAG + "ScreenBroadcastReceiver mDelayEndLiveTask already exist. ignore start timer.");
						}
					} else {
						handler.post(HardLiveActivity.this::endLiveEnterSumView);
					}
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
			}
			LogManager.getInstance().appendLog(TAG + "ScreenBroadcastReceiver=" + action);
		}

	}

	@Override
	public LianmaiPkManager getLianmaiPkManager() {
		return this;
	}

	@Override
	public LianmaiPkVideoCoverManager getVideoCoverManager() {
		return this;
	}

	/** The link video views of this screen, as the PK controller drives them. */
	private final LinkController pkLinkController = new LinkController() {
		@Override
		public void onPkStart() {
			refreshLayout();
		}

		@Override
		public void onPkStop() {
			refreshLayout();
		}

		@Override
		public void refreshLayout() {
			if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
				layoutManager.getCurrentLayout().refreshLayout();
			}
		}

		@Override
		public void clearPk() {
			videoCoverManager.hideAll();
		}

		@Override
		public LianmaiPkVideoCoverController findByUid(String uid) {
			return videoCoverManager.findController(uid);
		}
	};

	@Override
	public LinkController getLinkController() {
		return pkLinkController;
	}

	/** The anchor's PK invite and its random match both wait in the link manager's waiting state. */
	@Override
	public boolean isPkInviting() {
		return linkPkAuchorManager != null && linkPkAuchorManager.isPkWaiting();
	}

	@Override
	public boolean isPkMatching() {
		return linkPkAuchorManager != null && linkPkAuchorManager.isPkWaiting();
	}

	@Override
	public void startPk() {
		liveControlListener.startPk();
	}

	@Override
	public void retryPk() {
		if (linkPkAuchorManager != null && linkPkAuchorManager.getPkInfo() != null) {
			linkPkAuchorManager.startPk(linkPkAuchorManager.getPkInfo(), true);
		}
	}

	/** A round started: the covers take the PK's players and the recorder views follow. */
	@Override
	public void onPkStarted() {
		refresh();
		if (recorderGroup != null) {
			recorderGroup.refresh();
		}
	}

	/** A round stopped: the players' audio goes back off and the recorder views follow. */
	@Override
	public void onPkStopped() {
		resetMute();
		if (recorderGroup != null) {
			recorderGroup.refresh();
		}
	}

	@Override
	public void removeController(LianmaiPkVideoCoverController controller) {
		videoCoverManager.removeController(controller);
	}

	@Override
	public void hideAll() {
		videoCoverManager.hideAll();
	}

	@Override
	public void resetMute() {
		videoCoverManager.resetMute();
	}

	@Override
	public boolean isHardLive() {
		return true;
	}

	@Override
	public boolean isAnchor() {
		return true;
	}

	@Override
	public boolean isPlayerSide() {
		return false;
	}

	@Override
	public void onStopLiveRequested(int type, String reason) {
	}

	@Override
	public void hideOperationView() {
	}

	@Override
	public String getPkLiveId() {
		return null;
	}

	@Override
	public void onRestartLiving() {
	}

	@Override
	public boolean hasLinkModeFlag(int linkMode) {
		// Bit value 8 decides. Example: mode 12 gives true, mode 4 gives false.
		return (linkMode & 8) == 8;
	}

	@Override
	public void onDrawVEffectError(int code, String message) {
	}
}
