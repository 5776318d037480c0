package com.bralefen.live.hard;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.byteeffect.RenderItemInfoInit;
import com.bralefen.detail.refactor.livefeature.proom.manager.HardLivePartyRoomOrderListener;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.WidgetZorder;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.hd.BeautyConstant;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.utils.FilterUtilsLite;
import com.bralefen.live.utils.MediaPipeUtilsKt;
import com.bralefen.live.view.TouchView;
import com.bralefen.live.viewmodule.LiveViewModule;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.performance.BatteryBroadcastReciver;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.playgame.FaceuGameManager;
import com.bralefen.render.LiveWidgetFactory;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.base.BeautyProtectCallback;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.BaseWidget;
import com.bralefen.video_render.widget.H264Widget;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.video_render.widget.LiveWidgetUpdateFrameListener;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.seldavel.UIControl;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener, LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {
    private static final String TAG = HardLiveActivity.class.getSimpleName();


    private RecorderGroup recorderGroup;

    LiveFragment liveFragment;
    BaseCameraPreviewFragment cameraPreviewFragment;

    public static long lastTimestamp;
    SecretLiveBean secretLiveBean;
    LinkPkAuchorManager linkPkAuchorManager;
    RelativeLayout layoutContainer;
    private LianmaiPkVideoCoverMgrImpl videoCoverManager;
    private CustomDialogNew customDialog;
    ByteBuffer extraBuffer;
    private H264Widget h264Widget;

    private LiveCameraEffectWidget cameraEffectWidget;
    private RenderSurfaceView renderSurfaceView;


    private int livingType;

    private String wallPaperUrl;
    private String dynamicWallPaperUrl;
    private String backgroundId;
    private String backgroundSelect;

    private FaceuGameManager faceuGameManager;

    private QHVCLiveKitAdvanced liveKit;
    private KMusicPlayer musicPlayer;
    private boolean audioMode;
    private LiveTaskManager liveTaskManager;

    private LiveViewModule liveViewModule;

    private int liveMode = 1;
    private int liveStatus = -1;

    private WeakHandler handler = new WeakHandler(this);

    private int videoBitrate = 819200;
    private int minVideoBitrate = 409600;

    private int audioMode2 = 0;

    protected LiveLayoutManager layoutManager = new LiveLayoutManager();

    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private FaceuController faceuController = new FaceuController();
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private Ogre3DController ogreController = new Ogre3DController();

    private TouchView touchView = null;
    private BatteryBroadcastReciver batteryReceiver = null;

    private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();

    private boolean channelSupportLink = true;

    private HardLivePartyRoomOrderListener partyRoomOrderListener = () -> stopLiveSession();

    private boolean gameMirrorFlag = false;
    int audioChannelCount = 1;
    boolean isStopped = false;

    public boolean isMirrorEnabled = true;
    private int videoHeight = 640;


    float beautyEyeLevel = 0.0f;

    float beautySkinLevel = 0.0f;

    private float beautyLevel = 0.7f;

    private float beautyFilterLevel = 0.0f;

    private float beautyEyeEnlarge = 0.0f;


    private AtomicBoolean isCapturing = new AtomicBoolean(false);

    private UIControl uiControl = null;

    private int audioSource = 1;
    private String ktvPath = null;


    int bufferIndex = 0;


    private TimerTask timerTask = null;


    boolean hasImage = false;



    private int sampleRate = 44100;


    String currentMusicName = "";



    boolean isBackgroundPaused = false;


    private boolean isServiceBound = false;


    boolean isMuted = false;
    Map<String, Float> effectParams = new HashMap<>();
    private boolean isLianmaiState;
    private boolean linkMicStarted;
    private boolean pkStarted;
    private MultiPkGroup multiPkGroup;


    public void setupLiveFragment() {

        // The fragment and the stream are set up only when liveStatus is 2. For any other value
        // this method does nothing.
        if (liveStatus == 2) {
            if(liveTaskManager == null) {
                this.liveTaskManager = new LiveTaskManager();
            }

            // liveFragment and cameraPreviewFragment point to the same instance, so listeners set
            // on either one reach the same fragment.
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
                    if (destroyed) {
                        return;
                    }
                    LivingLog.logInfo(TAG, "--onShowVoiceBackgroup--dynamicImgUrl =" + dynamicImgUrl + ",imgUrl:" + imgUrl);
                    if (!TextUtils.isEmpty(dynamicImgUrl)) {
                        // A dynamic background replaces any static bitmap background, so the
                        // static one is cleared first.
                        backgroundManager.clearBackground();
                        if (h264Widget != null) {
                            String oldUrl = h264Widget.getUrl();
                            // If the same dynamic URL is already playing, the method returns
                            // early. This keeps the H264 widget from restarting, and it also skips
                            // the voice-mode update at the end of the method.
                            if (TextUtils.equals(oldUrl, dynamicImgUrl)) {
                                LivingLog.logInfo(TAG, "--onShowVoiceBackgroup-- dynamicImgUrl =" + dynamicImgUrl + ",oldUrl:" + oldUrl);
                                return;
                            }
                            // The old dynamic widget is removed from the render engine before it
                            // is replaced, so that two background videos never draw on the same
                            // surface.
                            VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
                            h264Widget = null;
                        }
                        h264Widget = new H264Widget(dynamicImgUrl);
                        int width = DisplayUtils.getScreenWidth();
                        int height = DisplayUtils.getScreenHeight();
                        VideoRenderEngine.INSTANCE.addWidget(h264Widget, renderSurfaceView.getSurface(), renderSurfaceView.getScreenRect(), DisplayMode.CLIP);
                        LogManager.getInstance().info(TAG, "--onShowVoiceBackgroup--width =" + width + ",height:" + height + ",h264Widget=" + h264Widget);
                    } else {

                        // Without a dynamic URL, any video background is dropped before the static
                        // image is shown.
                        if (h264Widget != null) {
                            VideoRenderEngine.INSTANCE.removeWidget(h264Widget, true);
                            h264Widget = null;
                        }
                        LogManager.getInstance().info(TAG, "--onShowVoiceBackgroup--imgUrl =" + imgUrl);

                        // An empty image URL falls back to the bundled default voice background.
                        // The same fallback is used when the Fresco load fails.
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
                                    // The bitmap Fresco hands to onNewResultImpl is not kept, so a
                                    // separate Bitmap is made from it before it is passed on.
                                    Bitmap copyBitmap = Bitmap.createBitmap(bitmap);
                                    showBitmapBackground(copyBitmap);
                                }

                            }, "voice_background");
                        }
                    }
                    if (cameraEffectWidget != null) {
                        cameraEffectWidget.setVoiceMode(true, cameraEffectWidget.getVoiceModeConfig(), false);
                    }
                }

                private void showBitmapBackground(Bitmap bitmap) {
                    // A null bitmap leaves the current background and the camera widget as they
                    // are.
                    if (bitmap != null) {
                        backgroundManager.showBackground(bitmap, renderSurfaceView.getSurface());
                        BaseWidget widget = VideoRenderEngine.INSTANCE.findWidget(UserUtilsLite.getUid());
                        if (widget != null) {
                            // While a bitmap background is shown, the local user's video widget is
                            // hidden on the render surface.
                            widget.setVisible(renderSurfaceView.getSurface(), false, true);
                        }
                    }
                }

                @Override
                public void onSurfaceVisibilityChanged(boolean visible) {
                    // Only hiding does anything. The background is cleared, the local camera
                    // widget is shown again, voice mode is turned off and any dynamic video is
                    // removed. Showing the surface is handled elsewhere.
                    if (!visible) {
                        backgroundManager.clearBackground();
                        BaseWidget widget = VideoRenderEngine.INSTANCE.findWidget(UserUtilsLite.getUid());
                        if (widget != null) {
                            widget.setVisible(renderSurfaceView.getSurface(), true, true);
                        }
                        // cameraEffectWidget is called here without a null check, so this path
                        // relies on initLiveRenderWidget having already run.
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
                    // Audio counts as recording only while a link or a PK is running. With no
                    // manager, this returns false.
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
                    // While in the lianmai state, the recorder keeps its current audio source and
                    // extra buffer. Capturing is flagged either way.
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
                    // Users who belong to the multi-PK group open the card with the group-member
                    // flag set. The member's own user bean is preferred when it is present.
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
                    // A failure in sending the SEI message is only logged, so it never reaches the
                    // fragment.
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
                    // A multi-PK layout takes priority over the lianmai cover controllers when
                    // looking up a user's rect.
                    if (multiPkGroup != null && multiPkGroup.hasLayout()) {
                        return multiPkGroup.getDisplayRect(uid);
                    }
                    if (isLiveRunning() && videoCoverManager != null) {
                        LianmaiPkVideoCoverController controller = videoCoverManager.getCoverController(uid);
                        if (controller != null) {
                            Rect rect = controller.getVideoRect();
                            if (rect != null) {
                                int[] location = new int[2];
                                if (layoutContainer != null) {
                                    layoutContainer.getLocationOnScreen(location);
                                }
                                // getVideoRect is moved from screen coordinates into the
                                // container's own coordinates by subtracting the container's top
                                // on screen. Only the vertical edges are shifted. When
                                // layoutContainer is null, location stays {0,0} and the rect comes
                                // back unchanged.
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
                        // This assigns isMuted and tests it in one step. When result is false,
                        // privacy is switched on. Line 430 then flips the value, so after this
                        // block isMuted equals result.
                        if (isMuted = !result) {
                            cameraPreviewFragment.setPrivacy(true,false);
                        } else {
                            cameraPreviewFragment.setPrivacy(false,false);
                        }
                        // This undoes the assignment made in the condition above. Any change to
                        // the condition has to keep these two lines in step.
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
                    multiPkGroup.getDyManager().onSyncData(json);
                }

                @Override
                public void releaseResources() {
                    if(cameraEffectWidget != null) {
                        // The saved beauty levels are reloaded before the default effects are
                        // rebuilt, so the defaults use the current values and not the field
                        // initialisers.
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
                    // The Ogre controller must be bound to the fragment's screen surface before
                    // the preview menus are shown on the mask.
                    ogreController.init(liveFragment.getScreenSurface());
                    showPreviewOptions(mask);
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

                    // The type codes select which effect setter receives the value. Codes that are
                    // not listed, such as 558, are ignored.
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
                        // The value is stored under its deform name before all beauty params are
                        // pushed again. Later full updates re-send this entry from effectParams.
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

            // The fragment is added in a transaction before the recorder and live kit start, so
            // its callbacks exist by the time publishing begins.
            FragmentTransaction transaction = getSupportFragmentManager().i();
            transaction.b(com.qihoo.qchatkit.R.id.rl_main, liveFragment);
            transaction.j();

            initRecorder();
            // Without a live kit, publishing is skipped. The fragment arguments below are then
            // never set either.
            if(liveKit == null){
                return;
            }
            // Media settings are applied before prepare and startPublish, so that the stream
            // starts with them.
            applyMediaSettings();

            liveKit.prepare();
            liveKit.startPublish();


            // The arguments are set after the fragment was committed. They reach the fragment only
            // if it reads them after this point.
            Bundle bundle = new Bundle();
            bundle.putInt("living_type", livingType);
            bundle.putString("wallPaperUrl", wallPaperUrl);
            bundle.putString("dynamicWallPaperUrl", dynamicWallPaperUrl);
            bundle.putString("background_id", backgroundId);
            bundle.putString("backgroundselect", backgroundSelect);
            liveFragment.setArguments(bundle);

        }

    }

    public void setFilterStrength2(float value) {

        // Values outside 0.05–1.0 turn the filter off instead of being clamped. For example, 0.03
        // gives a level of 0.0, not 0.05, and 1.2 also gives 0.0.
        if (value < 0.05f || value > 1.0f) {
            this.beautyFilterLevel = 0.0f;

        } else {
            this.beautyFilterLevel = value;
        }

        if (cameraEffectWidget != null) {
            cameraEffectWidget.setBeautyParams(beautyEyeLevel, beautySkinLevel, beautyLevel, beautyFilterLevel, beautyEyeEnlarge, effectParams, EffectConstant.getBeautyMode());
        }
    }

    public void initLiveRenderWidget(int videoWidth, int videoHeight) {
        RenderItemInfo info = new RenderItemInfo();
        info.renderType = RenderItemInfo.RenderType.LiveGL;
        info.channel = "live_bralefen_v2";
        info.uid = UserUtilsLite.getUid();
        info.frontCamera = isMirrorEnabled;
        info.mediapipeModelPath = DynamicLoaderMgr.getInstance().getDownloadDir();
        info.isGestureFind = GestureManager.getInstance().isEnabled();
        // The living type decides the render mode: 1 maps to mode 4, 2 maps to mode 3, and any
        // other value maps to mode 2.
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
        // The blur start and stop events are forwarded to whichever preview fragment is current,
        // and they are ignored while there is none.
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

        // Each rendered frame drives the face game update, so the game stays in step with the
        // video.
        cameraEffectWidget.setUpdateFrameListener(new LiveWidgetUpdateFrameListener() {
            @Override
            public void onFrameUpdated() {
                if (faceuGameManager != null) {
                    faceuGameManager.onFrameUpdate();
                }
            }
        });
        // onCameraCreated runs before the widget is added to the render engine.
        onCameraCreated();

        VideoRenderEngine.INSTANCE.addWidget(cameraEffectWidget, renderSurfaceView.getSurface(), renderSurfaceView.getScreenRect(), DisplayMode.CLIP);
        // For living type 1 the camera widget is added but hidden. For type 2 it is attached to
        // the Ogre controller at the given video size.
        if (livingType == 1) {
            cameraEffectWidget.setVisible(this.renderSurfaceView.getSurface(), false, true);
        } else if (livingType == 2) {
            ogreController.attach(true, cameraEffectWidget, renderSurfaceView.getSurface(), videoWidth, videoHeight, false);
        }
        // MediaPipe is set up last, after the camera widget is already in the engine.
        MediaPipeUtilsKt.initMediaPipe(this);
    }

    @Override
    public void setPkSendEnabled(boolean sendEnabled) {
        getPkController().setSendEnabled(sendEnabled);
    }

}
