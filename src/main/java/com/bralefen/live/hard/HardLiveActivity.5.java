package com.bralefen.live.hard;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.link.LinkPKListenerFactory;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dialog.ktv.DialogMVStopTips;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkAuchorManager;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPKAuthorStateListener;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.LinkWaitEvent;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.view.FocusView;
import com.bralefen.live.view.TouchView;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.HeadSetReceiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.LianMaiListDialog;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import org.jetbrains.annotations.NotNull;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider,
        BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {

    private static final String TAG = HardLiveActivity.class.getSimpleName();

    private WeakHandler handler = new WeakHandler(this);

    LiveFragment liveFragment;

    private String wallPaperUrl;
    private String backgroundSelect;
    private String channelId;
    private FaceuGameManager faceuGameManager;
    private WorkerThread workerThread;
    private LinkWaitEvent linkWaitEvent;

    /**
     * -1 is the starting value before any mode is set.
     */
    private int currentMode = -1;
    /**
     * 2097152 is 2 * 1024 * 1024.
     */
    private int videoBitrate = 2097152;
    private int stateFlags = 0;

    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private UIControl uiControl = null;
    private FaceuController faceuController = new FaceuController();
    LinkPkAuchorManager linkPkAuchorManager;
    private MultiPkGroup multiPkGroup;

    private long lastClickTime = 0L;
    private TouchView touchView = null;
    private FocusView focusView = null;
    private boolean gameMirrorFlag = false;

    private AtomicBoolean isKtvPlaying = new AtomicBoolean(false);
    private AtomicBoolean isAudioRecording = new AtomicBoolean(false);
    private String ktvPath = null;
    private boolean useDeviceAudioParams = false;
    int ktvFlags = 0;
    boolean headsetOn = false;
    String ktvSongId = null;
    boolean ktvPaused = false;
    private int sampleRate = 44100;

    LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean liveStopped = false;
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();

    private boolean isNeedMixStream;
    private String pushUrl;
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions;
    private int lianmaiRetryCount;
    HostInCallBackEvent hostInCallBackEvent;

    private Runnable pendingRunnable;

    private RecorderGroup recorderGroup;

    private void initLinkPkManager() {
        linkPkAuchorManager = new LinkPkAuchorManager(this, relayInfo.liveId);
        LianmaiPkVideoCoverView coverView = initPkCoverView();
        layoutManager.getLinkLayout().setPkCoverView(coverView);
        linkPkAuchorManager.setLayoutManager(layoutManager);
        linkPkAuchorManager.setCoverView(coverView);
        linkPkAuchorManager.setSn(relayInfo.sn);
        linkPkAuchorManager.setAuthor(UserUtils.getCurrentUser());
        linkPkAuchorManager.addBubbles(getLinkBubbleViews());
        linkPkAuchorManager.setVideoViews(getLinkVideoViews());
        linkPkAuchorManager.setGameMirror(gameMirrorFlag);
        linkPkAuchorManager.setAuthorStateListener(new LinkPKAuthorStateListener() {
            @Override
            public void onStart() {
                // Reads the field once into a local so the null check and the call see the same
                // fragment.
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
                LinkManager linkManager = linkPkAuchorManager;
                if (linkManager != null && linkManager.isLinking()) {
                    if (linkPkAuchorManager.isLinkPreparing()) {
                        // A link that is still preparing cannot start a PK, so the request is
                        // refused with a toast before any guest list is built.
                        ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.link_pk_preparing));
                        return false;
                    }
                    // Builds the PK roster from the sorted link list, one guest per slave link.
                    List<AuchorBean> start = new ArrayList<AuchorBean>();
                    List<SlaveLink> started = linkPkAuchorManager.getLinkList();
                    if (started != null && started.size() > 0) {
                        Collections.sort(started);
                        for (SlaveLink l : started) {
                            start.add(l.getGuest());
                        }
                    }
                    // With fewer than two guests the current user is put at the front, so one
                    // guest plus the host gives a roster of two.
                    if (start.size() < 2) {
                        start.add(0, UserUtils.getCurrentUser());
                    }
                    // A roster still below two (no linked guest at all) cannot start a PK.
                    if (Utils.getSize(start) < 2) {
                        ToastUtils.showToastRes(HardLiveActivity.this, com.ixvavan.kuaiya.R.string.link_pk_need_guests);
                        return false;
                    }
                    // Returning true tells the dialog the PK was started; every other path returns
                    // false.
                    getPkController().startPk(HardLiveActivity.this, start);
                    return true;
                }
                // Reached when no link manager exists or no link is active.
                ToastUtils.showToastRes(HardLiveActivity.this, com.ixvavan.kuaiya.R.string.link_pk_need_guests);
                return false;
            }
        });
        linkPkAuchorManager.setPkClickListener(new LinkAuchorManager.OnLinkPkClickListener() {
            @Override
            public boolean interceptPkClick() {
                // Returning true swallows the PK click: an existing PK info or a non-idle PK state
                // means a PK is already running or being set up.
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

                // Cleanup runs only when both the link and its guest are present; otherwise only
                // the error is logged.
                if (link != null && link.guest != null) {
                    LogManager.getInstance().writeLog(TAG + "onStopPlay() sn = " +
                            link.sn + ", postion = " + position);

                    if (linkPkAuchorManager != null) {
                        linkPkAuchorManager.removeGuest(link.guest);
                    }
                    VideoRenderEngine render = VideoRenderEngine.instance;
                    // The guest's view is removed from the render engine by uid, and the guest's
                    // mix region is dropped only while stream mixing is on.
                    render.removeUserView(link.guest.getUid(), true);
                    if (isNeedMixStream) {
                        removeMixStream(link.guest.getUid());
                    }
                } else {
                    LogManager.getInstance().writeLog(TAG + "onStopPlay() error sn = null, postion = " + position);
                }
            }

            @Override
            public void onLinkEnded() {
                if (faceuController != null) {
                    faceuController.resetPenalty();
                }
            }

            @Override
            public void onLinkStateChanged(boolean isVisibility, SlaveLink link) {
                // While a multi-PK link is active the state change is not applied; it is kept in
                // linkWaitEvent to be handled later, and a newer event replaces an older one.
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
                // usign is used only for the log line and is null when the relay or its usign is
                // missing.
                String usign = relay != null && relay.getUsign() != null
                        ? link.relay.getUsign() : null;

                LogManager.getInstance().writeLog(TAG + "onStartPlay() sn = " + link.sn + ",usign = " + usign);
                // The guest joins the mix before the layout is recomputed, so the layout update
                // sees the new region.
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

                // Same deferral as in onLinkStateChanged, but the stored wait event carries no
                // link.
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
                return new HappyPKAuthorListenerImpl(HardLiveActivity.this);
            }
        });
    }


    private static int sAudioSampleRate;

    /**
     * Returns 0 on success or when capture is already running, the initAudioCap error code when
     * the first init fails, and -3 when opening capture fails.
     */
    private int startCapAudio() {
        int i_err = 0;
        if (uiControl == null) {
            i_err = initAudioCap();
            if (i_err != 0) {
                LogManager.getInstance().writeLog(TAG + ",startCapAudio initAudioCap i_err = " + i_err);
                return i_err;
            }
        } else {
            // A second call while capture is running is a no-op that still reports success.
            if (isAudioRecording.get()) {
                LogManager.getInstance().writeLog(TAG + ",startCapAudio isAudioRecording");
                return 0;   // has been opened.
            }
        }

        // The recording flag is set before opening capture and cleared again when the open fails,
        // so a failed start leaves it false.
        isAudioRecording.set(true);

        int framesPerBuffer;
        // With device parameters the sample rate and buffer size come from the output device;
        // otherwise they are fixed at 44100 Hz and 960 frames.
        if (useDeviceAudioParams) {
            // Stored in a static field, so the value is shared by all instances of this activity.
            sAudioSampleRate = getOutputSampleRate();
            framesPerBuffer = getOutputFramesPerBuffer();
        } else {
            sAudioSampleRate = 44100;
            framesPerBuffer = 960;
        }

        // The first argument is true only when the fixed parameters are used.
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

    private void initLinkSdk(boolean joinChannel) {
        LogManagerLite.getInstance().writeLog("dy_layout", "---multilink---HardLiveActivity initLinkSdk joinChannel:" + joinChannel);
        startWorkerThread();

        // The worker thread must be started first, because the engine is taken from it just below.
        configEngine(1);

        QHLiveCloudHostInEngine engine = this.workerThread.getHostInEngine();
        // The callback is registered before the engine is configured further, so engine events
        // from here on reach hostInCallBackEvent.
        HostInCallback.getInstance().addCallBack(hostInCallBackEvent);

        engine.muteLocalAudioStream(false);

        // The mix is set up only when mixing is wanted and a push URL exists.
        if (isNeedMixStream && !TextUtils.isEmpty(pushUrl)) {
            if (mixStreamRegions != null) {
                // Old regions are cleared so a re-init does not keep regions of earlier guests.
                mixStreamRegions.clear();
            }
            QHLiveCloudHostInEngine.QHMixStreamConfig config = new QHLiveCloudHostInEngine.QHMixStreamConfig(
                    videoWidth, videoHeight, pushUrl);
            config.setIframeInterval(2);
            // The mixed output uses a 2 second I-frame interval and a bitrate of 800, separate
            // from videoBitrate.
            config.setVideoBitrate(800);
            engine.setMixStreamInfo(config);

            // add own stream to the mix
            QHLiveCloudHostInEngine.QHMixStreamRegion region = new QHLiveCloudHostInEngine.QHMixStreamRegion();
            // The host's own stream fills the whole frame at zOrder 0, so guest regions added
            // later draw above it.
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
            // Joining resets the retry counter so each fresh join starts counting from zero.
            lianmaiRetryCount = 0;
            joinLianmaiChannel();
        } else {
            // Without joining, the render engine gets a link surface at the video size and 15 fps.
            if (workerThread != null) {
                VideoRenderEngine renderEngine = VideoRenderEngine.instance;
                renderEngine.setLinkSurface(workerThread.getSurfaceTexture(videoWidth, videoHeight), videoWidth, videoHeight, 15);
                // Posted to the handler so onUserLeft for the local user runs after this setup has
                // returned.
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

    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            // A failed registration is ignored, so the rest of the listener setup still runs.
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
        }

        registerPhoneStatReceiver();
        NetworkStateManager.getInstance().register(this);
        // Registering only when not already registered keeps repeated calls from registering
        // twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        faceuController.listenGift();
    }


    public int previewHeight = 896; // default value
    public int previewWidth2 = 750; // default value
    public int defaultOutputHeight = 668;

    private int videoWidth = 360;
    private int videoHeight = 640;

    private int cameraFacing2 = 0;

    private int audioSource = MediaRecorder.AudioSource.MIC;

    private int playKtvPath(String path) {
        // Empty or null path returns -1 and leaves the KTV state untouched.
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        // Returns -2 when no UIControl exists; otherwise returns the beginKTV result, where 0
        // means started.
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
                // Without a headset both low bits are cleared. For example, flags 7 become 4.
                ktvFlags = ktvFlags & ~3;
            }
            int iRet = uiControl.beginKTV(path, ktvFlags, System.currentTimeMillis());
            LivingLog.debug("ktv_debug", "playPath:" + path + "  ,i_err:" + iRet);
            // A failed start clears the playing flag; only a successful start launches the timer.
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
        // Recording needs API 23 (M) or later; on older devices no recorder group is created and
        // recorderGroup stays unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        RecorderGroup group = new RecorderGroup();
        group.init(this, parent);
        group.setMirror(gameMirrorFlag, true);
        liveFragment.setRecorderGroup(group);
        initRecord();
        // The field is assigned only after the fragment has the group and initRecord has run.
        recorderGroup = group;
    }

}
