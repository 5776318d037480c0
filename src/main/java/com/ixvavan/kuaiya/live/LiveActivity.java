/*
 * Runs the broadcaster side of a live stream. It reads the start options from the launching
 * intent, adds a LiveFragment for the on-screen controls, and drives the QHVC live kit through
 * prepare, preview and publish. Kit state changes arrive on a recorder callback and are passed
 * through the handler to handleMessage, where state 7 sends the start request to the server and
 * error states end the broadcast. The fragment calls back through controlListener for zoom, flash,
 * mute, camera, snapshots and closing. Lifecycle, screen-off and phone broadcasts pause, resume or
 * end the stream, and endLive, endLiveWithResult and showEndFragment release the kit, drop the
 * fragment and report the stop.
 */
package com.ixvavan.kuaiya.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.GlobalFunctions;
import com.bralefen.asynctask.InternetTask;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.live.Beans;
import com.bralefen.live.LiveControlListener;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.NewEndFragment;
import com.bralefen.live.YuvToRGB;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.location.Location;
import com.bralefen.main.BanFinish;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.lidroid.xutils.BaseBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCCloudPreviewCallback;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCSurfaceView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 直播界面
 * 流程
 * onCreate->beginLive()创建LiveFragment，创建相机；推流就绪后startLiveRequest()请求开播
 */
public final class LiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener {

    private static final String LOG_TAG = LiveActivity.class.getSimpleName();

    /**
     * Process-wide flag. It is set true in onCreate and cleared in exitLive and onDestroy, so it
     * can be read from anywhere without a reference to the activity.
     */
    public static boolean isLiveActive = false;


    RelativeLayout rootLayout;

    LiveFragment liveFragment;
    NewEndFragment endFragment;
    SecretLiveBean secretLiveBean;

    private QHVCSurfaceView previewView;

    private KMusicPlayer musicPlayer;

    private QHVCLiveKitAdvanced liveKit;

    private String liveCategory;
    private ArrayList<String> labels;
    private String backgroundId;

    private boolean voiceMode;

    static {

        // Runs once when the class is loaded, so the SDK helper is initialised before any instance
        // builds the live kit in initLiveKit.
        QhvcSdkHelper.getInstance().init();
    }

    private void exitLive() {

        // Clears the static and app-wide live flags before finish(). Unlike endLive, this path
        // neither releases the kit nor reports a stop; the kit is released by the stopLiveKit call
        // in onDestroy.
        isLiveActive = false;
        AppEnvLite.setLiving(false);
        setResult(resultCode);
        finish();
        overridePendingTransition(0, R.anim.c6);
    }


    /**
     * 初始化LiveKit
     * 设置预览view
     * 设置一系列监听器
     */
    private synchronized void initLiveKit() {
        // Synchronized, and returns early when a kit already exists, so repeated beginLive calls
        // reuse one instance. A new kit can only be made after stopLiveKit has set the field back
        // to null.
        if(liveKit!=null)return;
        // 创建sdk
        liveKit = QHVCLiveKitAdvanced.getInstance(getApplicationContext());
        // sdk 设置channelid
        liveKit.setChannelId("live_bralefen_v2");

        // 预览view
        liveKit.setDisplayPreview(previewView);
        // 前后摄像机
        if (frontCamera) {
            // Facing 1 is passed for the front camera and 0 for the back. The choice comes from
            // frontCamera, which onCreate reads from the IS_FRONT_CAMERA extra before beginLive
            // runs.
            liveKit.setCameraFacing(1);
        } else {
            liveKit.setCameraFacing(0);
        }
        // 设置横竖屏
        liveKit.setOrientation(1, this);
        // 设置状态回调
        liveKit.setStateCallback(new QHVCRecorderCallBack() {
            @Override
            public void onEncodedMessage(int sessionId, int index, final ByteBuffer byteBuffer, int size, long timeStamp) {
            }

            @Override
            public void onState(final int sessionId, int state, final int errorcode, final String message) {

                LivingLog.e(LOG_TAG, "onState sessionId=" + sessionId + " eventCode=" + state + " errorCode=" + errorcode + " msg=" + message);
                // The state is not acted on inside the SDK callback. It is packed into a what=1
                // message (arg1 state, arg2 error code, obj session id) and handled later in
                // handleMessage on the handler's thread.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = state;
                msg.arg2 = errorcode;
                msg.obj = sessionId;
                handler.sendMessage(msg);
            }
        });

        // 设置预览回调，用来截图生成封面
        liveKit.setCloudPreviewCallback(new QHVCCloudPreviewCallback() {

            @Override
            public void onPreviewFrame(final byte[] data, int width, int height) {


                // Frames arrive continuously, but only one is used after requestSnapshot sets the
                // flag. Clearing the flag before any work means a second frame arriving in the
                // same window is skipped.
                if (!snapshotPending)
                    return;
                if (liveKit == null)
                    return;
                snapshotPending = false;

                // The frame is copied so the background task works on its own array rather than
                // the one passed into the callback.
                byte[] byteArray = new byte[data.length];
                System.arraycopy(data, 0, byteArray, 0, data.length);
                if (data != null) {
                    int format = liveKit.getPreviewFormat();
                    int orientation = liveKit.getVideoOrientation();
                    String filePath = getCoverSavePath();

                    // Conversion runs in an InternetTask. The arguments ask for no crop and for
                    // preview output, so the bitmap goes to showCoverBitmap and the
                    // getCoverSavePath file is not written on this call.
                    InternetTask task = new InternetTask(LiveActivity.this);
                    task.execute(new LocalSaveYUV(byteArray, format, width, height, orientation, filePath, false, true, isUsingFrontCamera()));
                }
            }
        });
    }

    private void refreshWallet() {
        // The result comes back through onGetWalletSuccess or onGetWalletFailed, because onCreate
        // registers the activity as a listener.
        MyWalletCache.getInstance().refresh();
    }


