package com.bralefen.live.hard;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import androidx.lifecycle.Observer;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.env.WidgetSubZorder;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.finish.LiveFinishReportManager;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.link.LinkAuchorManager;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveControlListener;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.QuitLiveConfirmDialogFragment;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.live.viewmodule.LiveCmd;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.push.PushLiveForbiddenBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.widgets.LinkVideoView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import org.jetbrains.annotations.NotNull;

public class HardLiveActivity extends BaseFragmentActivity
        implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener,
        LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager,
        MyWalletCache.GetMyWalletListener, ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener,
        LiveForbiddenListener {
    private static final String TAG = HardLiveActivity.class.getSimpleName();
    public static long lastTimestamp;
    private static int sDefaultSortMode;
    private static final float[][] effectPresets;
    private static int audioVolume;
    private static float audioTone;
    private static float audioGainLeft;
    private static float audioGainRight;
    private static final int[] sizeTable;

    LinkPkAuchorManager linkPkAuchorManager;
    private LianmaiPkController lianmaiPkController;
    private RecorderGroup recorderGroup;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    private LiveCameraEffectWidget cameraEffectWidget;
    ByteBuffer extraBuffer;
    private StickerManager stickerManager;
    private RenderSurfaceView renderSurfaceView;
    private QHVCLiveKitAdvanced liveKit;
    private String channelId;
    private WorkerThread workerThread;
    private String lastMusicPath;
    private boolean hardLiveStarting;
    private LiveTaskManager liveTaskManager;
    private int cameraFacing = 1;
    private int effectStyle = -1;
    /**
     * WeakHandler is built with this activity as its IHandler. The handler is also used to cancel
     * delayedAuthorRunnable.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean autoFocus = true;

    /**
     * 800 × 1024 = 819,200. The bitrate range runs from 400 × 1024 = 409,600 to 2048 × 1024 =
     * 2,097,152.
     */
    private int maxVideoBitrate = 800 * 1024;
    private int minBitrate = 400 * 1024;
    private int maxBitrate = 2048 * 1024;
    private int audioMode2 = 0;

    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private Ogre3DController ogreController = new Ogre3DController();
    private boolean gameMirrorFlag = false;
    int audioChannelCount = 1;
    private int pushRetryCount = 0;
    private int reconnectCount = 0;
    private UIControl uiControl = null;
    private int liveMode = 1;
    /**
     * Atomic so a release begun on one thread can be seen and checked on another.
     */
    private AtomicBoolean isReleasing = new AtomicBoolean(false);
    private boolean isPaused = false;
    int frameCount = 0;
    private long startTime = 0L;
    double fps = 0.0;
    /**
     * Starts true, so the preview counts as ready until something clears it.
     */
    private AtomicBoolean isPreviewReady = new AtomicBoolean(true);

    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an outgoing-call broadcast is ignored. Every other action this receiver gets
            // sets phoneCallReceived.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                // 拨出电话
            } else {
                phoneCallReceived = true;
            }
        }
    }

    LiveControlListener liveControlListener = new LiveControlListener() {
        @Override
        public void showBuffEffect(boolean show, GiftEffectModel data, EffectAnimCallback showCallBackd, boolean showDefaultBuff) {
            // The preference gates both showing and releasing buffs. With it off, buffs already
            // shown are not released here.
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
                // Gesture attach and detach need the effect widget. The gesture list is refreshed
                // even when the widget is null.
                if (cameraEffectWidget != null) {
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
            // initStickerManager runs before every sticker call so stickerManager is set up on
            // first use. The same pattern is used in removeSticker, updateSticker and
            // selectSticker.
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
            // Returns null until the worker thread exists, so callers must handle a null engine.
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

        @Override
        public void startPk() {
            EventAgentWrapper.onEvent(HardLiveActivity.this, "live_pk_new");
            // An active lottery blocks starting PK. The user gets a toast and no PK request is
            // sent.
            if (liveFragment != null && liveFragment.isLotteryActive()) {
                ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.title);
                return;
            }
            if (linkPkAuchorManager != null) {
                linkPkAuchorManager.requestPk(1);
            }
        }

        @Override
        public int getMaxZoom() {
            // Camera queries are wrapped in try/catch. Any exception from the widget yields 0 here
            // and in getZoom, and false for isZoomSupported and setZoom.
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
            // The stream is muted only when the multi-PK group is not already showing. The layout
            // is updated in both cases.
            if (multiPkGroup != null && multiPkGroup.isShowing()) {
                HardLiveActivity.this.updateMultiPkLayout();
            } else {
                HardLiveActivity.this.toggleMute(true);
                HardLiveActivity.this.updateMultiPkLayout();
            }
        }

        @Override
        public boolean isSupportFlash() {
            // Besides answering, this pushes the flash capability into the preview fragment. It
            // needs both the widget and the fragment; if either is null it returns false and the
            // fragment is left unchanged.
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

        @Override
        public boolean isLinkRoom() {
            LinkManager manager = linkPkAuchorManager;
            if (manager != null) {
                // This getter has side effects. When a link manager exists but is not linking and
                // the room is in lianmai state, it restarts the hard live stream. It still returns
                // false in that case; true comes only from an active link.
                if (manager.isLinking()) {
                    return true;
                } else if (isLianmaiState) {
                    // The delayed runnable is removed before hardLiveStarting is set and the
                    // stream restarted. Otherwise it could fire later and start the stream a
                    // second time.
                    handler.removeCallbacks(delayedAuthorRunnable);
                    hardLiveStarting = true;
                    LogManager.getInstance().writeLog(TAG + " isLinkRoom() startHardLive()");
                    HardLiveActivity.this.startHardLive2();
                    // Layout and camera effect are refreshed only after startHardLive2, so they
                    // apply to the restarted stream.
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
                    // setZoom is attempted only when the widget reports zoom support; otherwise it
                    // returns false without touching the camera.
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
            // Preview counts as available only when it is flagged ready and no multi-PK session is
            // active.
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

        @Override
        public LiveControlListener.UploadInfo getUploadInfo() {
            UploadInfo ui = new UploadInfo();
            // In lianmai (co-host) state the live kit is not queried. Speed is taken from
            // audioMode2 and the push status is reported as 0.
            if (isLianmaiState) {
                ui.speed = audioMode2;
                ui.pushStatus = 0;
                return ui;
            }

            // With no live kit yet, an empty UploadInfo is returned with its default fields.
            if (liveKit == null) {
                return ui;
            }

            try {
                // The map returned by getTansportInfo() is cloned, a shallow copy, so the reads
                // below see one snapshot of the transport stats. The cast assumes the live kit
                // hands back a HashMap; any other type throws and lands in the catch below.
                HashMap<String, String> hashMap = (HashMap<String, String>) liveKit.getTansportInfo().clone();
                long fps = NumberUtils.parseLong(hashMap.get("speed"), 0L);
                ui.speed = fps;
                String packetLostRate = hashMap.get("packetLossRate");
                LivingLog.debug("packetLostRate", packetLostRate);
                // Integer.parseInt throws on a missing or non-numeric "packetLossRate". The catch
                // then skips the push status mapping, so the UploadInfo keeps only the speed
                // already set.
                LiveFinishReportManager.getInstance().addPacketLossRate(Integer.parseInt(packetLostRate));
                // A missing or unparseable "pushstatus" defaults to 1, which the switch maps to UI
                // status 0.
                int pushStatus = NumberUtils.parseInt(hashMap.get("pushstatus"), 1);
                // Maps live kit push states to UI states: 0→3, 1→0, 2→1, 3→2. Any other value
                // falls back to 0.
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
     * The receiver writes phoneCallReceived on this activity, since it is an inner class.
     */
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    boolean phoneCallReceived = false;
    AtomicBoolean initialized = new AtomicBoolean(false);
    private boolean isLianmaiState;
    private boolean isNeedMixStream;
    private boolean flashOn;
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
    private boolean forbidden;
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

    static {
        // 20 minutes in milliseconds: 20 × 60 × 1000 = 1,200,000.
        lastTimestamp = 20 * 60 * 1000;
        // shorter interval in debug builds
        if (HttpConstant.DEBUG) {
            // 2 × 60 × 1000 = 120,000 ms.
            lastTimestamp = 2 * 60 * 1000;
        }
        sDefaultSortMode = 44100;
        // Builds a 4 × 5 float array, the same shape as new float[4][5]. Each row holds five
        // values.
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
        // The SDK helper is initialised once, when the class is loaded, so it is ready before any
        // instance of this activity is created.
        QhvcSdkHelper.getInstance().init();
        audioVolume = 0;
        audioTone = 0.0f;
        // Left and right gain start equal, so the output starts balanced.
        audioGainLeft = 0.6f;
        audioGainRight = 0.6f;
        // Three view ids, indexed 0 to 2.
        sizeTable = new int[]{com.ixvavan.kuaiya.R.id.dk8, com.ixvavan.kuaiya.R.id.dk9, com.ixvavan.kuaiya.R.id.dk_};
    }
}
