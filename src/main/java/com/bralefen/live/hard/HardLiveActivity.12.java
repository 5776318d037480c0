package com.bralefen.live.hard;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.livefeature.proom.manager.HardLivePartyRoomOrderListener;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.ReceiveGiftManager;
import com.bralefen.giftnew.repeatgift.RepeatGiftEffectManager;
import com.bralefen.jni.FacePoints;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.view.TouchView;
import com.bralefen.live.viewmodule.LiveCmd;
import com.bralefen.live.viewmodule.LiveViewModule;
import com.bralefen.main.BanFinish;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.performance.BatteryBroadcastReciver;
import com.bralefen.performance.BatteryBroadcastReciverListener;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.HeadSetReceiver;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.seldavel.UIControl;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live broadcast screen that owns capture, publishing, link/PK sessions and their listeners. Most
 * listeners registered in onCreate are taken off in onDestroy, so a new registration needs a
 * matching release there.
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {
    /**
     * Static flag shared by every instance. It is set true in onCreate and false in onDestroy, so
     * a second instance's onDestroy clears it even if another instance is still alive.
     */
    public static boolean isRunning = false;
    private static final String TAG = HardLiveActivity.class.getSimpleName();
    LinkPkAuchorManager linkPkAuchorManager;
    Future delayEndTask;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    private CustomDialogNew dialog;
    private SeiManager seiManager;
    private LiveCameraEffectWidget cameraEffectWidget;
    private FaceuGameManager faceuGameManager;
    private LiveViewModule liveViewModule;
    private RenderSurfaceView renderSurfaceView;
    private QHVCLiveKitAdvanced liveKit;
    private CreateRecorderSession createRecorderSession;
    private String channelId;
    private LiveTaskManager liveTaskManager;
    /**
     * Starts at 1. onEventMainThread ignores network events while this is -1.
     */
    private int cameraFacing = 1;
    /**
     * Only the value 2 makes onEventMainThread show network toasts. Any other value drops the
     * event silently.
     */
    private int lastState = -1;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * One-shot flag. The first resume path that sees it true calls setupLiveFragment and clears
     * it, and every later resume takes the resume-publish branch instead.
     */
    private boolean autoFocus = true;
    /**
     * Bits per second, 409600 = 400 * 1024.
     */
    private int minVideoBitrate = 409600;
    private int statusCode = 0;
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private LianmaiPkController lianmaiPkController;
    private LianmaiPkVideoCoverMgrImpl videoCoverManager;
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private FaceuController faceuController = new FaceuController();
    private Ogre3DController ogreController = new Ogre3DController();
    private long startTime = 0L;
    private TouchView touchView = null;
    private BatteryBroadcastReciver batteryReceiver = null;
    private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
    private HardLivePartyRoomOrderListener partyRoomOrderListener = () -> onPartyRoomOrderChanged();
    boolean isStopped = false;
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    /**
     * Default capture size of 360x640 (9:16 portrait). onCreate replaces it from the saved
     * resolution setting.
     */
    private int videoWidth = 360;
    private int videoHeight = 640;
    private int audioBuffer = 0;
    /**
     * Filled from the "needH265" intent extra. When true, audioBuffer becomes 1.
     */
    private boolean isAvccExtraSent = false;
    float scaleValue = 0.0F;
    private Bitmap snapshotBitmap = null;
    /**
     * Bits per second, 819200 = 800 * 1024. Only the 720 setting raises it, to 1843200 = 1800 *
     * 1024. The 360 and 504 settings keep this value.
     */
    int videoBitrate = 819200;
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private UIControl uiControl = null;
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    boolean isBackgroundPaused = false;
    boolean pendingFlag = false;
    boolean isMuted = false;
    private boolean isEnding = false;
    boolean phoneCallReceived = false;
    private boolean isLianmaiState;
    private boolean coverShown;
    private MultiPkGroup multiPkGroup;
    private Observer<LiveCmd> liveCmdObserver;
    private Observer<List<String>> liveTopicObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogManagerLite logManagerLite = LogManager.getInstance();
        String str = TAG;
        logManagerLite.log(str + ",#activity oncreate#");
        // The observers are attached with this activity as lifecycle owner, so LiveData removes
        // them on destroy without an explicit call.
        this.liveViewModule = ViewModelProviders.of(this).get(LiveViewModule.class);
        this.liveViewModule.getLiveCmd().observe(this, this.liveCmdObserver);
        this.liveViewModule.getTopics().observe(this, this.liveTopicObserver);
        RepeatGiftEffectManager.getInstance().init();
        // Sends a close notice tagged with this instance's hash before this instance registers its
        // own receiver further down. Other instances can react to it, and this one is not yet
        // listening for it.
        CloseCameraActivityBroadCastReceiver.notifyClose(this, str + hashCode());
        loadBeautyParams();
        // Set before super.onCreate, so the base class already sees this exit mode during its own
        // onCreate.
        this.exitMode = SnackBarBaseFragmentActivity.MODE_GESTURE_BOOST_ALT;
        BanFinish.register(this);
        isRunning = true;
        AppEnvLite.setInHardLive(true);
        // requestWindowFeature must run before content is added, which is why it comes before
        // super.onCreate. Feature 1 is Window.FEATURE_NO_TITLE.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.isEnding = false;
        this.videoCoverManager = new LianmaiPkVideoCoverMgrImpl();
        MultiSyncPull.Companion.getInstance().addSyncListener(this.multiSyncListener);
        MultiSyncPull.Companion.getInstance().markRequestTime();
        MultiSyncPull.Companion.getInstance().addSyncObserver(this.syncPullObserver);
        MultiSyncPull.Companion.getInstance().restartTimer();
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
        // A failure while reading the extra leaves isAvccExtraSent false, and startup continues.
        try {
            this.isAvccExtraSent = getIntent().getBooleanExtra("needH265", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.isAvccExtraSent) {
            this.audioBuffer = 1;
        }
        // The steps from here through initComponents prepare renderSurfaceView, cameraEffectWidget
        // and seiManager. faceuGameManager.init below dereferences renderSurfaceView, so that call
        // must stay after these steps.
        readIntentExtras();
        initFromIntent();
        loadLiveSettings();
        initComponents();
        GiftManagerCache.getInstance().preloadGifts("live");
        // The receiver is tagged with the same TAG plus hashCode string this instance used in
        // notifyClose above. It is unregistered in onDestroy.
        this.closeCameraReceiver.register(this, TAG + hashCode(), new CloseCameraActivityBroadCastReceiver.Listener() {
            @Override
            public void onClose() {
                // Skips the call when the activity is already finishing, so finish() is not issued
                // twice.
                if (!HardLiveActivity.this.isFinishing()) {
                    HardLiveActivity.this.finish();
                }
            }
        });
        HeadSetReceiver.getInstance(this).register();
        HeadSetReceiver.getInstance(this).checkHeadSet();
        // The wallet listener is added twice here. onDestroy removes it only once.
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
        // Reads the beauty preference and reports it on an IO worker, keeping that disk read off
        // the main thread.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                int value = PreferenceManagerLite.getInt("beauty_adjust", 0);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Beauty_adjust", "status", String.valueOf(value));
                ChooseBeautyView.reportBeautyStatus();
            }
        });
        // Automatic eco mode needs API 30 or higher and is on by default when the "live_auto_eco"
        // preference is unset.
        if (Build.VERSION.SDK_INT >= 30 && PreferenceManagerLite.getBoolean("live_auto_eco", true)) {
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
                    // Ignores repeated reports of the same state, so updateEcoState only runs on a
                    // real change.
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
                    // Either condition is enough to turn eco on. Eco turns off only when both have
                    // cleared.
                    boolean isNewEco = this.isLowBattery || this.isHealthOverheat;
                    LivingLog.d(HardLiveActivity.TAG, "BatteryBroadcastReciverListener isECO=" + this.isEco + " isLowBattery=" + this.isLowBattery + " isHealthOverheat=" + this.isHealthOverheat + " newECO=" + isNewEco);
                    // The widget is only called when the combined state actually flips. This
                    // avoids resetting the effect on every battery broadcast.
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

    @Override
    protected void onDestroy() {
        LogManager.getInstance().log(TAG + ",#activity onDestroy#");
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
            // A null token removes every pending callback and message, so nothing queued runs
            // against the torn-down activity.
            handler.removeCallbacksAndMessages(null);
        }
        SeiManager seiManager = this.seiManager;
        if (seiManager != null) {
            seiManager.clear();
        }
        Future future = this.delayEndTask;
        if (future != null) {
            // Cancels a pending delayed end with interruption. The reference is then cleared so a
            // later check cannot cancel it twice.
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
                // The dismiss listener is cleared first so that dismissing here does not trigger
                // its callback during teardown. The exception is swallowed because the window may
                // already be gone.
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
        // The receivers, EventBus and listeners below are released after super.onDestroy, so none
        // of them may assume the activity still has a live window.
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver was never registered. The exception is
            // ignored so teardown continues.
            unregisterReceiver(this.screenReceiver);
        } catch (Exception e2) {
        }
        unregisterPhoneStatReceiver();
        NetworkStateManager.getInstance().unregister(this);
        // EventBus throws on unregistering a subscriber it does not hold, hence the check.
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
        stopLianmai();
        stopLiveKit(0);
        ChatMessageLossManager.reset();
        Bitmap bitmap = this.snapshotBitmap;
        if (bitmap != null) {
            // recycle frees the pixel memory. The field is nulled so nothing reuses the recycled
            // bitmap.
            bitmap.recycle();
            this.snapshotBitmap = null;
        }
        releaseResources();
        SeiManager seiManager2 = this.seiManager;
        if (seiManager2 != null) {
            // The dispatch callback is cleared before the reference is dropped, so no SEI dispatch
            // reaches this activity after destroy.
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
        // Global singletons keep listeners past this activity's life. Clearing them here keeps the
        // singletons from holding a destroyed activity.
        LiveForbiddenManager.Companion.getInstance().setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        if (bean == null) {
            return;
        }
        // A facing of -1 suppresses network tips altogether.
        if (this.cameraFacing == -1) {
            return;
        }
        switch (this.lastState) {
            case 2:
                int i = bean.state;
                // States -1 and 0 both show the default tip.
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
                            // While dynamic resources are still downloading, the "delayed" tip is
                            // postponed by 3 s. The delayed run then skips the toast if the
                            // activity is already finishing.
                            if (!DynamicLoaderMgr.getInstance().isDownloadFinished()) {
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (HardLiveActivity.this.isFinishing()) {
                                            return;
                                        }
                                        // Uses the application context because this runs after a
                                        // delay and the activity may be gone by then.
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
        // 168 and 169 are KeyEvent.KEYCODE_ZOOM_IN and KEYCODE_ZOOM_OUT. The key is consumed, so
        // it does not reach the default handler.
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

    @Override
    protected void onPause() {
        super.onPause();
        LogManager.getInstance().log(TAG + ",#activity onPause#");
        CommentKeyboardPauseEvent commentKeyboardPauseEvent = new CommentKeyboardPauseEvent();
        commentKeyboardPauseEvent.type = 1;
        EventBusManager.getInstance().getBus().post(commentKeyboardPauseEvent);
        // Resets the stored error counter on every pause, before the early return for a link
        // session.
        PreferenceManagerLite.setInt("hard_live_error_num", 0);
        // While a link session is active, pausing leaves capture and publishing running.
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
        // Pending state is reset and the publish is paused only after a phone call was received. A
        // plain background pause is left to onStop.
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

    @Override
    protected void onResume() {
        ScreenShotListenManager.getInstance().startListen();
        super.onResume();
        LogManager.getInstance().log(TAG + ",#activity onResume#");
        // Returning to the foreground cancels any delayed end that was scheduled while in the
        // background.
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
            // The flag is cleared only after the resume work is done, so each phone-call
            // interruption is handled once.
            this.phoneCallReceived = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogManager.getInstance().log(TAG + ",#activity onStart#");
        Future future = this.delayEndTask;
        if (future != null) {
            future.cancel(true);
            this.delayEndTask = null;
        }
        // A link session restarts publishing on the stored channel only if onStop marked it
        // stopped. Otherwise only rendering resumes.
        if (this.isLianmaiState) {
            VideoRenderEngine.INSTANCE.resumeRender();
            if (this.isStopped) {
                VideoRenderEngine.INSTANCE.setInBackground(false);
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
                VideoRenderEngine.INSTANCE.resumeRender();
                VideoRenderEngine.INSTANCE.setInBackground(false);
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
            VideoRenderEngine.INSTANCE.resumeRender();
            VideoRenderEngine.INSTANCE.setInBackground(false);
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

    @Override
    protected void onStop() {
        LogManager.getInstance().log(TAG + ",#activity onStop#");
        super.onStop();
        onEnterBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.coverShown) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (this.renderSurfaceView != null) {
                this.renderSurfaceView.requestFocus();
            }
        }
        // Touches are always consumed. Each touch clears the cover flag, so the keyboard is hidden
        // at most once per cover.
        this.coverShown = false;
        return true;
    }

    @Override
    public float[] onTransformPonits(float faceWidthRadio, float faceHeightRadio, float faceCenterX, float faceCenterY, float movePixelRatio, float keepPointCount, float rotateZ, float rotateY, float rotateX) {
        float[] pionts = FacePoints.TransformPonits(faceWidthRadio, faceHeightRadio, faceCenterX, faceCenterY, movePixelRatio, keepPointCount, rotateZ, rotateY, rotateX);
        return pionts;
    }
}