    /**
     * Tells the server that the live in relayInfo.liveId is paused. Both the reply and any failure
     * are ignored.
     */
    private void requestPauseLive() {
        HttpListener<String> httpListener = new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(HttpError error) {
            }
        };
        // Request method 0 is paired with GET parameters here, as in the resume call.
        HttpRequest<String> request = new StringRequest(0, "https://" + HttpConstant.LIVE_HOST + "/live/pause", httpListener);
        request.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.addRequest(request);
    }

    /**
     * Tells the server the stream has resumed. Only error 1505 has an effect: it ends the
     * broadcast 200 ms later, unless the activity has been flagged destroyed by then.
     */
    private void requestResumeLive() {
        ModelRequestListener<BaseBean> httpListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                LivingLog.d("okhttp_test", "succ errno:" + response.errno);

            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean extra) {
                LivingLog.d("okhttp_test", "failed errno:" + errno);
                if (errno == 1505) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activityDestroyed) {
                                return;
                            }
                            endLive();
                        }
                    }, 200);

                }
            }
        };
        ModelRequest request = new ModelRequest(0, "https://" + HttpConstant.LIVE_HOST + "/live/resume", httpListener);
        request.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.addRequest(request);
    }


    private void closeFlashLight() {
        if (liveKit != null)
            liveKit.openFlashLight(false);
    }

    private void openFlashLight() {
        if (liveKit != null)
            liveKit.openFlashLight(true);
    }

    /**
     * Shows one toast at start-up based on the network type. Type 0 gives one tip, types 2, 3 and
     * 5 share another, and any other type shows nothing.
     */
    private void showNetworkTip() {
        int network = HttpUtilsLite.getNetworkType(this);
        switch (network) {
            case 0:
                String tip = StringUtils.getString(R.string.ath);
                ToastUtils.show(BaseApplication.getContext(), tip);
                break;
            case 2:
            case 3:
            case 5:
                String tip3g = StringUtils.getString(R.string.ax7);
                ToastUtils.show(BaseApplication.getContext(), tip3g);
                break;
            default:
                break;
        }
    }


    private String getResString(int resId) {
        return this.getResources().getString(resId);
    }



    /**
     * Handed to setResult on the finish paths. It starts as RESULT_FIRST_USER and is reset to that
     * value before exiting. onEventMainThread stops showing network toasts while it equals
     * RESULT_OK.
     */
    private int resultCode = Activity.RESULT_FIRST_USER;

    /**
     * Set in onDestroy. The LocalSaveYUV callbacks check it before acting.
     */
    private boolean destroyed = false;

    @Override
    public void handleMessage(Message msg) {
        // Only what=1 messages, posted from the recorder's onState, are handled. Despite its local
        // name, arg1 carries the kit state.
        if (msg.what == 1) {
            int errorType = msg.arg1;
            int errorCode = msg.arg2;

            // States 0, 1 and 5 are ignored. State 7 starts the server request, and states 2, 3, 6
            // and 1000 end the live through onLiveError. State 999001 asks the user to check the
            // camera permission, and -200 and 12 show toasts. Any unlisted state is dropped.
            switch (errorType) {
                case 0:
                case 1:
                case 5:
                    break;
                case 999001:
                    ToastUtils.show(this, "请检查相机权限");
                    break;
                case -200:
                    ToastUtils.showToast(this, StringUtils.getString(R.string.au2), true, true);
                    break;
                case 7:
                    startLiveRequest();
                    break;
                case 2:
                case 3:
                case 6:
                    onLiveError(errorType, errorCode);
                    break;
                case 1000:
                    onLiveError(errorType, errorCode);
                    break;
                case 12:
                    ToastUtils.showToast(this, StringUtils.getString(R.string.au6), true, true);
                    break;
            }
        }
    }

    /**
     * Shows a fixed network toast and ends the live. The type and code only decide which states
     * reach this method; they do not change the message.
     */
    private void onLiveError(int errorType, int errorCode) {
        String msg = "网络可能出问题了";
        ToastUtils.show(this, msg);
        endLive();
    }

    @Override
    public void onGetWalletFailed(int errno, String message) {
    }

    @Override
    public void onBanFinish() {
        // Ban callback. It reports the stop with reason "1" for the current duration, but does not
        // close the screen itself.
        if (liveFragment == null) {
            return;
        }
        reportLiveStop(liveFragment.getLiveDuration(), "1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only while a fragment is attached. After a live has ended the field is
        // null and the result is dropped.
        if (liveFragment == null) {
            return;
        }
        liveFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {


        // When no live fragment exists, before a live or after the fragment has been removed, back
        // exits straight away. During a live it asks for confirmation through showExitDialog.
        if (liveFragment == null) {
            resultCode = Activity.RESULT_FIRST_USER;
            exitLive();
        } else {
            showExitDialog(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isLiveActive = true;
        AppEnvLite.setLiving(true);
        snackBarMode = SnackBarBaseFragmentActivity.MODE_LIVE;
        BanFinish.register(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The orientation extra defaults to 1. Value 1 maps to portrait, 0 to landscape and 2
            // to reverse landscape, and the request is only made when it differs from the current
            // one. The same value is later returned by getScreenOrientation.
            if (intent.hasExtra("screen_orientation_type")) {
                orientationType = intent.getIntExtra("screen_orientation_type", 1);
                if (orientationType == 1) {
                    //竖屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientationType == 0) {
                    //横屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientationType == 2) {
                    //反向横屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

        }
        /* 注册广播监听屏幕与电话状态 Start.*/
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        // Registration failures are swallowed here. The same filter covers screen on, screen off
        // and user present, all handled by ScreenBroadcastReceiver.
        try {
            registerReceiver(screenReceiver, screen);
        } catch (Exception localException9) {
        }
        registerPhoneReceiver();
        /* 注册广播监听屏幕与电话状态 End.*/


        NetworkStateManager.getInstance().register((Object) this);
        GiftCaptureUtil.init(this);


        taskManager = new LiveTaskManager();

        // requestWindowFeature must come before super.onCreate and setContentView, because Android
        // rejects window features once content has been added. Keep-screen-on stops the display
        // from sleeping; a sleep would fire SCREEN_OFF, and the receiver ends the live on that
        // action.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f5);
        // Guarded because greenrobot EventBus throws when a subscriber that is already registered
        // is registered again.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.cja);

        getResources().getDisplayMetrics();
        previewView = (QHVCSurfaceView) findViewById(R.id.qh);


        getIntent().getStringExtra("cover");
        content = getIntent().getStringExtra("CONTENTS");
        getIntent().getBooleanExtra("IS_CAN_SHARE", false);
        // The coordinates are captured once here and reused in startLiveRequest, which only sends
        // them when no province came in the intent.
        canLocate = getIntent().getBooleanExtra("IS_CAN_LOCATION", false);
        longitude = Location.getLongitude();
        latitude = Location.getLatitude();
        headerUrl = getIntent().getStringExtra("header_url");
        tid = getIntent().getIntExtra("TID", 0);
        String loc = getIntent().getStringExtra("LOC");
        // An empty or missing LOC extra falls back to a default resource string before it is
        // stored in relayInfo.location.
        loc = TextUtils.isEmpty(loc) ? getResString(R.string.apu) : loc;

        String sn = getIntent().getStringExtra("SN");
        getIntent().getIntExtra("SESSION_ID", -1);
        getIntent().getStringExtra("SHARE_CONTENT");
        getIntent().getStringExtra("SHARE_URL");
        relayInfo.province = getIntent().getStringExtra("USER_PROVINCE");
        relayInfo.city = getIntent().getStringExtra("USER_CITY");
        relayInfo.location = loc;
        relayInfo.sn = sn;
        relayInfo.usign = getIntent().getStringExtra("USIGN");
        secretLiveBean = getIntent().getParcelableExtra("SECRET");
        frontCamera = getIntent().getBooleanExtra("IS_FRONT_CAMERA", false);
        needSaveLabel = getIntent().getBooleanExtra("needsavelabel", true);
        liveCategory = getIntent().getStringExtra("livelabel");
        // With label saving on, a missing category becomes an empty string. startLiveRequest still
        // leaves out livecate in that case, because it only sends the field when it is non-empty.
        if (TextUtils.isEmpty(liveCategory) && needSaveLabel) {
            liveCategory = "";
        }
        labels = getIntent().getStringArrayListExtra("labels");
        backgroundId = getIntent().getStringExtra("background_id");
        voiceMode = getIntent().getBooleanExtra("isVoice", false);
        isOutside = getIntent().getBooleanExtra("is_outside", false);

        showNetworkTip();

        musicPlayer = new KMusicPlayer();
        overridePendingTransition(R.anim.c2, R.anim.ak);

        // Must run after the extras are read: initLiveKit uses frontCamera, and the fragment setup
        // uses secretLiveBean and isOutside.
        beginLive();

        // Removed again in onDestroy. Wallet refreshes started by refreshWallet report back to
        // this listener.
        MyWalletCache.getInstance().addListener(this);

    }

    @Override
    public KMusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * 创建LiveFragment，准备camera输入，开始预览与推流
     */
    public void beginLive() {
        LivingLog.d("phone", "beginLiveReplay");
        // The fragment is created only once per live. After finishLiveSession or showEndFragment
        // null the field, a later call would build a new one.
        if ((liveFragment == null)) {

            liveFragment = LiveFragment.newInstance();
            liveFragment.setControlListener(controlListener);

            liveFragment.setSecretLiveBean(secretLiveBean);
            liveFragment.attachActivity(this);
            liveFragment.setOutside(isOutside);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction beginTransaction = fm.beginTransaction();

            beginTransaction.add(R.id.cja, liveFragment);
            // commitAllowingStateLoss lets the add go through even when the activity state has
            // already been saved.
            beginTransaction.commitAllowingStateLoss();
        }

        // If initLiveKit leaves liveKit null, nothing is started. Otherwise prepare, startPreview
        // and startPublish run in that order, and the server start request waits for state 7 from
        // the callback.
        initLiveKit();
        if (liveKit == null)
            return;

        liveKit.prepare();
        liveKit.startPreview();
        liveKit.startPublish();

    }

    public void endLive() {
        // Returns early once finishLiveSession has nulled liveFragment. Repeated calls from the
        // screen receiver, error handling or the exit dialog therefore end the live only once.
        if (liveFragment == null) {
            return;
        }
        int duration = liveFragment.getLiveDuration();
        long totalTime = liveFragment.getTotalTime();
        // Duration, praises and watches are read from the fragment before finishLiveSession
        // removes it, and are passed to the finish screen along with the ticket flag and category.
        ReplayFeed replayfeed = new ReplayFeed();
        replayfeed.duration = duration;
        replayfeed.relateid = relayInfo.liveId;
        replayfeed.praises = liveFragment.getPraises();
        replayfeed.watches = liveFragment.getWatches();
        replayfeed.author = CreateAuthorBeanHelper.createAuthor(false);

        ActivityJumpUtils.jumpLiveFinishActivity(this, replayfeed, totalTime, secretLiveBean != null && secretLiveBean.isTicketSecretLive(), liveFragment.getFinishInfo(), liveCategory);
        if (secretLiveBean != null && secretLiveBean.isSecretLive()) {
            EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtilsLite.getUserId(), Build.MODEL, replayfeed.duration);
        }
        // Pauses and releases the kit, removes the fragment and reports the stop with reason "1"
        // before the activity finishes.
        finishLiveSession("1");
        setResult(resultCode);
        finish();
        LivingLog.e("ywl", LiveActivity.class.getSimpleName() + "endlive");
        overridePendingTransition(0, 0);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    String coverUrl = "";
    boolean closeAllowed = false;

    public boolean isCloseAllowed() {

        return closeAllowed;
    }

    /**
     * A fixed file in the app directory, so each saved cover replaces the previous one.
     */
    public String getCoverSavePath() {
        return FileUtilsLite.getAppDir() + File.separator + "living_cover.jpg";
    }

    int tid = 0;
    String headerUrl = "";
    String content = "";
    double latitude = 0;
    double longitude = 0;

    boolean isOutside = false;
    private boolean needSaveLabel = true; // 是否保存话题的flag，默认保存
    /**
     * 开播相关信息
     */
    LiveRelayInfo relayInfo = new LiveRelayInfo();
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    private boolean firstStart = true;

    /**
     * Receives the what=1 state messages, and also runs the delayed tasks posted by the
     * resume-failure handler and by onStart.
     */
    private Handler handler = new WeakHandler(this);
    boolean frontCamera = false;
    boolean canLocate = false;

    int orientationType = 1;
    /**
     * setZoom and adjustZoom keep it between 0 and the camera maximum. switchCamera resets it to 1
     * locally without telling the kit.
     */
    private int zoomLevel = 1;


    public String getContent() {
        return content;
    }

    /**
     * Returns true when no kit exists, so callers assume a front camera until the kit can be
     * asked.
     */
    public boolean isFrontCameraSupported() {
        if (liveKit != null) {
            return liveKit.isSupportedCamerasFacingFront();
        }
        return true;
    }

    public void clearFragmentState() {

        if (liveFragment != null)
            liveFragment.clearState();
    }

    /**
     * Like isFrontCameraSupported, this defaults to true without a kit. The snapshot path uses it
     * to decide whether to mirror the cover.
     */
    public boolean isUsingFrontCamera() {
        if (liveKit != null) {
            return liveKit.isUseFrontCamera();
        }

        return true;
    }



    // 请求开播接口，开播在此
    public void startLiveRequest() {
        ModelRequestListener<Beans.LiveInfo> httpListener = new ModelRequestListener<Beans.LiveInfo>() {
            //开播出错
            @Override
            public void onFailure(HttpError error, int errno, String message, Beans.LiveInfo extra) {
                // Logs first, then ignores the reply if the activity is flagged destroyed. Errors
                // 1190 and 1191 open a real-name screen and finish without endLive. Every other
                // error shows a toast and then ends the live.
                LogManager.getInstance().write("LiveActivity/live/start--error");
                if (activityDestroyed) {
                    return;
                }
                String msg = UserNetHelper.getErrorMessage(errno, message);
                // 1105 shows the text mapped by UserNetHelper, 1099 shows the server message as
                // is, and any other code falls to a generic string.
                if (errno == 1105) {
                    ToastUtils.show(LiveActivity.this, msg);
                } else if (errno == 1190) {
                    UnApplyRealNameActivity.start(LiveActivity.this, 2);
                    finish();
                    return;
                } else if (errno == 1191) {
                    startActivity(new Intent(LiveActivity.this, RealNameUnAdultActivity.class));
                    finish();
                    return;
                } else if (errno == 1099) {
                    ToastUtils.show(LiveActivity.this, message);
                } else {
                    ToastUtils.show(LiveActivity.this, getResString(R.string.aq0));
                }
                endLive();
            }

            //开播正确响应
            @Override
            public void onResponse(Beans.LiveInfo response) {
                if (activityDestroyed) {
                    return;
                }
                // The pause, resume, stop and task reports all send this id, so they carry no live
                // id until a successful start has run.
                relayInfo.liveId = response.live.liveid;

                if (liveFragment != null) {
                    liveFragment.setLiveInfo(relayInfo.liveId, relayInfo.sn);
                    liveFragment.setRelayInfo(relayInfo);
                }

                // A non-empty header image from the intent becomes the cover that the fragment
                // reads through getLiveCover.
                if (!TextUtils.isEmpty(headerUrl)) {
                    coverUrl = headerUrl;
                }
                refreshWallet();
                LogManager.getInstance().write("LiveActivity/live/start--success");
                // Reports task 31 for this room, taking ticket and category from the first
                // taskticket entry when there is one. ext is built with the room id written raw,
                // e.g. {"roomid":123} for live id 123.
                if (taskManager != null) {
                    String roomId = relayInfo.liveId;
                    TaskReqBean bean = new TaskReqBean();
                    bean.taskid = 31;
                    if (response.taskticket != null && response.taskticket.size() > 0 && response.taskticket.get(0) != null) {
                        bean.ticket = response.taskticket.get(0).ticket;
                        bean.catestr = response.taskticket.get(0).catestr;
                    }
                    bean.uid = UserUtilsLite.getUserId();
                    bean.ext = "{\"roomid\":" + roomId + "}";
                    taskManager.reportTask(roomId, bean);
                }

                // Any text in the response is posted on the event bus for other subscribers.
                if (response.text != null) {
                    EventBusManager.getInstance().getBus().post(response.text);
                }
            }

            @Override
            public void onAsyncResponse(Beans.LiveInfo response) {

            }
        };

        String url = HttpConstant.FEED.START_LIVE;

        // Method 1 is paired with POST parameters, unlike the GET pause and resume calls.
        ModelRequest request = new ModelRequest(1, url, httpListener);

        request.addPostParameter("audio_mode", voiceMode ? "1" : "0");
        request.addPostParameter("background_id", backgroundId);
        request.addPostParameter("sn", relayInfo.sn);
        request.addPostParameter("content", content);
        // Real coordinates are sent only when the intent gave no province. With a province, the
        // point is sent as "0.0,0.0".
        if (TextUtils.isEmpty(relayInfo.province)) {
            request.addPostParameter("point", latitude + "," + longitude);
        } else {
            request.addPostParameter("point", "0.0,0.0");
        }
        if (!TextUtils.isEmpty(headerUrl))
            request.addPostParameter("image", headerUrl);
        request.addPostParameter("network", HttpUtilsLite.getNetworkName(BaseApplication.getContext()));

        // The size is always sent as 360 by 640, whatever the screen orientation.
        request.addPostParameter("width", String.valueOf(360));
        request.addPostParameter("height", String.valueOf(640));


        // Without a province from the intent, all four location fields come from Location. With
        // one, the intent's province and city are sent and district and location are empty.
        if (TextUtils.isEmpty(relayInfo.province)) {
            String province = Location.getProvince();
            request.addPostParameter("province", province);
            String city = Location.getCity();
            request.addPostParameter("city", city);
            String district = Location.getDistrict();
            request.addPostParameter("district", district);
            String address = Location.getAddress();
            request.addPostParameter("location", address);
        } else {
            String province = relayInfo.province;
            request.addPostParameter("province", province);
            String city = relayInfo.city;
            request.addPostParameter("city", city);
            request.addPostParameter("district", "");
            request.addPostParameter("location", "");
        }
        request.addPostParameter("usign", relayInfo.usign);
        String faceu = "N";
        request.addPostParameter("faceu", faceu);
        String noLink = "Y";
        request.addPostParameter("no_link", noLink);
        String ip = Location.getIp();
        request.addPostParameter("ip", ip);
        request.addPostParameter("position", canLocate ? "Y" : "N");
        if (!TextUtils.isEmpty(liveCategory)) {
            request.addPostParameter("livecate", liveCategory);
        }
        if (!needSaveLabel) {
            request.addPostParameter("label_mode", "1");
        }
        if (labels != null && labels.size() > 0) {
            request.addPostParameter("labels", JSONUtils.toJson(labels));
        }
        if (secretLiveBean != null) {
            // Type 1 is sent as non-private, and every other type as private.
            String privacy = secretLiveBean.type != 1 ? "Y" : "N";
            request.addPostParameter("privacy", privacy);
            String privacyExtends = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // Types 2, 3 and 4 become JSON with server types 3 (level), 1 (password) and 2
                // (price from ticket). For any other type the string stays empty and
                // privacy_extends is left out; a JSON exception likewise leaves it empty.
                switch (secretLiveBean.type) {
                    case 2:
                        jsonObject.put("type", 3);
                        jsonObject.put("level", secretLiveBean.level);
                        privacyExtends = jsonObject.toString();
                        break;
                    case 3:
                        jsonObject.put("type", 1);
                        jsonObject.put("password", secretLiveBean.password);
                        privacyExtends = jsonObject.toString();
                        break;
                    case 4:
                        jsonObject.put("type", 2);
                        jsonObject.put("price", secretLiveBean.ticket);
                        privacyExtends = jsonObject.toString();
                        break;
                    default:
                        break;
                }
            } catch (Throwable th) {
            }
            if (!TextUtils.isEmpty(privacyExtends)) {
                request.addPostParameter("privacy_extends", privacyExtends);
            }
        }

        // tid is only sent when the intent supplied a non-zero value.
        if (tid != 0) {
            request.addPostParameter("tid", String.valueOf(tid));
        }

        HttpClient.addRequest(request);
        LogManager.getInstance().write("LiveActivity/live/start");
    }

    private boolean flashOn = false;
    boolean snapshotPending = false;

    /**
     * The bridge handed to LiveFragment. The fragment reads camera and upload state and triggers
     * actions through it; the host-in, sticker, gesture and gift callbacks do nothing here.
     */
    LiveControlListener controlListener = new LiveControlListener() {

        @Override
        public int getZoom() {
            return zoomLevel;
        }

        @Override
        public boolean isZoomSupported() {
            if (liveKit != null)
                try {
                    // An SDK exception while checking zoom support is reported as unsupported
                    // rather than thrown to the fragment.
                    return liveKit.isSupporteZoom();
                } catch (Exception e) {
                    return false;
                }
            else return false;
        }

        @Override
        public void onLiveEnd(int type, String info) {
            showEndFragment(type, info);
        }

        @Override
        public void onLiveFinish(String time) {
            endLiveWithResult(time);
        }

        @Override
        public void onGestureCategorySelected(int gearType, FenleiArr fenleiArr) {

        }

        @Override
        public void setCloseCancelAllowed(boolean closeCancelAllow) {

        }

        @Override
        public UploadInfo getUploadInfo() {
            UploadInfo speedInfo = new UploadInfo();
            if(liveKit == null){
                return speedInfo;
            }

            // Works on a clone of the kit's transport map. A missing or unparsable speed becomes
            // 0, and a missing pushstatus defaults to 1.
            HashMap<String, String> infoMap = (HashMap<String, String>) liveKit.getTansportInfo().clone();
            speedInfo.speed = NumberUtils.parseLong(infoMap.get("speed"), 0L);
            int pushStatus = NumberUtils.parseInt(infoMap.get("pushstatus"), 1);
            // pushstatus 0 maps to state 3, 1 to 0, 2 to 1 and 3 to 2, and any other value to 0.
            // For example, a map without pushstatus yields state 0.
            switch (pushStatus) {
                case 0:
                    speedInfo.state = 3;
                    break;
                case 1:
                    speedInfo.state = 0;
                    break;
                case 2:
                    speedInfo.state = 1;
                    break;
                case 3:
                    speedInfo.state = 2;
                    break;
                default:
                    speedInfo.state = 0;
                    break;
            }
            return speedInfo;
        }

        @Override
        public void onSnapshotRequest() {
            requestSnapshot();
        }

        @Override
        public int getMaxZoom() {
            if (liveKit != null) {
                try {
                    // Returns 0 when there is no kit or the SDK throws, so the fragment sees no
                    // zoom range.
                    return liveKit.getCameraMaxZoom();
                } catch (Exception e) {

                    return 0;
                }
            } else
                return 0;
        }

        @Override
        public String getLiveCover() {
            return getCoverUrl();
        }

        @Override
        public String getLiveContent() {
            return getContent();
        }

        @Override
        public void onMuteClick() {
            toggleMute();
        }

        @Override
        public void onSwitchCameraClick() {
            switchCamera();
        }

        @Override
        public boolean isFrontCamera() {
            return isUsingFrontCamera();
        }

        @Override
        public int getScreenOrientation() {

            return orientationType;
        }

        @Override
        public boolean isFrontCameraAvailable() {

            return isFrontCameraSupported();
        }

        @Override
        public boolean canCloseLive() {

            return isCloseAllowed();
        }

        @Override
        public boolean isHostIn() {

            return false;
        }

        @Override
        public boolean canCaptureScreen() {

            return false;
        }

        @Override
        public void playGiftEffect(boolean isLogin, GiftEffectModel gift, EffectAnimCallback effectAnimCallback, boolean isNAvi) {
        }


        @Override
        public void setMirror(boolean ismirror) {
            if (liveKit == null) {
                return;
            }
            liveKit.setMirro(ismirror);
        }

        @Override
        public void onFlashLightClick() {
            toggleFlashLight();
        }

        @Override
        public boolean setZoom(int currentZoom) {
            boolean success = false;
            if (liveKit != null) {
                // Clamps the request into 0 to the camera maximum. With a maximum of 10, a request
                // of 15 becomes 10 and a request of -3 becomes 0. Without a kit nothing changes
                // and false is returned.
                zoomLevel = Math.min(currentZoom, liveKit.getCameraMaxZoom());
                zoomLevel = Math.max(zoomLevel, 0);
                liveKit.setZoom(zoomLevel);
                success = true;
            }
            return success;
        }

        @Override
        public void onLiveModeChange(int liveMode) {
            onLiveModeChanged(liveMode);
        }

        @Override
        public void onCloseLive(int state) {
            showExitDialog(state);
        }

        @Override
        public void onHostInStart() {
        }

        @Override
        public QHLiveCloudHostInEngine getHostInEngine() {
            return null;
        }

        @Override
        public void onHostInStop() {
        }

        @Override
        public void onEffectClear() {
        }

        @Override
        public void onStickerAdd(Sticker sticker) {

        }

        @Override
        public void onStickerTextChange(Sticker sticker) {

        }

        @Override
        public void onStickerMove(Sticker sticker) {

        }

        @Override
        public void onStickerDelete(Sticker sticker) {

        }

        @Override
        public void onLiveRelease() {

        }
    };

    public void onLiveModeChanged(int livemode) {

    }

    public void exitAndFinish() {
        // Same exit as back without a fragment: the result code is reset, then exitLive finishes
        // the activity.
        resultCode = Activity.RESULT_FIRST_USER;
        exitLive();
    }

    public void toggleFlashLight() {
        if (liveFragment == null) {
            return;
        }
        // The flash state is tracked only in flashOn and shown on the fragment's button before the
        // kit call. The flag flips after either branch.
        if (flashOn) {
            liveFragment.updateFlashState(false);
            closeFlashLight();
        } else {
            liveFragment.updateFlashState(true);
            openFlashLight();
        }
        flashOn = !flashOn;
    }

    boolean muted = false;

    public void toggleMute() {
        if (liveFragment == null) {
            return;
        }
        // Same pattern as the flash toggle. The first updateMicState argument is true when the
        // microphone is becoming live again.
        if (muted) {
            liveFragment.updateMicState(true, true);
            if (liveKit != null)
                liveKit.setMute(false);

        } else {
            liveFragment.updateMicState(false, true);
            if (liveKit != null)
                liveKit.setMute(true);

        }
        muted = !muted;
    }

    public void switchCamera() {
        if (liveFragment == null) {
            return;
        }
        // Refuses, with a toast, when the kit reports no front camera. Otherwise flash and zoom
        // are reset locally before the switch, and afterwards the fragment learns whether the new
        // camera has a flash.
        if (!isFrontCameraSupported()) {
            ToastUtils.show(this, StringUtils.getString(R.string.as6));
            return;
        }
        flashOn = false;
        liveFragment.updateFlashState(false);
        zoomLevel = 1;
        if (liveKit != null) {
            liveKit.switchCameraFacing();
            liveFragment.setFlashSupported(liveKit.isSupportedFlashLight());
        }

    }

    public void refreshFragment() {
        if (liveFragment != null) {
            liveFragment.refresh();
        }
    }

    public void requestSnapshot() {
        // Only raises the flag; the next preview frame in onPreviewFrame does the capture and
        // clears it.
        snapshotPending = true;
    }

    PhoneStatReceiver phoneReceiver = new PhoneStatReceiver();
    /**
     * Set by PhoneStatReceiver and checked in onPause and onResume. It is cleared in onResume and
     * onStart.
     */
    boolean pausedByPhone = false;

    /**
     * Called on every onStart and from onResume after a phone pause. The server resume request
     * goes out even without a kit, and mute is applied again after resumePublish so a muted anchor
     * stays muted.
     */
    public synchronized void resumeLive() {
        requestResumeLive();
        if (liveKit != null) {
            liveKit.resumePreview();
            liveKit.resumePublish();

            if (muted) {
                if (liveKit != null)
                    liveKit.setMute(true);
            }
        }
    }

    public void finishLiveSession(String relogin) {

       // The flash is switched off and the preview paused before the kit is stopped.
       closeFlashLight();
        if (liveKit != null) {
            liveKit.pausePreview();
        }

        // After this call liveKit is null, so later kit calls in this activity are skipped by
        // their null checks.
        stopLiveKit(0);
        if (liveFragment == null) {
            return;
        }
        int duration = liveFragment.getLiveDuration();
        liveFragment.onLiveStop();
        // The fragment is only removed when the activity is not already finishing, but the field
        // is nulled either way. That null is what makes endLive and endLiveWithResult run once.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction mTransaction = fm.beginTransaction();
            mTransaction.remove(liveFragment);
            mTransaction.commitAllowingStateLoss();
        }
        liveFragment = null;
        reportLiveStop(duration, relogin);
    }

    /**
     * Passes relogin through to stop: 0 from finishLiveSession and onDestroy, 1 or 2 from
     * showEndFragment. Nulling the field after release makes a second call do nothing.
     */
    private synchronized void stopLiveKit(int relogin) {

        if (liveKit != null) {
            liveKit.stop(relogin);
            liveKit.release();
            liveKit = null;
        }
    }

    @Override
    protected void onDestroy() {

        // Undoes the registrations made in onCreate. The stopLiveKit call here does nothing if an
        // end path has already released the kit.
        isLiveActive = false;
        AppEnvLite.setLiving(false);
        BanFinish.unregister(this);
        LivingLog.d("phone", "onDestroy");
        super.onDestroy();

        unregisterPhoneReceiver();

        unregisterReceiver(screenReceiver);

        NetworkStateManager.getInstance().unregister(this);

        destroyed = true;
        stopLiveKit(0);
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }

        if (taskManager != null) {
            taskManager.release();
        }
        // Resets the chat message-loss tracking and stops wallet callbacks to this destroyed
        // activity.
        ChatMessageLossManager.reset();
        MyWalletCache.getInstance().removeListener(this);
    }


    private LiveTaskManager taskManager;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        if (netWorkBean == null) {
            return;
        }
        // No toast is shown while resultCode is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            return;
        }
        String tip;
        // States -1, 0 and 1 share one tip, 2 and 3 another, and 4 a third. Other states show
        // nothing.
        switch (netWorkBean.state) {
            case -1:
            case 0:
            case 1:
                tip = StringUtils.getString(R.string.ath);
                ToastUtils.show(this, tip);
                break;
            case 2:
            case 3:
                tip = StringUtils.getString(R.string.ax7);
                ToastUtils.show(this, tip);
                break;
            case 4:
                tip = StringUtils.getString(R.string.ax8);
                ToastUtils.show(this, tip);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware zoom keys are consumed here and stepped through adjustZoom; every other key
        // goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_IN:
                adjustZoom(0);
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                adjustZoom(1);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void showExitDialog(final int state) {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        // The dialog text is set up by the fragment's helper. The state argument is not read in
        // the shown code.
        LiveFragment.setupExitDialog(liveFragment, dialog, StringUtils.getString(R.string.ar1));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(LiveActivity.this, Events.LIVE_CLOSE_CONFIRM);

                // Confirming marks the fragment as no longer living and closes it before endLive,
                // which still needs the fragment for the finish data.
                dialog.dismiss();
                if (liveFragment != null) {
                    liveFragment.setLiving(false);
                    liveFragment.close();
                }
                endLive();

            }

            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(LiveActivity.this, Events.LIVE_CLOSE_CANCEL);
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object object) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {

        LivingLog.d("phone", "onpause");
        // Posts a type 1 keyboard pause event on every pause. The stream itself is only paused
        // here when a phone broadcast has set pausedByPhone.
        super.onPause();
        CommentKeyboardPauseEvent event = new CommentKeyboardPauseEvent();
        event.type = 1;
        EventBusManager.getInstance().getBus().post(event);
        if (pausedByPhone) {
            if (liveFragment != null) {
                requestPauseLive();
                if (liveKit != null) {
                    liveKit.pausePreview();
                    liveKit.pausePublish();
                }

            }
        }
    }



    @Override
    protected void onResume() {
        // Screenshot listening is stopped on every resume, before the base class resumes.
        ScreenShotListenManager.getInstance().stopListen();
        super.onResume();
        if (pausedByPhone) {
            // Resumes only after a phone pause and then clears the flag, so a normal resume does
            // not send a second resume request.
            resumeLive();
            pausedByPhone = false;
        }
    }

    @Override
    protected void onStart() {
        // The flag is cleared on the first start; the rest of the method runs the same on every
        // start.
        if (firstStart) {
            firstStart = false;
        }

        LivingLog.d("phone", "onStart()");
        super.onStart();
        // Hides the soft keyboard 100 ms after start, and swallows any error from the input
        // manager.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (rootLayout != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootLayout.getApplicationWindowToken(), 0);
                    }
                } catch (Exception localException) {
                }
            }
        }, 100);
        // Runs on every start, including the first one before any live id exists, and clears a
        // pending phone pause.
        resumeLive();
        pausedByPhone = false;

    }

    @Override
    protected void onStop() {
        LivingLog.d("phone", "onStop");
        super.onStop();
        // When a live fragment is present, the server is told about the pause and both preview and
        // publish are paused. userBackground is called whenever a kit exists.
        if (liveFragment != null) {
            requestPauseLive();
            if (liveKit != null) {
                liveKit.pausePreview();
                liveKit.pausePublish();
            }
        }

        if (liveKit != null) {
            liveKit.userBackground();
        }

    }


    public void showEndFragment(int state, String message) {
        // Stops the kit with code 1 for state 0 and code 2 for any other state. After that liveKit
        // is null.
        if (state == 0) {
            stopLiveKit(1);
        } else {
            stopLiveKit(2);
        }

        if (liveKit != null)
            liveKit.pausePreview();

        if (liveFragment == null) {
            return;
        }
        final int duration = liveFragment.getLiveDuration();
        liveFragment.onLiveStop();
        // Replaces the live fragment with an end fragment in the same container, then nulls
        // liveFragment so the other end paths return early, and reports the stop with reason "1".
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mTransaction = fm.beginTransaction();
        mTransaction.remove(liveFragment);
        endFragment = NewEndFragment.newInstance(state, message);
        mTransaction.add(R.id.cja, endFragment);
        endFragment.attachActivity(this);
        mTransaction.commitAllowingStateLoss();
        liveFragment = null;
        reportLiveStop(duration, "1");
    }

    /**
     * Reports the stop for relayInfo.liveId. The listener ignores success, the async reply and
     * failure.
     */
    public void reportLiveStop(int duration, String finishReason) {
        ModelRequestListener<LiveAchievementBean> listener = new ModelRequestListener<LiveAchievementBean>() {
            @Override
            public void onResponse(LiveAchievementBean response) {
            }

            @Override
            public void onAsyncResponse(LiveAchievementBean liveAchievementBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, LiveAchievementBean response) {

            }
        };
        LiveStopManager.getInstance().reportStop(duration, relayInfo.liveId, finishReason, listener);
    }

    public void adjustZoom(int ZoonType) {
        if (liveKit == null || !liveKit.isSupporteZoom()) {
            return;
        }

        // Type 0 steps in and is capped at the camera maximum; type 1 steps out with a floor of 0.
        // Any other type leaves the value unchanged but still sends it to the kit. With a maximum
        // of 3 and level 3, type 0 stays at 3.
        switch (ZoonType) {
            case 0:
                zoomLevel += 1;
                if (zoomLevel > liveKit.getCameraMaxZoom())
                    zoomLevel = liveKit.getCameraMaxZoom();
                break;
            case 1:
                zoomLevel -= 1;
                if (zoomLevel < 0)
                    zoomLevel = 0;
                break;
        }
        liveKit.setZoom(zoomLevel);
    }

    public void endLiveWithResult(String time) {
        // Same flow as endLive, but passes the fragment's time string and true to the other
        // jumpLiveFinishActivity overload.
        if (liveFragment == null) {
            return;
        }
        int duration = liveFragment.getLiveDuration();
        long totalTime = liveFragment.getTotalTime();
        ReplayFeed replayfeed = new ReplayFeed();
        replayfeed.duration = duration;
        replayfeed.relateid = relayInfo.liveId;
        replayfeed.praises = liveFragment.getPraises();
        replayfeed.watches = liveFragment.getWatches();
        replayfeed.author = CreateAuthorBeanHelper.createAuthor(false);

        ActivityJumpUtils.jumpLiveFinishActivity(this, time, true, replayfeed, totalTime, secretLiveBean != null && secretLiveBean.isTicketSecretLive(), liveFragment.getFinishInfo(), liveCategory);
        if (secretLiveBean != null && secretLiveBean.isSecretLive()) {
            EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtilsLite.getUserId(), Build.MODEL, replayfeed.duration);
        }
        finishLiveSession("1");
        setResult(resultCode);
        finish();
        LivingLog.e("ywl", LiveActivity.class.getSimpleName() + "endlive");
        overridePendingTransition(0, 0);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) { // 开屏

            } else if ("android.intent.action.SCREEN_OFF".equals(action)) { // 锁屏
                // Locking the screen ends the whole live, not just a pause. Screen-on and
                // user-present are received but do nothing.
                endLive();
                LivingLog.d("phone", "Lock");

            } else if ("android.intent.action.USER_PRESENT".equals(action)) { // 解锁

            }
        }
    }

    /**
     * Background job that turns one raw preview frame into a rotated bitmap. It then either shows
     * the bitmap as the cover or saves it, optionally cropped, to filePath.
     */
    private class LocalSaveYUV implements InternetTask.ExecuteTaskInfo {

        byte[] data;
        int format;
        int width;
        int height;
        String filePath;
        int rotation;
        boolean needCrop = false;
        boolean toPreview = true;
        boolean mirror = false;

        public LocalSaveYUV(byte[] data, int format, int width, int height, int rotation, String filePath, boolean crop, boolean toPreview, boolean isFrontCamera) {
            this.data = null;
            this.needCrop = false;
            this.toPreview = true;
            this.mirror = false;
            this.data = data;
            this.format = format;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.filePath = filePath;
            this.needCrop = crop;
            this.toPreview = toPreview;
            // The front-camera flag becomes mirror, which flips the image horizontally after
            // rotation.
            this.mirror = isFrontCamera;
        }

        @Override
        public int doInBackground(Activity instance) {
            if (data != null) {
                int[] convertData = null;

                try {
                    // YV12 goes through YuvToRGB and NV21 through nv21ToArgb. Any other preview
                    // format returns without producing a bitmap.
                    switch (format) {
                        case ImageFormat.YV12:
                            convertData = YuvToRGB.yv12ToRgb(data, width, height);
                            break;
                        case ImageFormat.NV21:
                            convertData = new int[width * height];
                            nv21ToArgb(convertData, data, width, height);
                            break;
                        default:
                            return 0;
                    }
                } catch (Throwable th) {
                }
                try {
                    Matrix m = new Matrix();
                    // Rotation is applied first, so the mirror scale acts on the already-rotated
                    // image. If conversion threw, convertData is null, createBitmap fails, and the
                    // catch below swallows it.
                    m.postRotate(rotation);
                    // 前置摄像头反转图像
                    if (mirror) {
                        m.postScale(-1, 1);
                    }

                    // RGB_565 drops the alpha written by nv21ToArgb. The second createBitmap
                    // applies the matrix with filtering.
                    Bitmap bitmap = Bitmap.createBitmap(convertData, width, height, Bitmap.Config.RGB_565);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
                    if (toPreview) {//预览
                        showCoverBitmap(bitmap);
                    } else {
                        if (needCrop) {
                            bitmap = cropTo16x9(bitmap);
                        }
                        GlobalFunctions.saveBitmap(bitmap, filePath);
                    }
                } catch (Throwable th) {

                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(int i, Activity instance) {
            // The task reports nothing back; both callbacks only check destroyed and return.
            if (destroyed) {
                return;
            }

        }

        @Override
        public void onCancelled(int i, Activity instance) {
            if (destroyed) {
                return;
            }

        }
    }

    private Bitmap cropTo16x9(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap result = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // hWScale is height over width, compared with 9/16. For 720x1280, 1.78 is at least 0.5625,
        // so the height is cut to 720*9/16=405 starting at row (1280-405)/2=437. For 1920x720, the
        // ratio 0.375 is lower, so the width is cut to 1280 from column 320.
        float hWScale = height / (float) width;
        try {
            //当比例大于9比16，需裁掉部分高度   当比例小于9比16  裁剪两边宽度
            if (Float.compare(hWScale, 0.5625f) >= 0) {
                int cutHeight = width * 9 / 16;
                result = Bitmap.createBitmap(bitmap, 0, (height - cutHeight) / 2, width, cutHeight);
            } else {
                int cutWidth = height * 16 / 9;
                result = Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, 0, cutWidth, height);
            }
        } catch (Throwable th) {
        }
        // Returns null when the input is null or createBitmap throws.
        return result;
    }

    private void showCoverBitmap(Bitmap bitmap) {
        // Dropped when no live fragment is attached, for example after the live has ended.
        if (liveFragment != null) {
            liveFragment.setCoverBitmap(bitmap);
        }
    }

    @Override
    public void onGetWalletSuccess(WalletBean walletBean) {
        // Income is stored on relayInfo as a string. The fragment is only updated while it exists
        // and the string is non-empty.
        if (relayInfo != null)
            relayInfo.income = String.valueOf(walletBean.account.getIncome());
        if (liveFragment != null) {
            if (relayInfo != null && !TextUtils.isEmpty(relayInfo.income))
                liveFragment.updateIncome(walletBean.account.datetime, relayInfo.income);
        }
    }


    public static void nv21ToArgb(int[] rgba, byte[] yuv420sp, int width, int height) {
        // NV21 stores width*height luma bytes first, followed by interleaved V,U pairs, one pair
        // per 2x2 block. For each row, uvp starts at frameSize + (line/2)*width, so two rows share
        // one chroma row.
        final int frameSize = width * height;

        int y1192, r, g, b, r10, g10, b10;

        for (int line = 0, yp = 0; line < height; line++) {
            int uvp = frameSize + (line >> 1) * width, u = 0, v = 0;
            for (int pix = 0; pix < width; pix++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) y = 0;
                // A new V,U pair is read on every even pixel and reused for the odd pixel after
                // it.
                if ((pix & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                // Fixed-point products are clamped to 0..262143, an 18-bit range. The shifts then
                // take bits 10-17 of each channel into the red, green and blue bytes.
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                r10 = r < 0 ? 0 : (r > 262143) ? 262143 : r;
                g10 = g < 0 ? 0 : (g > 262143) ? 262143 : g;
                b10 = b < 0 ? 0 : (b > 262143) ? 262143 : b;
                // Example: luma byte 16 with chroma 128 gives y=u=v=0 and black 0xff000000. Luma
                // 235 gives y=219 and y1192=261048, which is 254 after >>10, so the pixel is
                // 0xfffefefe.
                rgba[yp] = (0xff000000) | ((r10 << 6) & 0xff0000) | ((g10 >> 2) & 0xff00) | ((b10 >> 10) & 0xff);
            }
        }
    }

    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            // Every broadcast other than an outgoing call, that is every PHONE_STATE change
            // whatever call state it carries, marks the stream as paused by phone. onPause and
            // onResume act on that mark.
            if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

                LivingLog.d("phone", "2222all In");

                pausedByPhone = true;

            }

        }
    }

    public void registerPhoneReceiver() {
        try {
            // Listens for phone state changes and outgoing calls. Registration failures are
            // swallowed, as they are for unregistering below.
            IntentFilter localIntentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            localIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            registerReceiver(phoneReceiver, localIntentFilter);
        } catch (Exception localException2) {
        }
    }

    public void unregisterPhoneReceiver() {
        try {
            unregisterReceiver(phoneReceiver);
        } catch (Exception localException1) {
        }
    }

}
