package com.bralefen.live.hard;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import androidx.lifecycle.Observer;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.camera.CameraHelper;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.finish.LiveFinishReportManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.QuickPkInfo;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.viewmodule.LiveCmd;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.widgets.LinkVideoView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.jetbrains.annotations.NotNull;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {

    private static final String TAG = HardLiveActivity.class.getSimpleName();
    /**
     * Static fields belong to the class, so they are shared by every instance of this activity and
     * outlive each one.
     */
    private static boolean adjustDataRateSwitch = false;
    private static int savedLiveState;
    private static float audioGainLeft;
    private static float audioGainRight;

    LinkPkAuchorManager linkPkAuchorManager;
    private RecorderGroup recorderGroup;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    private LiveCameraEffectWidget cameraEffectWidget;
    private RenderSurfaceView renderSurfaceView;
    private int livingType;
    private String channelId;
    private KMusicPlayer musicPlayer;
    private WorkerThread workerThread;
    private boolean hardLiveStarting;
    /**
     * -1 means no state has been recorded yet.
     */
    private int lastState = -1;
    /**
     * The handler is created with the activity so callbacks and delayed retries can be posted from
     * the start.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean autoFocus = true;
    /**
     * Bitrate bounds in bits per second: 409600 is 400 × 1024 and 2097152 is 2 × 1024 × 1024.
     * videoBitrate, 819200, is 800 × 1024 and lies between them.
     */
    private int minBitrate = 409600;
    private int maxBitrate = 2097152;
    private int audioMode2 = 0;
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private FaceuController faceuController = new FaceuController();
    private Ogre3DController ogreController = new Ogre3DController();
    public boolean mirrorEnabled = true;
    /**
     * Preview and video sizes are kept as separate fields. The host-in surface uses the video
     * size, not the preview size.
     */
    public int previewHeight = 896;
    public int previewWidth = 750;
    private int videoWidth = 360;
    private int videoHeight = 640;
    private int cameraFacing = 0;
    private boolean cameraPreviewPaused = false;
    int videoBitrate = 819200;
    private UIControl uiControl = null;
    int audioFrameIndex = 0;
    boolean isBackgroundPaused = false;
    LiveRelayInfo relayInfo = new LiveRelayInfo();
    private boolean isLianmaiState;
    private boolean forbidden;
    private boolean refreshRender;
    private SeiManager.DispatchSei dispatchSei;
    private boolean beautyEnabled;
    boolean isForcedSwitchHandled;
    private boolean effectEnabled;
    private boolean isAutoRetry;
    private String pushUrl;
    LiveCloudConfig cloudConfig;
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions;
    private int lianmaiRetryCount;
    HostInCallBackEvent hostInCallBackEvent;
    private boolean isNeedMixStream;
    private String invitedRoomId;
    private boolean coverShown;
    private LinkVideoView.SmallVideoControlListener smallVideoControlListener;
    private MultiPkGroup multiPkGroup;
    private int decorViewHeight;
    public Runnable delayedAuthorRunnable;
    private LaboratoryMainInfo laboratoryInfo;
    private ArrayList<String> labSettingNames;
    private Observer<LiveCmd> liveCmdObserver;
    private Observer<List<String>> liveTopicObserver;
    private Runnable pendingRunnable;
    private H5SyncPullListener h5SyncPullListener;

    public HardLiveActivity() {
        new ArrayList<>();
        isLianmaiState = false;
        forbidden = false;
        refreshRender = true;
        // The SEI callback ignores every message.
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
        hostInCallBackEvent = new HostInCallBackEvent() {
            @Override
            public void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            }

            @Override
            public void onJoinChannelSuccess(final String channel, String uid, int elapsed) {
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onJoinChannelSuccess channel:" + channel + ",uid:" + uid + "，elapsed：" + elapsed);
                // A successful join starts the retry budget over, so a later loss gets three
                // immediate rejoins again.
                lianmaiRetryCount = 0;
                if (workerThread != null) {
                    // The host-in surface uses the current videoWidth and videoHeight, 360x640 by
                    // default, at 15 frames per second. It has to be set on the render engine
                    // before the stream switch below so the remote picture has a target.
                    SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(videoWidth, videoHeight);
                    VideoRenderEngine engine = VideoRenderEngine.instance;
                    // VideoRenderEngine.instance is shared across the process, so the host-in
                    // surface and engine set here replace any set before.
                    engine.setHostInSurface(surfaceTexture, videoWidth, videoHeight, 15);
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
                    // Kept in bytes per second: txKBitRate is in kilobits, so 800 kbps gives 100.
                    audioMode2 = stats.txKBitRate / 8;
                    int size = stats.txPacketLossRate;
                    LiveFinishReportManager.getInstance().setPacketLossRate(size);
                }
            }

            @Override
            public void onUserOffline(final String uid, int reason) {
                LogManager.getInstance().log("lianmai onUserOffline(uid = " + uid + ",reason = " + reason + ")");
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onUserOffline uid:" + uid + "，reason：" + reason);
                // A reason of 0 is only logged. It does not tell the link manager the user went
                // offline and is not reported as a warning.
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
                // Retry schedule shared with onError: the first three losses (count 0, 1, 2)
                // rejoin at once, the next three (3, 4, 5) rejoin after 5 seconds, and from the
                // seventh loss (count 6) the live ends. The count is bumped after the decision, so
                // the value tested is the number of earlier failures.
                if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the delayed task runs, not when it is posted, so a link
                            // that ended during the 5 second wait is not rejoined.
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
                // Incremented on every branch, including the ending one, so a loss arriving after
                // the live has ended keeps landing in the final branch. Only onJoinChannelSuccess
                // resets it to 0.
                ++lianmaiRetryCount;
                if (relayInfo != null) {
                    WarningReportService.instance.reportLinkWarning(relayInfo.liveId, channelId, -1, errCode, "onConnectionLost", true, UserUtilsLite.getUserId());
                }

            }

            @Override
            public void onRemoteVideoStats(final QHLiveCloudEngineEventHandler.RemoteVideoStats stats) {
                // Local video stats are logged under the same remote label, as shown in
                // onLocalVideoStats below.
                LivingLog.info("network", "network---onRemoteVideoStats:" + stats);
            }

            @Override
            public void onLocalVideoStats(QHLiveCloudEngineEventHandler.LocalVideoStats stats) {
                LivingLog.info("network", "network---onRemoteVideoStats:" + stats);
            }

            @Override
            public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
                LivingLog.info("network", "network-----uid:" + uid + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                // Only this user's own uplink quality is shown in the live fragment. Other users'
                // quality is logged but not displayed.
                if (liveFragment != null && TextUtils.equals(UserUtilsLite.getUserId(), uid)) {
                    liveFragment.updateNetworkQuality(txQuality);
                }
            }

            @Override
            public void onError(int err, int code) {
                LogManager.getInstance().log("lianmai onError(err = " + err + ") code=" + code);
                LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onError err:" + err + "，errorCode：" + code);
                // Only this error code drives the rejoin schedule. Every other code is just logged
                // and reported below, and the retry count is left alone.
                if (err == 3601) {
                    // Same thresholds as onConnectionLost and the same shared counter, so losses
                    // and errors of this code together use up the six tries.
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
                LiveWidget widget = VideoRenderEngine.instance.getLiveWidget(uid);
                if (widget != null){
                    widget.onSizeChanged(width,height);
                }
                // The size change above is applied on the callback thread. The PK state updates
                // are posted to the handler thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (linkPkAuchorManager != null) {
                            // A PK that was waiting moves to status 3 once the first remote frame
                            // shows up, before the manager is told the remote video is ready.
                            if (linkPkAuchorManager.isPkWaiting()) {
                                linkPkAuchorManager.setPkStatus(3);
                            }
                            linkPkAuchorManager.onRemoteVideoReady(uid);

                            LivingLog.debug("LinkPkAuchorManager", "-----linkPkAuchor onFirstRemoteVideoFrame");
                            // Quick PK is armed only when there is relay info to take the live id
                            // from.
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
                // The teardown runs on the handler's thread, not the SDK callback thread, because
                // it touches fragments, the render engine and the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogManagerLite.getInstance().log("dy_layout", "---multilink---HardLiveActivity onLeaveChannel");
                        beautyEnabled = false;
                        // The forced switch path tears the worker thread down with exit(false) and
                        // reconnects through startLianmai with the invited room. It returns early,
                        // so the link state stays on and the record state, the paused flag and the
                        // delayed author task below are not touched.
                        if (isForcedSwitchHandled) {
                            workerThread.exit(false);
                            workerThread = null;
                            HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
                            startLianmai(true, invitedRoomId);
                            return;
                        }
                        // On a normal leave, unregistering the callback stops later engine events
                        // from reaching this activity once the worker thread is gone.
                        if (workerThread != null) {
                            workerThread.exit(true);
                            workerThread = null;
                            HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
                        }
                        isLianmaiState = false;
                        updateFragmentRecordState();
                        LogManager.getInstance().log(TAG + ",isLianmaiState = false");
                        // Cancels a pending switch back to the normal push, so stopHardLive below,
                        // when it applies, is not followed by a stale startHardLive.
                        if (handler != null) {
                            handler.removeCallbacks(delayedAuthorRunnable);
                        }
                        if (liveFragment != null) {
                            liveFragment.setHostPaused(false);
                        }
                        // The video render is restarted only when effects were on before the link.
                        if (effectEnabled) {
                            startVideoRender();
                        }
                        // A multi-PK group that is still active stops the hard live when the link
                        // channel is left.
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
        smallVideoControlListener = new LinkVideoView.SmallVideoControlListener() {
            @Override
            public void onAttached(LinkVideoView view) {
                // Clamps the dragged small window inside renderSurfaceView. Each axis is pushed
                // back from only one edge. A window wider or taller than the surface ends at a
                // negative position.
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
        delayedAuthorRunnable = new Runnable() {
            @Override
            public void run() {
                // While a link is in progress the switch back to the normal push is dropped rather
                // than retried. Otherwise hardLiveStarting is set before startHardLive is called.
                if (linkPkAuchorManager != null
                        && linkPkAuchorManager.isLinking()) {
                    handler.removeCallbacks(delayedAuthorRunnable);
                } else {
                    hardLiveStarting = true;
                    LogManager.getInstance().log(TAG + " switchNormalRunnable startHardLive()");
                    startHardLive();
                }
            }
        };
        laboratoryInfo = null;
        labSettingNames = new ArrayList<>();
        liveCmdObserver = new Observer<LiveCmd>() {
            @Override
            public void onChanged(LiveCmd liveCmd) {
                LogManager.getInstance().logWithTag(TAG, "virtuallive mode change = " + (liveCmd != null ? liveCmd.mode : ""));
                LivingLog.debug(TAG, "切换模式。。。。。");
                // A null command is logged as an empty mode and then ignored.
                if (liveCmd == null) {
                    return;
                }
                switch (liveCmd.mode) {
                    case 0: {//正常模式
                        // The normal mode turns camera drawing back on and reapplies the stored
                        // mirror setting, which defaults to off. It restores the face effect and
                        // the normal bitrate, videoBitrate, 819200 by default.
                        cameraEffectWidget.setDrawCamera(true);
                        setEffectEnabled(PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));
                        cameraEffectWidget.setTargetSurface(renderSurfaceView.getTargetScreenSurface(), true, true);
                        cameraEffectWidget.setDrawEffectMode(2);
                        faceuController.restoreFaceU();
                        ogreController.setVirtualLiveActive(false, cameraEffectWidget, renderSurfaceView.getTargetScreenSurface());
                        VideoRenderEngine.instance.setVideoBitrate(videoBitrate);
                        sendLiveSei(false, "", "");
                        livingType = 0;
                    }
                    break;
                    case 1: {//+图模式
                        // The picture mode does not draw to the screen surface and resets the face
                        // widget. It sends the command's extra and data in the SEI.
                        cameraEffectWidget.setTargetSurface(renderSurfaceView.getTargetScreenSurface(), false, false);
                        cameraEffectWidget.setDrawEffectMode(4);
                        faceuController.resetWidget();
                        ogreController.setVirtualLiveActive(false, cameraEffectWidget, renderSurfaceView.getTargetScreenSurface());
                        sendLiveSei(false, liveCmd.extra, liveCmd.data);
                        livingType = 1;
                    }
                    break;
                    case 2: {//虚拟直播
                        // The camera preview is resumed, with the flash off, only if it had been
                        // paused.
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
                    // Mode 3 only refreshes the virtual background. It does not change livingType.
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
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                reportNetworkInfo();

                // Reposts itself every second, so network info keeps being reported until the
                // runnable is removed from the handler.
                handler.postDelayed(this, 1000);
            }
        };
        h5SyncPullListener = new H5SyncPullListener() {

        };
    }

    /**
     * Returns 0 when there is no UI control.
     */
    private long getAudioDuration() {
        long duration = 0;
        if (uiControl != null) {
            duration = uiControl.audGetDur();
        }
        return duration;
    }

    /**
     * The gains are stored in the static fields only when a UI control exists to apply them, so
     * the stored values always match the last scale actually set.
     */
    private void setAudioScale(float left, float right) {
        if (uiControl != null) {
            audioGainLeft = left;
            audioGainRight = right;
            uiControl.audSetScale(left, right);
        }
    }

    /**
     * Defaults to true: if the camera check throws, the camera is treated as available and the
     * exception is only printed.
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

}
