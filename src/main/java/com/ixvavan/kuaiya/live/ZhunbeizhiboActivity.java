/*
 * Runs the camera preview screen shown before going live. It reads the launch extras, sets up the
 * render view, checks real-name and adult verification, and then adds a PrepareLiveFragment, which
 * calls back into this activity through OnPrepareLiveCallback. Five beauty level fields and the
 * beautyParams map are loaded from saved values and pushed to the render view each time one
 * changes. The camera preview is started from a handler post that sets cameraReady, and camera
 * switching and relayout wait for that flag. When the live starts, the preview is captured into a
 * static bitmap and the camera is released; receivers and event-bus registrations made in onCreate
 * are undone in onDestroy.
 */
package com.ixvavan.kuaiya.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.byteeffect.RenderItemInfoInit;
import com.bralefen.detail.OrientationInfo;
import com.bralefen.live.OnPrepareLiveCallback;
import com.bralefen.live.PrepareLiveFragment;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.dialog.NotSupportOldPhoneLive;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.hd.BeautyConstant;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.utils.FilterUtilsLite;
import com.bralefen.main.prepare.PrepareLivingBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.music.MusicManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.HomeKeyEventBroadCastReceiverLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.kmusic.fragment.MyMusicMVActivity;
import com.ixvavan.kuaiya.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/activity/preparelive")
public class ZhunbeizhiboActivity extends BaseFragmentActivity implements WeakHandler.IHandler, View.OnClickListener, OnPrepareLiveCallback {
    static {
        // Runs once, when the class is loaded, before any instance is created.
        QhvcSdkHelper.getInstance().init();
    }

    /**
     * Extra key for a PrepareLivingBean parcelable; addPrepareFragment reuses it as the key when
     * forwarding the same bean in the fragment arguments.
     */
    public static String prepareKey = "intent_prepare_key";
    /**
     * Only assigned here, so finishWithDelay always reports 1 through setResult.
     */
    private int resultCode = 1;
    private OrientationEventListener orientationListener;
    /**
     * Last raw angle reported by the orientation listener, in degrees, or
     * OrientationEventListener.ORIENTATION_UNKNOWN when the device lies flat; handed to the
     * fragment except in PK mode.
     */
    private int deviceOrientation;
    private PrepareLiveFragment prepareFragment;
    /**
     * Set by parseIntent; onCreate acts only on JUMP_NORMAL, JUMP_LIVE and JUMP_LIVE_PK, so any
     * other value leaves the screen without a prepare fragment.
     */
    private String jumpType = "JUMP_NORMAL";
    private String labelTab = null;
    /**
     * Forwarded to setLabelTab; parseIntent clears it when the label comes from the prepare bean.
     */
    private Boolean needSaveLabelTab = true;
    private boolean skipVerify;
    private PrepareLivingBean prepareBean = null;
    /**
     * Used only to post runnables so they run after the current main-thread work finishes;
     * handleMessage does nothing.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Registered under a key built from this instance's hashCode, so a close broadcast sent by
     * another instance of this screen reaches it.
     */
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();

    /**
     * Current beauty levels. After a setter runs each one is 0 or within 0.05..1;
     * loadBeautyDefaults assigns saved values without that range check.
     */
    float smoothLevel = 0.0f;
    float whitenLevel = 0.0f;
    private float slimLevel = 0.0f;
    private float ruddyLevel = 0.0f;
    private float filterLevel = 0f;

    /**
     * True only while onPause has paused the renderer, so onResume resumes it exactly once for
     * each such pause.
     */
    private AtomicBoolean renderPaused = new AtomicBoolean(false);
    /**
     * Only onResume writes it here, resetting it to false, so the renderer is paused in onPause
     * only if this flag is set to true between a resume and the next pause.
     */
    public AtomicBoolean stopRenderOnPause = new AtomicBoolean(false);
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which onCreate registers it for, and closes the
     * screen with the usual delay.
     */
    private HomeKeyEventBroadCastReceiverLite homeKeyReceiver = new HomeKeyEventBroadCastReceiverLite(new HomeKeyEventBroadCastReceiverLite.Listener() {
        @Override
        public void onHomeKeyPressed() {
            finishWithDelay();
        }
    });
    IVideoRenderViewInterface renderView;

