package com.bralefen.live.hard;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.refactor.livefeature.link.LinkStreamParam;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.LinkWaitEvent;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.view.FocusView;
import com.bralefen.live.view.TouchView;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderRecorder;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCScheduleCallBack;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import com.utils.base.BaseEsAACRecord;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate,
        MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack,
        LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu,
        QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener,
        LiveForbiddenListener {
    private static final String TAG = HardLiveActivity.class.getSimpleName();

    private static float audioGainLeft;

    private static float audioGainRight;

    LiveFragment liveFragment;
    private TouchView touchView = null;
    private FocusView focusView = null;

    private IVideoRenderRecorder videoRenderRecorder;
    private WeakHandler handler = new WeakHandler(this);
    private QHVCLiveKitAdvanced liveKit;
    private CreateRecorderSession createRecorderSession;

    private String pushUrl;
    private boolean isAutoRetry;
    private int audioBuffer = 0;
    int videoBitrate = 819200;
    float beautyEyeLevel = 0;
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private boolean isLianmaiState;

    LinkPkAuchorManager linkPkAuchorManager;
    private MultiPkGroup multiPkGroup;

    private String ktvPath = null;
    private KMusicPlayer musicPlayer;
    BaseCameraPreviewFragment cameraPreviewFragment;
    private boolean autoFocus = true;
    private WorkerThread workerThread;
    RelativeLayout layoutContainer;
    private boolean flashOn;
    private UIControl uiControl = null;
    private LinkWaitEvent linkWaitEvent;
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions;
    private boolean isFinishing = false;
    LiveCloudConfig cloudConfig;
    private boolean effectEnabled;
    private LiveTaskManager liveTaskManager;

    private LiveCameraEffectWidget cameraEffectWidget;
    private boolean hardLiveStarting;

    private boolean gameMirrorFlag = false;
    private int videoWidth = 360;
    private int videoHeight = 640;
    private int previewRotation = 0;
    private boolean isAvccExtraSent = false;
    BaseEsAACRecord aacRecorder = null;
    boolean hasImage = false;
    boolean liveStopped = false;
    boolean isMuted = false;
    boolean phoneCallReceived = false;

    private void resumeMusic() {
        if (musicPlayer != null) {
            // Duration and position are passed to the player truncated to int.
            musicPlayer.resumePlay(ktvPath, (int) getAudioDuration(), (int) getCurrentAudioPosition());
        }
    }

    private void reportNetworkInfo() {
        // Every exception is swallowed here, including the one thrown when liveKit is still null.
        try {
            HashMap<String, String> infoMap = liveKit.getTansportInfo();
            if (infoMap == null) return;
            // Reading and logging work on a shallow copy, not on the map returned by the kit.
            HashMap<String, String> temp = (HashMap<String, String>) infoMap.clone();
            LivingLog.i("network", "network---infoMap:" + temp);
            if (temp.containsKey("pushstatus")) {
                String status = temp.get("pushstatus");
                // Only the exact string "1" counts as connected. Any other value, including null,
                // is sent as disconnected.
                boolean connected = TextUtils.equals(status, "1");
                if (liveFragment != null) {
                    liveFragment.sendRecordStateMessage(connected);
                }
                // This is reported only when the "pushstatus" key is present, and relayInfo.sn is
                // read at the time of the report.
                WarningReportService.instance.reportPushStatus(UserUtilsLite.getUid(), relayInfo.sn, status,
                        temp.get("fpsSpeed"), temp.get("speed"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    LiveRelayInfo relayInfo = new LiveRelayInfo();

    private String getStringById(int id) {
        return getResources().getString(id);
    }

    private int lastState = -1;

    private void setLiveState(int state) {
        // Repeating the current state does nothing. The keyboard hide and the new music player
        // happen only when the state actually changes.
        if (lastState != state) {
            lastState = state;
            autoFocus = true;
            // The keyboard is hidden 100 ms later through the handler. Any failure while doing so
            // is ignored.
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
            // Each new entry into state 2 replaces musicPlayer with a fresh instance that has its
            // own controller.
            if (lastState == 2) {
                showNetworkToast();
                musicPlayer = new KMusicPlayer();
                musicPlayer.setController(new KMusicPlayer.KMusicController() {
                    @Override
                    public void onToneChanged(float progress) {
                        setAudioTone(progress);
                    }

                    @Override
                    public void onRightGainChanged(float progress) {
                        // Only the right gain changes here. The left gain is taken from the static
                        // field.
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
                        // Only the left gain changes here. The right gain is taken from the static
                        // field.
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
                        // true stops the recording and saves it, while false stops it and discards
                        // it.
                        if (isStop) {
                            stopRecordingAndSave();
                        } else {
                            stopRecording();
                        }
                    }

                    @Override
                    public void onStartRecord(String lyricsPath) {
                        startRecord(lyricsPath);
                        // hasImage is cleared after the recording has been started.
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

    private void updateMixStreamLayout() {
        if (!TextUtils.isEmpty(pushUrl) && workerThread != null) {
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                if (gameMirrorFlag) { //游戏连麦混画布局
                    if (mixStreamRegions.size() > 0) {
                        int regionNum = mixStreamRegions.size();
                        // Integer division gives each region an equal column. The remainder is
                        // dropped, so 360 split over 7 regions gives 51 each and leaves 3 pixels
                        // unused on the right.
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
                    // With one region or none, no region is moved. Index 0 is never touched here,
                    // so the host stream keeps whatever geometry it already has.
                    if (regionNum > 1) {
                        regionNum = mixStreamRegions.size();
                        // the first region is the host's own full-size stream
                        for (int i = 1; i < regionNum; i++) {
                            QHLiveCloudHostInEngine.QHMixStreamRegion region = mixStreamRegions.elementAt(i);
                            width = iconWidth;
                            height = iconHeight;
                            xOffset = horizontal;
                            // Pip tiles stack upward from the bottom-right. With the default
                            // 360x640 video, x is 360-120-10 = 230, tile 1 gets y = 640+10-50-170
                            // = 430 and tile 2 gets y = 260. Each further tile moves up by 170, so
                            // with enough tiles y goes negative.
                            yOffset = videoHeight + interval - 50 - i * (170);
                            region.x = xOffset + vertical;
                            region.y = yOffset;
                            region.width = width;
                            region.height = height;
                        }
                    }
                }
                // The array is sized from the vector at this moment. The engine receives every
                // region, including any left unchanged above.
                QHLiveCloudHostInEngine.QHMixStreamRegion[] regions = new QHLiveCloudHostInEngine
                        .QHMixStreamRegion[mixStreamRegions.size()];
                mixStreamRegions.toArray(regions);
                // A non-zero result is only reported, together with the current sn. The regions
                // already edited in the vector are not rolled back.
                int ret = engine.updateMixStreamConfig(regions);
                if (ret != 0) {
                    WarningReportService.instance.reportMixStreamError(UserUtilsLite.getUid(), relayInfo.sn, ret);
                }
            }
        }
    }


    private void recordErrorCount() {
        if (lastState == 2) {
            // The counter in preferences is incremented only while in state 2, and it persists
            // across launches.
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

    private void updateCameraEffect() {
        if (cameraEffectWidget != null) {
            boolean beautyEnabled = cameraEffectWidget.isBeautyEnabled();
            boolean hideStickerEnabled = cameraEffectWidget.isHideStickerEnabled();
            boolean liveStarted = isLiveFragmentReady();
            if (liveStarted) {
                // Once the live fragment is ready, beauty is forced on whatever the widget
                // reports.
                beautyEnabled = true;
            }
            // The game-mirror flag passed to the widget is always false here, even when
            // gameMirrorFlag is set.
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

    private void showNetworkToast() {
        int networkType = HttpUtilsLite.getNetworkType(this);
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

    private void resetPreviewState() {
        if (cameraEffectWidget != null && cameraPreviewFragment != null) {
            boolean flashOn = cameraEffectWidget.isFlashOn();
            cameraPreviewFragment.setFlashEnabled(flashOn);
            cameraPreviewFragment.setStreamState(false, false);
            // The paused flag is cleared only when both the widget and the preview fragment exist.
            cameraPreviewPaused = false;
        }
    }

    private boolean cameraPreviewPaused = false;


    private void stopRecording() {
        if (videoRenderRecorder != null) {
            LogManager.getInstance().d(TAG + "stopRecord:isSave = false");
            videoRenderRecorder.stopRecordVideo(false);
        }
        if (aacRecorder != null) {
            aacRecorder.reset();
        }
    }


    private void initRecorder() {
        // An existing kit is reused, but its state callback is replaced on every call.
        if (null == liveKit) {
            liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false, isAvccExtraSent,
                    PreferenceManager.getRecorderOption());
        }
        liveKit.setStateCallback(new QHVCRecorderCallBack() {
            @Override
            public void onState(int sessionId, int eventCode, int errorCode, String msg) {
                LivingLog.e(TAG, "QHVC-onState-------eventCode:" + eventCode + " errorCode:" + errorCode + " msg:" + msg);
                LogManagerLite.getInstance().i(TAG, "---InitMyRecorder---HardLiveActivity QHVCRecorderCallBack onState sessionId:" + sessionId + ",eventCode:" + eventCode + ",errorCode:" + errorCode);
                // The callback is handed to the handler as what=1 with arg1 as the event code,
                // arg2 as the error code and obj as the boxed session id. Handling therefore runs
                // on the handler's thread, not on the SDK's.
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

    private void createSnSession(String roomName) {
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity createSnSessionID roomName:" + roomName);
        LogManager.getInstance().write(TAG + " 调度连麦sn ssn=" + roomName);
        // Only one retry is allowed. The flag is cleared before preparing, so later calls do
        // nothing until it is set again.
        if (isAutoRetry) {
            isAutoRetry = false;
            // An existing session object is reused. The config is rebuilt on each retry.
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
        // The last argument is true unless game mirroring is active.
        workerThread.configEngineEx(sessionId, param.getWidth(), param.getHeight(), param.getFps(), param.getRate
                (), !gameMirrorFlag);
    }

    /**
     * Calling this twice is harmless because the field is nulled after release. The result is
     * always 0.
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
        HttpRequest<String> pauseRequest = (new StringRequest(0, "https://" + HttpConstant.HOST + "/live/pause", httpsListener));
        // The pause response and any failure are both ignored. Only liveid is sent.
        pauseRequest.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.send(pauseRequest);
    }

    private void prepareHardLive() {
        String message = TAG + " 恢复普通直播间";
        LogManager.getInstance().write(message);
        LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity doPrepareHardLive");
        // Unlike initRecorder, this always creates a new kit and overwrites any existing one.
        liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false, isAvccExtraSent,
                PreferenceManager.getRecorderOption());
        // The sn is set on the kit only when the flash is off and relayInfo exists.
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
                // An empty sn means scheduling failed. Nothing is prepared or published in that
                // case.
                if (TextUtils.isEmpty(sn)) {
                    LogManager.getInstance().write(TAG + " 恢复普通直播间，调度失败");
                } else {
                    // The sign key is masked in the written log.
                    String msg = TAG + " 恢复普通直播间，调度成功sn = " + sn + ",key = ***" + ",rtmpAddr = " + rtmpSignKeyString;
                    LogManager.getInstance().write(msg);
                    if (relayInfo != null) {
                        relayInfo.sn = sn;
                    }
                    LogManagerLite.getInstance().i("dy_layout", "---multilink---HardLiveActivity scheduleCallback submitOnUiThread m_liveinfo.sn：" + relayInfo.sn);
                    // Prepare and publish run on the UI thread. liveKit is checked again there
                    // because it may have changed since scheduling.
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
                                    // The stream switch happens at most once per start, because
                                    // hardLiveStarting is cleared right after it.
                                    if (hardLiveStarting) {
                                        if (linkPkAuchorManager != null) {
                                            linkPkAuchorManager.switchStream(relayInfo.sn, false, false);
                                        }
                                        hardLiveStarting = false;
                                    }
                                    // stopLianmai2 runs whenever the linked state was set, even
                                    // when no stream switch happened.
                                    stopLianmai2();
                                    effectEnabled = true;
                                } else {
                                    if (multiPkGroup != null && multiPkGroup.isLinkActive()) {
                                        multiPkGroup.setLinkManagerMuted(true);
                                    }
                                }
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
        // The codec name follows isAvccExtraSent, the same flag used when the kit was created.
        liveKit.startSchedule(isAvccExtraSent ? "h265" : "h264");
    }


    private void destroyRecording() {
        // isFinishing is set before any teardown starts.
        isFinishing = true;
        // Recording is stopped only when it is flagged as active. The AAC recorder is then
        // released and nulled, so a later stopRecording skips it.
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
                // Only errno 1505 ends the live session, after a 200 ms delay, and this is skipped
                // if the activity has already been destroyed. Other failures are ignored.
                if (errno == 1505) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (destroyed) {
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
        startHostinEngine(video);
    }

    private void removeMixStream(String uid) {
        LogManager.getInstance().write(TAG + " removeMixStream ：uid = " + uid);
        // A null or empty uid removes nothing, but the layout below is still recomputed and pushed
        // to the engine.
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < mixStreamRegions.size(); i++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion region = mixStreamRegions.elementAt(i);
                // Only the first region with a matching userID is removed. The break is needed
                // because removing an element shifts later indices while this index loop is still
                // running.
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
                // The user card opens only in game-mirror mode. In any other mode the click does
                // nothing.
                if (gameMirrorFlag) {
                    liveFragment.showUserInfoCard(UserUtilsLite.getUid(), UserUtilsLite
                                    .getDisplayUid(), UserUtils.getCurrentUser().getVerifiedName()
                            , UserUtils.getCurrentUser());
                }
            }
        });
        return coverView;
    }

    private void startVideoRender() {
        // The state is reset and KTV is marked stopped before the record listener is bound with
        // the current bitrate and audio buffer.
        resetVideoState();
        markKtvStopped();
        VideoRenderEngine.instance.bindRecordListener(videoRecordListener, videoBitrate, audioBuffer);
        // The phone-call flag is cleared only after the listener has been bound.
        phoneCallReceived = false;
    }
}
