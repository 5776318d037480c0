package com.bralefen.live.hard;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.WidgetSubZorder;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.finish.LiveFinishReportManager;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.view.TouchView;
import com.bralefen.location.Location;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.GestureTransferInfo;
import com.bralefen.video_render.IVideoRenderRecorderListener;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.BrightnessListener;
import com.bralefen.video_render.widget.H264Widget;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.livekit.api.QHVCLiveKit;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.seldavel.UIControl;
import com.utils.base.UrlAttr;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {

    private static final String TAG = HardLiveActivity.class.getSimpleName();

    /**
     * Static audio settings outlive this activity and are re-applied whenever a new UIControl is
     * created.
     */
    private static boolean adjustDataRateSwitch = false;
    private static int audioVolume;
    private static float audioTone;
    private static float audioGainLeft;
    private static float audioGainRight;
    LinkPkAuchorManager linkPkAuchorManager;
    private RecorderGroup recorderGroup;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    SecretLiveBean secretLiveBean;

    private SeiManager seiManager;
    private LiveCameraEffectWidget cameraEffectWidget;

    private H264Widget h264Widget;

    private RenderSurfaceView renderSurfaceView;

    private QHVCLiveKitAdvanced liveKit = null;

    private String liveLabel;
    private ArrayList<String> labels;
    private String backgroundId;
    private boolean isVoice;

    private int lastState = -1;
    private WeakHandler handler = new WeakHandler(this);
    private int minBitrate = 409600;
    private int maxBitrate = 1024 * 1024 * 2; // 2048kbps
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private Ogre3DController ogreController = new Ogre3DController();
    private TouchView touchView = null;

    private boolean channelSupportLink = true;

    private boolean isLinkMode = false;
    private int frameCount = 0;
    private int dropFrameCount = 0;
    boolean isStopped = false;
    private boolean isBackgrounded = false;
    public boolean isFrontCamera = true; // 默认使用前置摄像头

    public int defaultOutputHeight = 668;

    private int videoWidth = 360;
    private int videoHeight = 640;

    private boolean cameraPreviewPaused = false;

    float beautyEyeLevel = 0;
    float beautySkinLevel = 0;
    private float beautyLevel = 0.7f;
    private float beautyFilterLevel = 0;
    private float beautyEyeEnlarge = 0f;
    private AtomicBoolean cameraOpened = new AtomicBoolean(false);
    private UIControl uiControl = null;
    private int maxFps = 6;
    private int mediaFlag = 0;
    private AtomicBoolean previewStarted = new AtomicBoolean(false);
    private AtomicBoolean isAudioEffectReady = new AtomicBoolean(false);

    private boolean isBlockedFeature = false;

    byte[] audioEncodeBuffer = new byte[1];

    boolean cameraReleased = false;
    private IVideoRenderRecorderListener recorderListener = null;

    LiveCloudConfig liveCloudConfig = null;

    int tid = 0;
    String headerUrl = "";
    String content = "";
    double latitude = 0;
    double longitude = 0;
    boolean isOutside = false;
    private boolean needSaveLabel = true;

    LiveRelayInfo relayInfo = new LiveRelayInfo();

    boolean canLocation = false;

    private boolean isLinkMicLive;
    private SeiManager.DispatchSei dispatchSei;
    private boolean isReconnecting;
    private String lianmaiRtmp;
    private MultiPkGroup multiPkGroup;
    private LaboratoryMainInfo laboratoryInfo;

    private void requestLaboratoryInfo() {
        ModelRequestListener<LaboratoryMainInfo> listener = new ModelRequestListener<LaboratoryMainInfo>() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, LaboratoryMainInfo info) {
                LivingLog.logInfo("setlabview", "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
            }

            @Override
            public void onResponse(LaboratoryMainInfo info) {
                // A null body is routed to onFailure with errno -1000, so both paths only log.
                if (info != null) {
                    laboratoryInfo = info;
                    showLaboratoryView(laboratoryInfo);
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

    /**
     * Removes pending message 12001 and hides the tips, only while a fragment exists.
     */
    private void cancelFragmentTask() {
        if (liveFragment != null) {
            handler.removeMessages(12001);
            liveFragment.hideTipsView();
        }
    }

    /**
     * renderSurfaceView must already be set when the widget is non-null, or getRenderTarget
     * throws.
     */
    private void setEffectEnabled(boolean enabled) {
        if (cameraEffectWidget != null) {
            cameraEffectWidget.setEffectEnabled(renderSurfaceView.getRenderTarget(), enabled);
        }
        ogreController.setImageEnabled(enabled);
    }

    /**
     * Music and audio effects stop first, then the render target is released, then the kit; the
     * state callback is cleared before stop so no state change is delivered during teardown.
     * liveKit is nulled so a second call skips the kit part.
     */
    private void stopLive(int reason) {
        stopMusic();
        stopAudioEffect();
        VideoRenderEngine engine = VideoRenderEngine.instance;
        engine.stopRecord();
        engine.releaseTarget(renderSurfaceView.getRenderTarget(), true);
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

    /**
     * Synchronized because audioTone is static and shared by every instance; the value is kept
     * even without a uiControl so startAudioEffect can apply it later.
     */
    private synchronized void setAudioTone(float tone) {
        audioTone = tone;
        if (uiControl != null) {
            uiControl.audSetTone(tone);
        }
    }

    /**
     * isStopped makes this run once until it is cleared elsewhere; repeated background events do
     * nothing.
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
        engine.setBackground(true);
        engine.pause();
        // Mic-link and active multi-PK lives keep camera and music running; only the plain live
        // releases the camera below.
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
            // The camera is released only if preview had started and the camera was open;
            // cameraReleased records this so it can be reopened.
            if (previewStarted.get()) {
                stopPreview(true);
                if (cameraOpened.get()) {
                    cameraReleased = true;
                    if (cameraPreviewFragment != null) {
                        cameraPreviewFragment.releaseCamera();
                    }
                }
            }
            // The background statistic is sent only when isBackgrounded is false, and only with a
            // config to read the sid from.
            if (!isBackgrounded) {
                if (liveCloudConfig != null) {
                    Stats.userBackground(liveCloudConfig.getSid());
                }
            }
            pauseLinks();
            if (cameraPreviewFragment != null) {
                notifyBackground();
                // A local copy is taken so a concurrent stopLive setting liveKit to null cannot
                // cause a null call.
                QHVCLiveKit kit = liveKit;
                if (kit != null) {
                    kit.pausePublish();
                }
            }
        }
    }

    private void resumeFragment() {
        if (liveFragment != null) {
            liveFragment.resume();
        }
    }

    private int startAudioEffect() {
        if (uiControl == null) {
            uiControl = new UIControl();
            uiControl.set_listen(controlInterf);
            setAudioScale(audioGainLeft, audioGainRight);
            setAudioTone(audioTone);
            applyAudioEffectPreset(audioVolume);
            // The gain, tone and preset values are pushed into uiControl before create_ex runs; a
            // non-zero result leaves uiControl set, so later calls skip creation and still return
            // 0.
            if (uiControl.create_ex(null, maxFps, mediaFlag) != 0) {
                isAudioEffectReady.set(false);
                return -1;
            }
            UrlAttr urlAttr = new UrlAttr();
            UrlAttr.Url_Attr_Info info = urlAttr.query_info();
            info.m_nMediaStyle = maxFps;
            info.m_pUrl = "audioeffect";
            urlAttr.Invalid();
            uiControl.setDataSource(urlAttr.getUrl(), urlAttr.getAttr(), urlAttr.getStartTime());
            uiControl.prepareAsync();
            // A negative wait result closes the activity as well as marking the effect not ready.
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

    private void showLinkPkDialog(final SlaveLink slaveLink) {
        // A null link shows no dialog.
        if (slaveLink == null) {
            return;
        }
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.axk));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // The sticky LinkPkEvent is posted before agreeing, so subscribers registered
                // later still see it.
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

    private void loadBeautyParams() {
        // Values are read by numeric ids; eye enlargement is converted through
        // ByteEffectViewManager.
        beautyEyeLevel = ChooseBeautyView.getBeautyValue(555);
        beautySkinLevel = ChooseBeautyView.getBeautyValue(556);
        beautyLevel = ChooseBeautyView.getBeautyValue(559);
        beautyFilterLevel = ChooseBeautyView.getBeautyValue(557);
        beautyEyeEnlarge = ByteEffectViewManager.Companion.convertValue(ChooseBeautyView.getBeautyValue(560));
    }

    private void loadLiveSettings() {

        boolean isBlockedPlatform = BlackWhiteList.isBlackListed();
        isBlockedFeature = isBlockedPlatform || PreferenceManager.isFeatureBlocked();

        GiftCaptureUtil.init(this);

        adjustDataRateSwitch = PreferenceManagerLite.getBoolean("adjust_datarate_switch", true);
        PreferenceManagerLite.getBoolean("adjust_datarate_switch_shipei", true);
        minBitrate = PreferenceManagerLite.getInt("hard_live_low_bit", 409600);
        // Defaults are 409600 and 1331200 bits per second, 400 and 1300 kbps; the field starts at
        // 2 MiB per second until this runs.
        maxBitrate = PreferenceManagerLite.getInt("hard_live_large_bit", 1331200);

        getResources().getDisplayMetrics();

        // Runs last, after the blocking flags and bitrate limits are loaded.
        setLiveState(2);

    }

    private void showMultiPkMenu(View view) {
        // multiPkGroup must be non-null here; there is no check.
        multiPkGroup.initView(view, this);
    }

    private void showSlaveProfile(SlaveLink slaveLink) {
        LivingLog.logInfo(TAG, "onShowSlaveProfile:slaveLink:" + slaveLink);
        if (isLinkMode) {
            // In link mode the profile card is not shown for the current user's own guest entry.
            if (slaveLink != null && slaveLink.guest != null && liveFragment != null && !TextUtils.equals(UserUtilsLite.getUid(), slaveLink.getGuest().getUid())) {
                liveFragment.showProfileCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.getLiveid(), slaveLink.guest, false);
            }
        } else {
            if (slaveLink != null && slaveLink.guest != null && liveFragment != null) {
                // Outside link mode a card is shown only while linking and only for a link other
                // than the current one.
                if (linkPkAuchorManager.isLinking() && !linkPkAuchorManager.isCurrentLink(slaveLink))
                    liveFragment.showProfileCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.getLiveid(), slaveLink.guest, false);
            }

        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Any exception while reading extras is swallowed, leaving the fields read so far and
        // defaults for the rest; the info request is then skipped.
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
                // An empty or missing LOC falls back to a resource string.
                String location = TextUtils.isEmpty(locExtra) ? getResString(com.ixvavan.kuaiya.R.string.awb) : locExtra;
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
                // A null label is normalised to an empty string so later use needs no null check.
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

    private void initVideoView() {
        // View setup runs only on the first call; the brightness listener below is attached again
        // on every call.
        if (renderSurfaceView == null) {
            renderSurfaceView = (RenderSurfaceView) findViewById(com.ixvavan.kuaiya.R.id.enk);
            LiveLayoutBase videoLayoutManager = layoutManager.getLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
            LiveLayoutDatas programLayout = new LiveLayoutDatas();
            programLayout.setTarget(renderSurfaceView.getRenderTarget());
            videoLayoutManager.setLayoutDatas(programLayout);
            renderSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                private void postLayoutUpdate() {
                    // Posting defers the size check to a later pass of the handler, after the view
                    // may have been measured.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A zero width or height means the view is not laid out yet, so the
                            // whole update is reposted and nothing is applied with empty bounds.
                            if (renderSurfaceView.getWidth() > 0 && renderSurfaceView.getHeight() > 0) {
                                backgroundManager.updateTarget(renderSurfaceView.getRenderTarget());
                                layoutManager.getCurrentLayout().update();
                                // Width and height are stored in frameCount and dropFrameCount
                                // despite their names; the h264Widget rect below is built from
                                // them, so both must be set before it.
                                frameCount = renderSurfaceView.getWidth();
                                dropFrameCount = renderSurfaceView.getHeight();
                                if (multiPkGroup != null) {
                                    multiPkGroup.onLayoutChanged();
                                }

                                // The h264 overlay is stretched to the full surface, e.g. a 1080
                                // by 1920 view gives Rect(0, 0, 1080, 1920).
                                if (isLiveFragmentReady() && h264Widget != null) {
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
                    // Only a real change of bounds schedules an update; old bottom and right
                    // arrive as arg7 and arg8, compared against arg3 and arg4.
                    if ((arg1 == oldLeft && arg2 == oldTop && arg3 == arg7 && arg4 == arg8)) {
                        return;
                    }
                    LivingLog.logInfo(TAG, "mVideoView.onLayoutChange " + arg1 + "-" + arg3 + " " + arg2 + "-" + arg3);
                    postLayoutUpdate();

                }
            });
            // Output size is set once here from videoWidth by videoHeight, 360 by 640 by default.
            VideoRenderEngine.instance.setOutputSize(videoWidth, videoHeight);

            if (cameraEffectWidget != null) {
                cameraEffectWidget.setActive(true);
            }


            GestureManager.getInstance().setStateListener(new GestureManager.OnGestureState() {
                @Override
                public void onTransfersChanged(List<GestureTransferInfo> list) {
                    LiveCameraEffectWidget liveCameraEffectWidget = cameraEffectWidget;
                    // The widget is read into a local once so the null check and the update use
                    // the same object.
                    if (liveCameraEffectWidget == null || !GestureManager.getInstance().isEnabled()) {
                        LivingLog.logDebug(TAG, "GestureManager onStateUpdate liveCameraEffectWidget=" + liveCameraEffectWidget + " isCanSelect=" + GestureManager.getInstance().isEnabled());
                        return;
                    }
                    liveCameraEffectWidget.updateGestures(list, renderSurfaceView.getRenderTarget(), WidgetSubZorder.Gesture.ordinal());
                }
            });

            // Ogre is initialised only if liveFragment already exists when this first runs.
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

    private void updateFragmentRecordState() {
        // Without a recorder group the bottom view is put in its off state; with one it is turned
        // on and the record state refreshed.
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
}