    /**
     * Stops the camera, then stream slot 0, then pauses the renderer. The null check covers calls
     * made before initView has assigned renderView.
     */
    private void releaseRender() {
        if (renderView != null) {
            renderView.stopCamera();
            renderView.stopLive(0);
            renderView.onPause();
        }
    }

    /**
     * Sets the result right away but finishes only after 600 ms, and skips the finish if the
     * activity is already finishing or closed; e.g. onBackPressed finishes at once, so its delayed
     * finish does nothing.
     */
    private void finishWithDelay() {
        setResult(resultCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !closed) {
                    finish();
                    overridePendingTransition(0, R.anim.c6);
                }
            }
        }, 600);

    }

    /**
     * A bean with a non-empty livelabel takes precedence and returns early, so JUMP_TYPE,
     * LABEL_TAB and intent_skip_verify are not read and skipVerify stays false. Example:
     * bean.livelabel "music" gives JUMP_LIVE, labelTab "music" and needSaveLabelTab false.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(prepareKey)) {
                prepareBean = intent.getParcelableExtra(prepareKey);
                if (prepareBean != null && !TextUtils.isEmpty(prepareBean.livelabel)) {
                    jumpType = "JUMP_LIVE";
                    labelTab = prepareBean.livelabel;
                    needSaveLabelTab = false;
                    return;
                }
            }
            // A missing JUMP_TYPE extra falls back to JUMP_NORMAL.
            if (intent.hasExtra("JUMP_TYPE")) {
                jumpType = intent.getStringExtra("JUMP_TYPE");
            } else {
                jumpType = "JUMP_NORMAL";
            }
            // Stays true unless the extra is present and false.
            if (intent.hasExtra("INTENT_NEEDSAVE_LABEL_TAB")) {
                needSaveLabelTab = intent.getBooleanExtra("INTENT_NEEDSAVE_LABEL_TAB", true);
            }
            if (intent.hasExtra("LABEL_TAB")) {
                labelTab = intent.getStringExtra("LABEL_TAB");
            }
            skipVerify = intent.getBooleanExtra("intent_skip_verify", false);
        }
    }

    /**
     * Reads the saved levels using the same keys that onBeautyLevelChanged maps to each field;
     * only the filter value passes through convertFilterLevel.
     */
    private void loadBeautyDefaults() {
        smoothLevel = ChooseBeautyView.getBeautyValue(555);
        whitenLevel = ChooseBeautyView.getBeautyValue(556);
        slimLevel = ChooseBeautyView.getBeautyValue(559);
        ruddyLevel = ChooseBeautyView.getBeautyValue(557);
        filterLevel = ByteEffectViewManager.instance.convertFilterLevel(ChooseBeautyView.getBeautyValue(560));
    }

    private boolean isJumpLivePk() {
        return "JUMP_LIVE_PK".equals(jumpType);
    }

    /**
     * Static so that it is still readable after this activity finishes; each capture replaces it,
     * and recycleScreenshot frees it first.
     */
    public static Bitmap previewBitmap = null;

    /**
     * Recycles the bitmap if it has not already been recycled, clears the reference and ignores
     * any exception.
     */
    public static void recycleScreenshot() {
        try {
            if (previewBitmap != null) {
                if (!previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                }
                previewBitmap = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The view with id qh must implement IVideoRenderViewInterface, because it is cast without a
     * check.
     */
    private void initView() {
        final View previewView = findViewById(R.id.qh);
        renderView = (IVideoRenderViewInterface) previewView;
        renderView.init(this);
        renderView.setRenderListener(new IVideoRenderListener() {
            @Override
            public void onFirstFrameAvailable(String uuid, int type, String url, RenderItemInfo.RenderType renderType) {
                if (prepareFragment != null) {
                    prepareFragment.setFrontCamera(renderView.isFrontCamera());
                }
                if (renderView != null) {
                    renderView.setLiveMirror(PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));

                    DefaultEffectInit.initDefaultEffect(renderView,
                            smoothLevel,
                            whitenLevel, slimLevel, ruddyLevel, filterLevel);

                }
            }

            @Override
            public void onBufferingStart(String s, int i, String s1) {

            }

            @Override
            public void onBufferingStop(String s, int i, String s1) {

            }

            @Override
            public void onBufferingProgress(String s, int i, String s1, int i1) {

            }

            @Override
            public void onError(int i, long l) {

            }

            @Override
            public void onCompletion() {

            }

            @Override
            public void onInfo(int i, long l) {

            }

            @Override
            public void notifyToast(String s, int i) {

            }

            @Override
            public void onSizeChanged(int i, int i1) {

            }

            @Override
            public void onItemSizeChanged(int i, Rect rect) {

            }

            @Override
            public void onSeiMeta(int i, long l, byte[] bytes) {

            }

            @Override
            public void onTargetFrame(byte[] bytes, int i, int i1) {

            }

            @Override
            public void onShowVirtualLive(boolean b, boolean b1) {

            }

            // When the effect engine fails, the effect feature is turned off, a notice is shown
            // and the level fields are reloaded from saved values.
            @Override
            public void onByteEffectError(int i, Object o) {
                ChooseBeautyView.setByteEffectEnabled(false);
                ByteEffectConfig.showByteOutDate(ZhunbeizhiboActivity.this, o);
                loadBeautyDefaults();
            }

            @Override
            public void onCustomizeSeiMeta(int i, byte[] bytes, byte[] bytes1) {

            }

            @Override
            public void onCocosInited(String s) {

            }

            @Override
            public void onCocosStop(String s) {

            }

            @Override
            public void onCocosCommonNotify(String s, int i) {

            }

            @Override
            public void onCocosError(String s) {

            }

            @Override
            public int onCocosCallSecureAPI(String s, JSONObject jsonObject) {
                return 0;
            }
        });
        renderView.setAutoCalcLayoutWhenLandscapeVideo(false);

        // On each layout change, slot 0 is resized to the view's new size. Example: left 0, top 0,
        // right 1080, bottom 1920 gives a 1080x1920 window, shown in CLIP mode.
        previewView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                Rect window = new Rect(0, 0, i2 - i, i3 - i1);
                renderView.setViewLayoutAndMode(0, window, IVideoRenderViewInterface.DisplayMode.CLIP);
            }
        });
    }

    /**
     * Builds the fragment. PK mode always passes orientation 0; other modes pass the last sensed
     * angle. commitAllowingStateLoss does not throw when this runs from a posted runnable after
     * state has been saved.
     */
    private void addPrepareFragment(boolean fromLivePk) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Bundle arguments = new Bundle();

        if (isJumpLivePk()) {
            arguments.putInt("orientation", 0);
        } else {
            arguments.putInt("orientation", deviceOrientation);
        }
        arguments.putParcelable(prepareKey, prepareBean);
        prepareFragment = new PrepareLiveFragment();
        prepareFragment.setFrontCamera(renderView.isFrontCamera());
        prepareFragment.setPrepareMode(true);
        prepareFragment.setCallback(this);
        prepareFragment.setLabelTab(labelTab, needSaveLabelTab);
        prepareFragment.setLivePk(fromLivePk);
        prepareFragment.setArguments(arguments);
        transaction.add(R.id.a3k, prepareFragment, "PrepareLiveFragmentTag");
        transaction.commitAllowingStateLoss();
        // If neither check is true, the preview is not started, cameraReady stays false, and
        // switching camera or relayout do nothing.
        if (ChooseBeautyView.shouldStartPreview() || PrepareLiveFragment.shouldStartPreview()) {
            startRenderPreview();
        }
    }

    /**
     * Posted to the handler and skipped until startRenderPreview has set cameraReady; it
     * re-applies slot 0 at the view's current size.
     */
    public void relayoutPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cameraReady) {
                    return;
                }
                Rect rt = new Rect(0, 0, renderView.getViewWidth(), renderView.getViewHeight());
                renderView.setViewLayoutAndMode(0, rt, IVideoRenderViewInterface.DisplayMode.CLIP);
                renderView.onConfigurationChanged();
            }
        });
    }

    @Override
    public void onClosePrepare() {
        finishWithDelay();
    }

    /**
     * Blocks the calling thread for up to 3000 ms while it waits for the screenshot callback. If
     * the callback comes on another thread, it cannot notify before wait starts, because the lock
     * is held until wait releases it. On timeout, previewBitmap may stay null.
     */
    public void captureBackground() {
        recycleScreenshot();
        try {
            final Object lock = new Object();
            synchronized (lock) {
                renderView.snapScreen(new IVideoRenderViewInterface.IScreenshotListener() {
                    @Override
                    public void onScreenshot(Bitmap bmp) {
                        previewBitmap = bmp;
                        LivingLog.log("ZhunbeizhiboActivity", "onScreenshot FINISH");
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                try {
                    lock.wait(3000);
                } catch (Exception e) {
                    Log.e("ZhunbeizhiboActivity", "makePreviewBackground WAIT", e);
                }
            }
        } catch (Exception e) {
            // On failure, drops any bitmap already set so that no partial result is left behind.
            recycleScreenshot();
        }
        LivingLog.log("ZhunbeizhiboActivity", "makePreviewBackground FINISH");
    }

    /**
     * Posted to the handler. It sizes slot 0 to the full display metrics rather than to the view,
     * takes the camera facing from preferences, and sets cameraReady last so that the other camera
     * actions only run once the stream has been added.
     */
    public void startRenderPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                RenderItemInfo info = new RenderItemInfo();
                info.frontCamera = PreferenceManager.isFrontCamera();
                info.uid = UserUtilsLite.getUid();
                info.renderType = RenderItemInfo.RenderType.LinkGL;
                RenderItemInfoInit.init(info);
                Rect rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
                renderView.addLive(info, 0, rect, false);
                renderView.setLiveMirror(false);
                if (prepareFragment != null) {
                    prepareFragment.setFrontCamera(renderView.isFrontCamera());
                }
                cameraReady = true;
            }
        });
    }

    @Override
    public void onStartLive() {
// 先截取背景
        captureBackground();
        // Runs after captureBackground has returned, so the snapshot is taken while the preview is
        // still running.
        releaseRender();
    }

    public boolean cameraReady = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (prepareFragment != null) {
            prepareFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first. finishWithDelay then sets the result, and super
        // finishes right away, so the delayed finish finds isFinishing and does nothing.
        if (prepareFragment != null) {
            prepareFragment.onBackPressed();
        }
        finishWithDelay();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySoftInputMode(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tells any other open instance of this screen to close. This is sent before this instance
        // registers its own receiver, so it does not close itself.
        CloseCameraActivityBroadCastReceiver.sendCloseBroadcast(this, "ZhunbeizhiboActivity" + hashCode());
        loadBeautyDefaults();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.dy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!EventBusManager.getInstance().getPrimaryBus().isRegistered(ZhunbeizhiboActivity.this)) {
            EventBusManager.getInstance().getPrimaryBus().register(ZhunbeizhiboActivity.this);
        }
        orientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int i) {
                deviceOrientation = i;
            }
        };

        // Music follows the saved preference only above API 20; on older versions it is turned
        // off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            MusicManager.enabled = PreferenceManager.isMusicEnabled();
        } else {
            MusicManager.enabled = false;
        }
        parseIntent();
        initView();

        // Verification is posted, so it runs after onCreate has finished. Only JUMP_LIVE_PK passes
        // true, which marks the fragment as PK and fixes its orientation at 0.
        switch (jumpType) {
            case "JUMP_NORMAL":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndStart(false);
                    }
                });
                break;
            case "JUMP_LIVE":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndStart(false);
                    }
                });
                break;
            case "JUMP_LIVE_PK":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndStart(true);
                    }
                });
                break;
            default:
                break;
        }

        FaceuListManager.getInstance().loadList();
        LivingLog.log("dev-prepare", "----------------------prepare onCreate");
        registerReceiver(homeKeyReceiver, new
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        if (!EventBusManager.getInstance().getSecondaryBus().isRegistered(ZhunbeizhiboActivity.this)) {
            EventBusManager.getInstance().getSecondaryBus().register(ZhunbeizhiboActivity.this);
        }
        // A close broadcast from a newer instance releases the camera and finishes at once, with
        // no delay, unless this activity is already finishing.
        closeCameraReceiver.register(this, "ZhunbeizhiboActivity" + hashCode(), new CloseCameraActivityBroadCastReceiver.Listener() {
            @Override
            public void onClose() {
                if (!isFinishing()) {
                    releaseRender();
                    finish();
                }
            }
        });
    }

    /**
     * Undoes what onCreate registered: the close receiver, both event buses and the home-key
     * receiver. It also stops the orientation listener, releases the camera and detaches the
     * render listeners before the super call.
     */
    @Override
    protected void onDestroy() {
        closeCameraReceiver.unregister(this);
        if (prepareFragment != null) {
            prepareFragment.release();
            prepareFragment.setActivityDestroyed(true);
        }

        if (EventBusManager.getInstance().getPrimaryBus().isRegistered(ZhunbeizhiboActivity.this)) {
            EventBusManager.getInstance().getPrimaryBus().unregister(ZhunbeizhiboActivity.this);
        }

        orientationListener.disable();
        orientationListener = null;

        releaseRender();

        unregisterReceiver(homeKeyReceiver);

        if (EventBusManager.getInstance().getSecondaryBus().isRegistered(ZhunbeizhiboActivity.this)) {
            EventBusManager.getInstance().getSecondaryBus().unregister(ZhunbeizhiboActivity.this);
        }
        if (renderView != null) {
            renderView.setRenderListener(null);
            renderView.setMountsListener(null);
        }

        super.onDestroy();
    }

    /**
     * The super call is skipped on purpose, so neither the view hierarchy nor the fragment state
     * is saved into the bundle.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle bundle) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        int type = bean.type;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrientationInfo event) {
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    protected void onPause() {
        if (stopRenderOnPause.get()) {
            if (renderView != null) {
                renderView.onPause();
            }
            renderPaused.set(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        stopRenderOnPause.set(false);
        if (renderPaused.get()) {
            if (renderView != null) {
                renderView.onResume();
            }
            renderPaused.set(false);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (!isJumpLivePk()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
        super.onStart();

        MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
        minisizeWatchInfo.setType(0);
        EventBusManager.getInstance().getSecondaryBus().post(minisizeWatchInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isJumpLivePk()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onSwitchCamera() {
        if (!cameraReady) {
            return;
        }
        renderView.switchCamera();
        PreferenceManagerLite.setBoolean("live_is_front_camera", renderView.isFrontCamera());
        if (prepareFragment != null) {
            prepareFragment.setFrontCamera(renderView.isFrontCamera());
        }
        if (renderView.isFrontCamera()) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_front_camera");
        } else {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_back_camera");
        }
    }

    @Override
    public void onResetEffect() {
        loadBeautyDefaults();
        if (renderView != null) {
            DefaultEffectInit.initDefaultEffect(renderView,
                    smoothLevel,
                    whitenLevel, slimLevel,
                    ruddyLevel, filterLevel, beautyParams);
        }
    }

    @Override
    public void applyDefaultBeauty() {
        if (renderView != null) {
            DefaultEffectInit.initDefaultBeautyEffect(renderView,
                    smoothLevel,
                    whitenLevel,
                    slimLevel,
                    ruddyLevel,
                    filterLevel);
        }
    }

    /**
     * Order of checks. First, a user who is real-name verified but not adult verified is sent to
     * the under-age screen unless skipVerify is set. Next, with real-name checking on and no skip,
     * an unverified user is sent to verification. Otherwise the fragment is added. Example:
     * verified, adult and checking on gives the fragment.
     */
    public void checkRealNameAndStart(boolean isLivePk) {
        LogUtils.log("j-realname", " 是否通过了实名认证 " + UserUtilsLite.isRealNameVerified() +
                " 是否开启强制认证: " + PreferenceManager.isForceRealNameEnabled() +
                " 是否开启了实名认证 " + PreferenceManager.isRealNameEnabled() +
                " 是否通过了未成年人认证 " + UserUtils.isAdultVerified() +
                " 是否支持H5认证 " + (PreferenceManager.getH5AuthSupport() == 1));
        if (UserUtilsLite.isRealNameVerified() && !UserUtils.isAdultVerified()) {
            //已经实名认证但是没有成年
            if (!skipVerify) {
                Intent intent = new Intent(this, RealNameUnAdultActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        //如果开启了实名认证
        if (PreferenceManager.isRealNameEnabled() && !skipVerify) {
            if (UserUtilsLite.isRealNameVerified()) {
                addPrepareFragment(isLivePk);
            } else {
                //跳转到实名认证页面
                Intent intent = new Intent(this, UnApplyRealNameActivity.class);
                // Passes the caller's flags on to the verification screen and marks the request as
                // coming from here, with the current jump type, so the flow can be resumed later.
                intent.putExtra("ActivityH5Dispatch", ZhunbeizhiboActivity.this.getIntent().getBooleanExtra("ZhunbeizhiboActivity", false));
                intent.putExtra("MyMusicMVActivity", ZhunbeizhiboActivity.this.getIntent().getBooleanExtra("MyMusicMVActivity", false));
                intent.putExtra("ZhunbeizhiboActivity", true);
                intent.putExtra("JUMP_TYPE", jumpType);
                startActivity(intent);

                finish();
            }
        } else {
            addPrepareFragment(isLivePk);
        }
    }


    private void applySoftInputMode(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Stores the value under the key for its type in beautyParams and reapplies all levels with
     * beauty type 1.
     */
    @Override
    public void onBeautyParamChanged(int type, float value) {
        if (renderView != null) {
            beautyParams.put(BeautyConstant.getKey(type), value);

            renderView.setBeauty(smoothLevel, whitenLevel, slimLevel, ruddyLevel, filterLevel, beautyParams, 1);
        }
    }

    @Override
    public void onFilterChanged(String fileName, float intensity) {
        if (renderView != null) {
            // Applies the named filter file at the given intensity.
            renderView.setFilter(1, fileName, intensity);
        }
    }

    @Override
    public void onAuxFilterChanged(String filterName, int position) {
        if (renderView != null) {
            // Turns the filter name into a path before applying it at the given position.
            renderView.setAuxFilter(FilterUtilsLite.getFilterPath(filterName), position);
        }
    }

    @Override
    public void showPreview() {
        if (renderView != null) {
            // Both preview toggles act on slot 0, the same slot that startRenderPreview adds.
            renderView.setPreviewVisibleByPos(0, true, false);
        }
    }


    @Override
    public void hidePreview() {
        if (renderView != null) {
            renderView.setPreviewVisibleByPos(0, false, false);
        }
    }

    /**
     * Uses the same keys as loadBeautyDefaults; any other key is ignored.
     */
    @Override
    public void onBeautyLevelChanged(int key, float value) {
        switch (key) {
            case 555:
                setSmoothLevel(value);
                break;
            case 556:
                setWhitenLevel(value);
                break;
            case 557:
                setRuddyLevel(value);
                break;
            case 559:
                setSlimLevel(value);
                break;
            case 560:
                setFilterLevel(value);
                break;
        }
    }

    @Override
    protected void onPageShow() {
        // Page show and hide reach the fragment only after it reports pageReady.
        if (prepareFragment != null && prepareFragment.pageReady) {
            prepareFragment.onPageShow();
        }
    }

    @Override
    protected void onPageHide() {
        if (prepareFragment != null && prepareFragment.pageReady) {
            prepareFragment.onPageHide();
        }
    }


    /**
     * Values below 0.05 or above 1 become 0. Example: 0.03 gives 0, 1.2 gives 0 and 0.5 stays 0.5.
     * All five levels are then pushed to the render view together.
     */
    public void setSlimLevel(float level) {
        if (level < 0.05f || level > 1) {
            this.slimLevel = 0;
        } else {
            this.slimLevel = level;
        }
        if (renderView != null) {
            renderView.setBeauty(smoothLevel, whitenLevel, slimLevel, ruddyLevel, filterLevel, beautyParams, EffectConstant.getBeautyType());
        }
    }

    /**
     * Same clamp rule as setSlimLevel, applied to smoothing.
     */
    public void setSmoothLevel(float level) {
        if (level < 0.05f || level > 1) {
            this.smoothLevel = 0;
        } else {
            this.smoothLevel = level;
        }
        if (renderView != null) {
            renderView.setBeauty(smoothLevel, whitenLevel, slimLevel, ruddyLevel, filterLevel, beautyParams, EffectConstant.getBeautyType());
        }
    }

    /**
     * Same clamp rule as setSlimLevel, applied to whitening.
     */
    public void setWhitenLevel(float level) {
        if (level < 0.05f || level > 1) {
            this.whitenLevel = 0;
        } else {
            this.whitenLevel = level;
        }
        if (renderView != null) {
            renderView.setBeauty(smoothLevel, whitenLevel, slimLevel, ruddyLevel, filterLevel, beautyParams, EffectConstant.getBeautyType());
        }
    }

    /**
     * Same clamp rule as setSlimLevel, applied to the filter level.
     */
    public void setFilterLevel(float level) {
        if (level < 0.05f || level > 1) {
            this.filterLevel = 0;
        } else {
            this.filterLevel = level;
        }
        if (renderView != null) {
            renderView.setBeauty(smoothLevel, whitenLevel, slimLevel, ruddyLevel, filterLevel, beautyParams, EffectConstant.getBeautyType());
        }
    }

    /**
     * Same clamp rule as setSlimLevel, applied to ruddiness.
     */
    public void setRuddyLevel(float level) {
        if (level < 0.05f || level > 1) {
            this.ruddyLevel = 0;
        } else {
            this.ruddyLevel = level;
        }
        if (renderView != null) {
            renderView.setBeauty(smoothLevel, whitenLevel, slimLevel, ruddyLevel, filterLevel, beautyParams, EffectConstant.getBeautyType());
        }
    }

    /**
     * Extra beauty values keyed by BeautyConstant.getKey(type). Entries are added or overwritten
     * here and never removed, and every setBeauty call sends the whole map.
     */
    Map<String, Float> beautyParams = new HashMap<>();

    /**
     * Entry point from other screens. Unsupported hardware gets a notice and stops; otherwise the
     * activity starts only after live permissions are granted, and a denied request does nothing.
     * Callers from MyMusicMVActivity are flagged with an extra.
     */
    public static void startPrepareLive(final Activity activity,
                                        final String jumpType,
                                        final String labelTab,
                                        final boolean savelLabelTab) {
        if (!HardwareSupport.isSupported()) {
            NotSupportOldPhoneLive notSupportOldPhoneLive = new NotSupportOldPhoneLive(activity);
            notSupportOldPhoneLive.show();
            return;
        }
        new PermissionManager().requestLivePermissions(activity, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("JUMP_TYPE", jumpType);
                if (!TextUtils.isEmpty(labelTab)) {
                    intent.putExtra("LABEL_TAB", labelTab);
                }
                intent.putExtra("INTENT_NEEDSAVE_LABEL_TAB", savelLabelTab);
                if (activity instanceof MyMusicMVActivity) {
                    intent.putExtra("MyMusicMVActivity", true);
                }
                intent.setClass(activity, ZhunbeizhiboActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onFail() {
            }
        });
    }
}
