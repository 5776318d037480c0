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

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, MTDrawVideoEffect.DrawVEffectListener,
        LianmaiPkManager, LianmaiPkManagerProvider, BanFinish.BanFinishCallBack, LianmaiPkVideoCoverManager, MyWalletCache.GetMyWalletListener,
        ILiveFaceu, QuitLiveConfirmDialogFragment.OnFragmentInteractionListener, CaptionFragment.OnFragmentInteractionListener, LiveForbiddenListener {
    AtomicBoolean initialized = new AtomicBoolean(false);
    private MultiPkGroup multiPkGroup;
    public static boolean isRunning;
    private final static String TAG = HardLiveActivity.class.getSimpleName();
    private static boolean debugEnabled = false;
    public static long lastTimestamp;
    private static int defaultSortMode;
    private static final float[][] effectPresets;
    private static int audioVolume;
    private static float audioGain;
    private static float audioGainLeft;
    private static float audioGainRight;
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
    private boolean hardLiveStarting;
    private boolean isReady;
    private LiveTaskManager liveTaskManager;
    private LinkWaitEvent linkWaitEvent;
    /**
     * The camera facing starts at 1, and cameraFacing is the value later switches compare against.
     */
    private int cameraFacing = 1;
    private int lastState = -1;
    private WeakHandler handler = new WeakHandler(this);
    private boolean autoFocus = true;
    /**
     * 819200 equals 800 * 1024, which is the same unit as the min and max bounds below (400 KiB
     * and 2 MiB per second).
     */
    private int videoBitrate = 819200;
    private int minBitrate = 400 * 1024;
    private int maxBitrate = 2048 * 1024;
    private int audioMode = 0;
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private FaceuController faceuController = new FaceuController();
    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private Ogre3DController ogreController = new Ogre3DController();
    private long startTime = 0;
    private TouchView touchView = null;
    private FocusView focusView = null;
    private BatteryBroadcastReciver batteryReceiver = null;
    private H5SyncPullObserver syncPullObserver = new H5SyncPullObserver();
    private boolean channelSupportLink = true;
    private FaceuGameManager.IFaceUGameListener gameListener = new FaceuGameManager.IFaceUGameListener() {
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
            // gameMirrorFlag is declared further down and starts false. The game reads it each
            // time it asks whether mirroring applies.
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
            // If the mirror preference is on, the user is told that mirroring stays enabled during
            // the game, and the fragment's mirror switch is turned off.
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
            return HardLiveActivity.this.isFinishing();
        }
    };

    /**
     * When the party room order listener fires, the whole live session is stopped.
     */
    private HardLivePartyRoomOrderListener partyRoomOrderListener = () -> stopLiveSession();

    private boolean gameMirrorFlag = false;
    int audioChannelCount = 1;
    private int frameCount = 0;
    private int dropFrameCount = 0;
    boolean isStopped = false;
    private boolean isBackgrounded = false;
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    public boolean isMirrorEnabled = true;
    public int previewWidth = 504;
    public int previewHeight = 896;
    public int previewWidth2 = 750;
    public int defaultOutputHeight = 668;
    private int videoWidth = 360;
    private int videoHeight = 640;
    private int screenRotation = 0;
    private int audioBufferSize = 0;
    private boolean isAvccExtraSent = false;
    private boolean isFlipped = false;
    private boolean cameraPreviewPaused = false;
    float beautyEyeLevel = 0;
    float beautySkinLevel = 0;
    private float beautyLevel = 0.7f;
    private float beautyFilterLevel = 0;
    private float beautyEyeEnlarge = 0;
    private Bitmap snapshotBitmap = null;
    int maxVideoBitrate = 819200;
    private AtomicBoolean isCapturing = new AtomicBoolean(false);
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private boolean isFinishing = false;
    private UIControl uiControl = null;
    private int maxFps = 6;
    private int mediaFlag = 0;
    private int audioSource = 1;
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    private AtomicBoolean isAudioEffectReady = new AtomicBoolean(false);
    private String ktvPath = null;
    private boolean isBlockedFeature = false;
    int bufferIndex = 0;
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
            // Returning true marks every control error as handled, so no fallback handling happens
            // here.
            return true;
        }

        @Override
        public void onCtrlBufferingUpdate(int percent) {

        }

        @Override
        public boolean onCtrlInfo(int what, int extra) {
            String str = "";
            switch (what) {
                // ktv playback moved on, restart it while still active
                case 67:
                    if (musicPlayer != null) {
                        musicPlayer.onPlayComplete(ktvPath);
                    }
                    // The path is copied before stopKtv because stopping may reset ktvPath.
                    // Playback restarts only while initialized is still true, so a loop does not
                    // restart once teardown has begun.
                    String path = ktvPath;
                    stopKtv();
                    if (initialized.get()) {
                        startKtv(path);
                    }
                    return true;
                // ktv playback failed, extra holds the reason
                case 66:
                    if (musicPlayer != null) {
                        musicPlayer.onPlayError(ktvPath);
                    }
                    stopKtv();
                    if (extra == -1) {
                        str = "io err";
                    } else if (extra == -2) {
                        str = "load err";
                    } else if (extra == -3) {
                        str = "decode err";
                    } else if (extra == -4) {
                        str = "render err";
                    } else if (extra == -5) {
                        str = "other err";
                    }
                    str = " ktv " + str;
                    LogDebug.i(TAG, str);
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

    private audio_cap_interf audioCapInterf = new audio_cap_interf() {

        private void writeAudioToRecorder(ByteBuffer buffer, int size, long timeStamp, int type) {
            if (isCapturing.get()) {
                // A type-1 buffer is dropped while audioSource is 1, which matches the rule in
                // onCapAAC about not recording local audio when the microphone is taken.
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
            // Local AAC recording happens only while isRecording is true and no record-complete
            // handling is in progress. isFinishing here is this class's own field and is cleared
            // in onRecordComplete.
            if (aacRecorder != null && isRecording.get() && !isFinishing) {
                // 麦克风抢占时，不录制本地音频
                if (audioSource == 1 && type == 1) {
                    return 0;
                }
                int flag = aacRecorder.onCapAAC(buffer, 0, bsize, collectwallclockts, type);
                // A return flag of 3 from the recorder triggers re-sending the most recent codec
                // extra data from onExtraReady, if any has arrived yet.
                if (flag == 3 && aacRecorder != null) {
                    if (extraBuffer != null) {
                        aacRecorder.set_extra(extraBuffer, bufferIndex);
                    }
                }
            }
            // This runs whether or not local recording happened, so the recorder group still
            // receives audio even when the AAC recorder is idle.
            writeAudioToRecorder(buffer, bsize, collectwallclockts, type);
            if (liveKit != null) {
                // 麦克风抢占时，不录制本地音频
                if (type == 1 && audioSource == 1) {
                    return 0;
                }
                if (buffer != null) {
                    long ts = System.currentTimeMillis();
                    // use the capture time only when it is recent
                    if (collectwallclockts <= ts && ts - collectwallclockts <= 500) {
                        ts = collectwallclockts;
                    }
                    // The scratch array only ever grows, so after a 4096-byte frame every smaller
                    // frame reuses it. It starts at one byte, which means the first real frame
                    // always reallocates it.
                    if (audioEncodeBuffer.length < bsize) {
                        audioEncodeBuffer = null;
                        audioEncodeBuffer = new byte[bsize];
                    }
                    // Reading advances the buffer position, and the rewind below restores it. The
                    // same ByteBuffer was already handed to the recorders above and may be read
                    // again by the caller.
                    buffer.get(audioEncodeBuffer, 0, bsize);
                    if (audioEncodeBuffer != null) {
                        liveKit.transportEncode(audioEncodeBuffer, bsize, 0, ts);
                    }
                    buffer.rewind();
                }
            }
            return 0;
        }

        @Override
        public int onErr(int errCode) {
            if (errCode == -1) {
                ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.aws));
            }
            return 0;
        }

        @Override
        public int onExtraReady(ByteBuffer buffer, int bsize) {
            // The extra data is cached so that later recorder restarts and flag-3 callbacks can
            // reapply it. bufferIndex holds its size, not an index.
            extraBuffer = buffer;
            bufferIndex = bsize;
            if (recorderGroup != null) {
                recorderGroup.setAudioExtra(extraBuffer, bsize);
            }
            return 0;
        }
    };
    byte[] audioEncodeBuffer = new byte[1];
    int audioFrameIndex = 0;
    boolean isAudioMuted = false;
    private Timer timer = null;
    private TimerTask timerTask = null;
    BaseEsAACRecord aacRecorder = null;
    String recordPath = null;
    boolean hasImage = false;
    private BaseEsAACRecord.recrod_listen recordListener = new BaseEsAACRecord.recrod_listen() {

        @Override
        public void onRecordComplete() {
            stopRecording();
            // This re-enables onCapAAC for the next recording after stopRecording has run.
            isFinishing = false;
            // Recorded audio is played back only when lastState is 2. The preview's live state is
            // paused after every completed recording.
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
    private int sampleRate = 44100;
    private IVideoRenderRecorderListener recorderListener = null;
    AtomicBoolean isEncoding = new AtomicBoolean(false);
    private long lastEsLogTime = 0;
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
                    // This reuses the same grow-only scratch array pattern as the audio path. The
                    // field name suggests a lock, but the code only ever uses it as a byte array
                    // for frame data.
                    if (syncLock.length < size) {
                        syncLock = null;
                        syncLock = new byte[size];
                    }
                    buffer.get(syncLock, 0, size);
                    if (syncLock != null) {
                        // The codec config is refreshed only when isAvccExtraSent is set and the
                        // frame type is 1. This file never sets that flag to true.
                        if (isAvccExtraSent) {
                            if (type == 1) {
                                liveKit.updateAvccExtraData(syncLock, size);
                            }
                        }

                        byte[] bytes = null;
                        if (seiManager != null) {
                            bytes = seiManager.buildSeiBytes();
                        }
                        // SEI bytes are rebuilt for every frame, and a null result is sent with a
                        // length of 0 instead of skipping the frame.
                        liveKit.transportEncodeWithExtenddata2(syncLock, size, bytes, bytes == null ? 0 : bytes.length, 1, ts);
                    }
                    buffer.rewind();
                    long cur = SystemClock.elapsedRealtime();
                    // This log is throttled to at most one line every 10 seconds of
                    // elapsedRealtime. That keeps the per-frame callback from flooding the log.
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
    private MultiSyncListener multiSyncListener = new MultiSyncListener() {
        @Override
        public void onSyncData(MultiSyncData multiSyncData) {
            // The PK, topic, activity-icon and buff/club updates are applied only while the
            // activity is not stopped. Image-occupy and multi-PK sync are applied even after a
            // stop.
            if (!isStopped) {
                //连麦PK
                SyncValue linkPk = multiSyncData.getValue("link_pk");
                if (linkPk != null) {
                    LinkPkGetPkInfoBean linkPkGetPkInfoBean = linkPk.toBean(LinkPkGetPkInfoBean.class);
                    if (linkPkGetPkInfoBean != null) {
                        // PK updates for a different live id are ignored. relayInfo.liveId must be
                        // non-null here, or this equals call throws.
                        if (linkPkAuchorManager != null && relayInfo != null && relayInfo.liveId.equals(linkPk.getLiveId())) {
                            // A new_status of 5 marks a new-style PK. Such a PK always receives a
                            // final state change with false after the status switch, even after
                            // case 4 has already sent true.
                            boolean isNewPk = linkPkGetPkInfoBean.getNew_status() == 5 ? true : false;
                            LogManager.getInstance().i("pk_new", "HardLiveActivity>onSyncPullListener>onLinkSyncPull>status:" + linkPkGetPkInfoBean.getStatus() + ",new_status:" + linkPkGetPkInfoBean.getNew_status());
                            switch (linkPkGetPkInfoBean.getStatus()) {
                                case 1:
                                    // The ready state is forwarded only once checkPkReady accepts
                                    // the bean. The tag string identifies this sync-pull source in
                                    // that check.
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
                            // TextUtils.equals tolerates a null liveId here, unlike the stricter
                            // equals check used for link_pk above.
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
            // multiPkGroup is dereferenced without a null check, so it must already be assigned
            // before any sync data arrives.
            multiPkGroup.onMultiSyncData(multiSyncData, HardLiveActivity.this);
        }
    };
    private boolean isDisplayed = false;
    Map<String, Float> effectParams = new HashMap<>();
    private AtomicBoolean isPreviewReady = new AtomicBoolean(true);


}
