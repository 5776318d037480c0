package com.bralefen.live.hard;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.ixvavan.kuaiya.R;
import com.bralefen.LivePlayerService;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.effvideo.LocalVideoManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.WidgetSubZorder;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.view.TouchView;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IVideoRenderRecorder;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.video_render.widget.LiveCameraEffectWidgetListener;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.widgets.LinkBubbleView;
import com.prinono.zego.widgets.LinkVideoView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener,
        LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener,
        CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {
    public static boolean hardLiveFlag;

    private int cameraFacing = 1;

    private IVideoRenderRecorder videoRenderRecorder;//视频录制器
    private RenderSurfaceView renderSurfaceView;

    private static final int[] sizeTable;

    private boolean hardLiveStarting;

    private String lastMusicPath;

    private LiveTaskManager liveTaskManager;
    private QHVCLiveKitAdvanced liveKit;

    private WorkerThread workerThread;

    private KMusicPlayer musicPlayer;

    LinkPkAuchorManager linkPkAuchorManager;
    LiveFragment liveFragment;
    private LiveCameraEffectWidget cameraEffectWidget;

    private WeakHandler handler = new WeakHandler(this);

    private int maxVideoBitrate = 800 * 1024;
    private int minBitrate = 400 * 1024;

    protected LiveLayoutManager layoutManager = new LiveLayoutManager();

    private StickerManager stickerManager;

    private FaceuController faceuController = new FaceuController();
    private Ogre3DController ogreController = new Ogre3DController();
    private FaceuGameManager faceuGameManager;

    private TouchView touchView = null;
    private boolean isFlipped = false;

    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    public boolean isMirrorEnabled = true;

    public int previewWidth = 504;
    public int previewHeight = 896;

    private boolean gameMirrorFlag = false;

    float beautyEyeLevel = 0f;
    float beautySkinLevel = 0f;
    private float beautyLevel = 0.7f;
    private float beautyFilterLevel = 0f;
    private float beautyEyeEnlarge = 0f;

    private boolean isFinishing = false;

    private UIControl uiControl = null;

    private AtomicBoolean destroyed = new AtomicBoolean(false);

    private AtomicBoolean isAudioEffectReady = new AtomicBoolean(false);
    private String ktvPath = null;

    private Timer timer = null;
    private TimerTask timerTask = null;
    AtomicBoolean isEncoding = new AtomicBoolean(false);

    private boolean isServiceBound = false;

    boolean isMuted = false;

    boolean isEndingLive = false;

    private AtomicBoolean isPreviewReady = new AtomicBoolean(true);

    private static final String TAG = HardLiveActivity.class.getSimpleName();

    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();

    private boolean isLianmaiState;

    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions;
    HostInCallBackEvent hostInCallBackEvent;
    private LinkVideoView.SmallVideoControlListener smallVideoControlListener;
    private MultiPkGroup multiPkGroup;
    public Runnable delayedAuthorRunnable;
    private ArrayList<String> labSettingNames;

    /**
     * Idempotent: the ready flag is dropped first, so only the first call after the audio effect
     * became ready closes capture; later calls return 0.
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
     * Creates the worker thread once and starts it only when not ready; waitForReady blocks the
     * caller until the thread reports ready, so calls made straight after can use it.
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
        // A switch back to normal mode while not in a link session is ignored; only a new link or
        // a return from an active link goes on.
        if (isSwitchNormal && !isLianmaiState) {//判断通知类型和连麦状态，如果是新加入连麦加普通模式无视
            return;
        }
        // Any pending delayed start is dropped so it cannot run after this notification has
        // already decided the mode.
        handler.removeCallbacks(delayedAuthorRunnable);
        if (!isSwitchNormal) {
            // A link request without a stream sn cannot be joined and is only logged.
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
     * Runs only while destroyed is true and resets it to false, so repeated calls after the first
     * return 0 without touching the timer or the KTV state.
     */
    private int stopKtv() {
        if (!destroyed.get()) {
            return 0;
        }

        cancelTimerTask();

        // Cleared before endKTV, so a second call arriving during the teardown returns early.
        destroyed.set(false);

        if (null != uiControl) {
            uiControl.endKTV();
            ktvPath = null;
        }
        return 0;
    }

    private boolean isLiveFragmentReady() {
        return liveFragment != null && liveFragment.isReady();
    }

    private void resetPendingState() {
        isEncoding.set(false);
    }

    private void stopLiveSession() {
        finishLive();
    }

    private void stopLiveService() {
        // Only on API 26 and above with a bound service is unbind called; the flag stops a second
        // unbind of the same connection.
        if (Build.VERSION.SDK_INT >= 26 && isServiceBound) {
            new Intent(AppEnvLite.getContext(), LivePlayerService.class);
            LivingLog.debug(TAG, "HardLiveActivity stopLiveService");
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    private void stopPreviewEngine() {
        VideoRenderEngine videoRenderEngine = VideoRenderEngine.INSTANCE;
        // Clearing the target and detaching the host-in engine goes before stopping preview, so
        // the render engine stops feeding the engine that is being stopped.
        videoRenderEngine.setTargetParams(null, 0, 0, 15);
        videoRenderEngine.setHostInEngine(null);
        if (null != workerThread) {
            QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            if (hostInEngine != null) {
                // Local audio is muted before preview stops so no audio goes out during teardown.
                hostInEngine.muteLocalAudioStream(true);
                hostInEngine.stopPreview();
            }
        }
    }

    /**
     * The back camera is never mirrored; the front camera follows the stored mirror preference,
     * which defaults to off.
     */
    private void onCameraSwitched(IBaseCameraControl.ISwitchCamemaListener iSwitchCamemaListener) {
        if (!cameraEffectWidget.isFrontCamera()) {
            cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), false);
            ogreController.setMirror(false);
        } else {
            boolean front = PreferenceManagerLite.getBoolean("live_more_mirror_switch", false);
            cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), front);
            ogreController.setMirror(front);
        }
        // Preview resumes and the caller is told only after the mirror is set for the new camera.
        resumePreview();
        iSwitchCamemaListener.onSwitched();
    }

    /**
     * isFinishing is set before recording stops; the preview size is passed on as the design size
     * for the saved video; stopRecordVideo(true) keeps the recording.
     */
    private void stopRecordingAndSave() {
        isFinishing = true;
        LocalVideoManagerLite.setDesignWidth(previewWidth);
        LocalVideoManagerLite.setDesignHeight(previewHeight);
        if (null != videoRenderRecorder) {
            LogManager.getInstance().d(TAG + "stopRecord:isSave = true");
            videoRenderRecorder.stopRecordVideo(true);
        }
    }


    /**
     * Synchronized so two switch requests do not overlap; with no camera widget the listener is
     * never called.
     */
    private synchronized void switchCamera(boolean lastEnable, final IBaseCameraControl.ISwitchCamemaListener iSwitchCamemaListener) {
        if (cameraEffectWidget != null) {
            cameraEffectWidget.switchCamera(() -> {
                onCameraSwitched(iSwitchCamemaListener);
            });
        }
    }

    private void addMixStream(String uid, String sn) {
        LogManager.getInstance().log(TAG + " addStream 合流：uid = " + uid + ",sn = " + sn);
        // The region count before any add becomes the zOrder for this uid, so an existing uid is
        // given the current size rather than its old zOrder.
        int zorder = mixStreamRegions.size();

        // When the list is empty nothing is added here; only the layout update runs, so the first
        // region has to come from elsewhere.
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
            // Regions are keyed by userID: a uid already present is updated in place instead of
            // added twice.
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

    private void onAuthorPrepareSn2(boolean isSwitchNormal) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity authorPrepareSn isSwitchNormal:" + isSwitchNormal);
        handler.removeCallbacks(delayedAuthorRunnable);
        LogManager.getInstance().log(TAG + " onAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal);

        // Once the live is ending no link or layout change is applied.
        if (isEndingLive) return;
        if (!isSwitchNormal) {
            // Already in a link session: queued actions are applied instead of starting a second
            // link.
            if (isLianmaiState) {
                if (linkPkAuchorManager != null) {
                    linkPkAuchorManager.applyPendingActions();
                }
            } else {
                startLianmai(false, null);
            }

        } else {
            LogManagerLite.getInstance().i("dy_layout", "---multilink---HardliveActivity authorPrepareSn 5 minute ");
            // If the live fragment is not ready yet the delayed runnable waits 5 minutes (1000 * 5
            // * 60 = 300000 ms); otherwise it is posted with no delay.
            long delay = (liveFragment == null || !liveFragment.isReady()) ? 1000 * 5 * 60 : 0;
            handler.postDelayed(delayedAuthorRunnable, delay);
            updateLiveLayout(true);
            updateCameraEffect();
        }
    }

    private void updateMultiPkLayout() {
        // Mute is synced to the group only while our own item is publishing.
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
     * Drops the callback registration and clears the listeners, receivers and music player
     * delegate; it does not unregister the receivers.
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

    private List<LinkVideoView> initVideoViews() {
        List<LinkVideoView> views = new ArrayList<>();
        // One LinkVideoView per sizeTable entry, looked up by view id; each view's index matches
        // its position in sizeTable.
        for (int i = 0; i < sizeTable.length; i++) {
            LinkVideoView sw = (LinkVideoView) findViewById(sizeTable[i]);
            sw.setIndex(i);
            sw.setSmallVideoControlListener(smallVideoControlListener);
            views.add(sw);
        }

        layoutManager.getHardLiveLayout().getVideoContainer().setVideoViews(views);

        // The list handed back leaves out index 0, which the video container still receives;
        // callers get only the views after the first.
        List<LinkVideoView> res = new ArrayList<>(views);
        res.remove(0);
        return res;
    }

    /**
     * Binds the camera widget to the layout and face effects, then sets the render and effect
     * listeners; the widget and surface view must exist before this is called.
     */
    private void onCameraCreated() {
        LivingLog.debug(TAG, "onCameraCreate");
        layoutManager.getHardLiveLayout().getVideoContainer().setCameraWidget(cameraEffectWidget);
        faceuController.bindCamera(cameraEffectWidget, renderSurfaceView.getTargetSurface());
        cameraEffectWidget.setActive(true);
        cameraEffectWidget.initOrientation(isFlipped, getWindowManager().getDefaultDisplay().getRotation());
        cameraEffectWidget.setWidgetListener(new LiveWidgetListener() {
            @Override
            public void onSeiMeta(String s, int i, long l, @Nullable byte[] bytes) {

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

            // Each rendered frame goes to the worker thread with the current time as its
            // timestamp; frames are dropped while there is no worker thread.
            @Override
            public void onTargetFrame(@Nullable byte[] frame, int width, int height) {
                if (null != workerThread) {
                    workerThread.onFrameAvailable(frame, width, height, 0, System.currentTimeMillis(), 1);
                }
            }

            @Override
            public void onSurfaceCreated(@Nullable String uid, @Nullable String sn, @NotNull RenderItemInfo.RenderType renderType) {

                if (GestureManager.getInstance().isEnabled()) {
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.addGestureLayer(renderSurfaceView.getTargetSurface(), WidgetSubZorder.Gesture.ordinal());
                    }
                    GestureManager.getInstance().refreshGestures();
                }

                // Mirroring stays off unless mirroring is enabled and the stored preference is on.
                boolean front = false;
                if (isMirrorEnabled) {
                    front = PreferenceManagerLite.getBoolean("live_more_mirror_switch", false);
                }
                if (cameraEffectWidget != null) {
                    cameraEffectWidget.setMirror(renderSurfaceView.getTargetSurface(), front);

                    // Default beauty effects are applied with the current levels every time the
                    // surface is created.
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

        // On an effect engine error the effect is switched off, beauty parameters are loaded again
        // and the error code is reported.
        cameraEffectWidget.setEffectWidgetListener(new LiveCameraEffectWidgetListener() {
            @Override
            public void onByteEffectError(int i, @Nullable Object o) {
                ChooseBeautyView.setEffectEnabled(false);
                loadBeautyParams();
                WarningReportService.INSTANCE.report("DouYin", i, "");
            }
        });
    }

    private void cancelTimerTask() {
        // Both the timer and its task are cancelled and nulled, so calling again does nothing.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @NotNull
    private RenderItemInfo createRenderItem(String appId, String sn, String liveId, String uid) {
        // With a worker thread the item plays through the host-in engine as a link player; without
        // one it is a plain player.
        RenderItemInfo renderItemInfo = new RenderItemInfo();
        if (null != workerThread) {
            QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            // A worker thread without an engine is treated as fatal: this throws rather than
            // returning an item that cannot play.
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

        // Only the current user's own surface sets up gestures, mirror and effects; other users'
        // surfaces skip this part.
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

        // First-frame handling is posted to the handler, so it runs later on the handler's thread.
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
        // While a link or multi PK is active the preview is treated as not ready, which hides
        // stickers and disables the sticker manager.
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

    private void applyLabSettings(LaboratoryMainInfo laboratoryMainInfo) {
        // Names are appended to labSettingNames and never cleared here, so repeated calls gather
        // duplicates; the contains checks below are not affected.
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
                // A stored magic lighting id of 0 turns the effect off instead of applying it.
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
            // Fill light settings are pushed to the fragment only when fill light is on and the
            // fragment exists.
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

}
