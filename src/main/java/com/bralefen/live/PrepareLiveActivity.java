/*
 * Runs the screen shown before a live broadcast: a camera preview with beauty, filter and
 * virtual-background effects, plus the fragment that holds the setup controls. The static launch
 * entry checks hardware and permissions before starting the activity. onCreate reads the intent
 * extras, and for the live and PK jump types it runs a real-name check that either routes to
 * another screen or adds the fragment. Adding the fragment queues the creation of the camera
 * widget on the render engine. The fragment's callbacks then change the effect strengths and modes
 * on that widget, and the lifecycle methods pause, resume and release the engine.
 */
package com.bralefen.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.byteeffect.DefaultEffectInit;
import com.bralefen.byteeffect.RenderItemInfoInit;
import com.bralefen.detail.OrientationInfo;
import com.bralefen.env.WidgetZorder;
import com.bralefen.kmusic.fragment.MyMusicMVActivity;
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
import com.bralefen.me.anchor.AnchorActivity;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.music.MusicManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.render.LiveWidgetFactory;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.HomeKeyEventBroadCastReceiverLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.base.BeautyProtectCallback;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.video_render.widget.LiveWidgetListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/activity/preparelive")
public class PrepareLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, View.OnClickListener, OnPrepareLiveCallback {
    /**
     * Extra key for the parcelable PrepareLivingBean. The same key is used to read it from the
     * launching intent and to pass it to the fragment's arguments.
     */
    public static String intentKeyName = "intent_prepare_key";
    /**
     * Passed to setResult by closeWithResult. It is never reassigned here, so the result is always
     * 1.
     */
    private int resultCode = 1;
    private OrientationEventListener orientationListener;
    /**
     * Last raw angle reported by orientationListener. showPrepareFragment passes it to the
     * fragment, except for PK jumps.
     */
    private int deviceOrientation;
    /**
     * Decides what onCreate does. Only "JUMP_LIVE" and "JUMP_LIVE_PK" go on to the real-name check
     * and the fragment; "JUMP_NORMAL" and other values add nothing.
     */
    private String jumpType = "JUMP_NORMAL";
    private String liveLabel = null;
    private Boolean needSaveLabelTab = true;
    private boolean skipVerify;
    /**
     * Set through skipRenderRelease(). When true, releaseVideoRender only detaches the widget and
     * leaves the engine's preview and surface running.
     */
    boolean skipRelease = false;
    private PrepareLivingBean livingBean = null;
    private TextView blurHint = null;

    private PrepareLiveFragment prepareFragment;
    private Ogre3DController ogreController = new Ogre3DController();

    /**
     * Current effect mode: 0 for beauty, 1 for no effect, 2 for virtual live. The layout listener
     * checks for 2 to rebuild the virtual scene.
     */
    private int effectMode;
    private WeakHandler handler = new WeakHandler(this);
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();

    /**
     * These five strengths are loaded from ChooseBeautyView by loadBeautyValues and clamped by the
     * setters. Every setBeautyParams call sends all five together, so each one must always hold
     * its current value.
     */
    float smoothStrength = 0.0f;
    float whitenStrength = 0.0f;
    private float sharpenStrength = 0.0f;
    private float thinStrength = 0.0f;
    private float filterStrength = 0.0f;

    /**
     * Set when onPause paused the engine. onResume then resumes it once and clears the flag.
     */
    private AtomicBoolean resumeNeeded = new AtomicBoolean(false);

    /**
     * Checked by onPause to decide whether to pause the engine. onResume clears it each time, so a
     * pause only happens if it is set to true again between resume and pause.
     */
    public AtomicBoolean renderActive = new AtomicBoolean(false);

    /**
     * Listens for the CLOSE_SYSTEM_DIALOGS broadcast registered in onCreate. When it fires, the
     * activity closes with the same result path as the close button.
     */
    private HomeKeyEventBroadCastReceiverLite homeKeyReceiver = new HomeKeyEventBroadCastReceiverLite(new HomeKeyEventBroadCastReceiverLite.Listener() {
        @Override
        public void onHomeKeyPressed() {
            closeWithResult();
        }

    });

    RenderSurfaceView surfaceView;
    LiveCameraEffectWidget effectWidget;

    static {
        // Runs once, when the class is initialised, so the SDK helper is set up before any
        // instance is created.
        QhvcSdkHelper.getInstance().init();
    }

    /**
     * Landscape uses pan so the keyboard overlays the preview. Portrait uses resize. Any other
     * orientation value leaves the soft-input mode unchanged.
     */
    private void adjustSoftInputMode(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * 添加主播界面Fragment
     */
    private void showPrepareFragment(boolean hasDialog) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transition = fm.beginTransaction();
        Bundle extras = new Bundle();

        // PK jumps always pass orientation 0 to the fragment, whatever the sensor reports. onStart
        // also keeps the orientation listener off for them.
        if (this.isLivePkJump()) {
            extras.putInt("orientation", 0);
        } else {
            extras.putInt("orientation", deviceOrientation);
        }

        extras.putParcelable(intentKeyName, livingBean);
        prepareFragment = new PrepareLiveFragment();
        // On the first call effectWidget is still null, because createLiveWidget only builds it
        // after this method, so the camera facing is not set here. The widget's own ready
        // callbacks set it later.
        if (effectWidget != null) {
            prepareFragment.setFrontCamera(effectWidget.isFrontCamera());
        }

        prepareFragment.setHostedByActivity(true);
        prepareFragment.setCallback(this);
        prepareFragment.setLabelInfo(liveLabel, needSaveLabelTab);
        prepareFragment.setHasDialog(hasDialog);
        prepareFragment.setArguments(extras);

        transition.add(com.ixvavan.kuaiya.R.id.a_9, prepareFragment, "PrepareLiveFragmentTag");
        // Committed synchronously so the fragment exists before the runnable queued by
        // createLiveWidget calls prepareFragment.getLiveOrientation().
        transition.commitNowAllowingStateLoss();
        createLiveWidget();
    }

    /**
     * Old hardware gets the not-supported dialog and no permission request. The activity is
     * started only after the live permissions are granted; when they are denied, nothing happens.
     */
    public static void launch(final Activity activity, final String jumpType, final String labelTab, final boolean needSaveLabelTab) {
        if (!HardwareSupport.isSupported()) {
            new NotSupportOldPhoneLive(activity).show();
            return;
        }
        PermissionManager mPermissionManager = new PermissionManager();
        mPermissionManager.requestLivePermissions(activity, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("JUMP_TYPE", jumpType);
                // The label extra is left out when it is null or empty, so readIntentExtras leaves
                // liveLabel at its default of null.
                if (!TextUtils.isEmpty(labelTab)) {
                    intent.putExtra("LABEL_TAB", labelTab);
                }
                intent.putExtra("INTENT_NEEDSAVE_LABEL_TAB", needSaveLabelTab);
                if (activity instanceof MyMusicMVActivity) {
                    intent.putExtra("MyMusicMVActivity", true);
                }
                intent.setClass(activity, PrepareLiveActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void initView() {
        surfaceView = (RenderSurfaceView) findViewById(com.qihoo.qchatkit.R.id.camera_preview);
        blurHint = findViewById(com.ixvavan.kuaiya.R.id.drg);
        blurHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prepareFragment != null) {
                    prepareFragment.onBlurHintClick();
                }
            }
        });

        // Keeps the widget's draw rectangle at the surface's new size on every relayout. In
        // virtual mode (effectMode 2) the scene is switched off and on again against the same
        // surface.
        surfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(effectWidget == null) {
                    return;
                }
                Rect rect = new Rect(0, 0, right - left, bottom - top);
                VideoRenderEngine.instance.updateWidgetRect(effectWidget, rect, surfaceView.getTargetSurface(), DisplayMode.CLIP);
                if (ogreController != null && effectMode == 2) {
                    ogreController.setVirtualLiveActive(false, effectWidget, surfaceView.getTargetSurface());
                    ogreController.setVirtualLiveActive(true, effectWidget, surfaceView.getTargetSurface());
                }

            }
        });
    }

    private void releaseVideoRender() {
        // The skip path only removes the widget from the surface. The engine itself is not
        // stopped, paused or released, and the widget is not released either.
        if(skipRelease) {
            if(effectWidget != null) {
                VideoRenderEngine.instance.removeWidget(surfaceView.getTargetSurface(), effectWidget, false);
            }
            return;
        }
        if(effectWidget != null) {
            effectWidget.release();
        }
        // Teardown order: release the widget, stop the preview, pause the engine, then release the
        // target surface.
        VideoRenderEngine.instance.stopPreview();
        VideoRenderEngine.instance.pause();
        VideoRenderEngine.instance.releaseSurface(surfaceView.getTargetSurface(), true);
    }

    private void closeWithResult() {
        // The finish is delayed by 600 ms. The runnable checks isFinishing and destroyed, so
        // nothing happens if the activity has already ended by then. For example, onBackPressed
        // calls super.onBackPressed right after this, which finishes at once, and the delayed
        // runnable then finds isFinishing true and does nothing.
        setResult(resultCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PrepareLiveActivity.this.isFinishing() && !destroyed) {
                    PrepareLiveActivity.this.finish();
                    overridePendingTransition(0, com.qihoo.qchatkit.R.anim.push_up_out);
                }
            }
        }, 600L);
    }

    @Override
    public void onBackPressed() {
        // The fragment is told about the back press before the activity starts closing.
        if(prepareFragment != null) {
            prepareFragment.onBackPressed();
        }

        closeWithResult();
        super.onBackPressed();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(intentKeyName)) {
                // A bean with a non-empty livelabel forces "JUMP_LIVE", takes its label and turns
                // off label saving. The early return skips the other extras, so JUMP_TYPE and
                // LABEL_TAB are ignored and skipVerify keeps its default of false.
                livingBean = intent.getParcelableExtra(intentKeyName);
                if (livingBean != null) {
                    if (!TextUtils.isEmpty(livingBean.livelabel)) {
                        jumpType = "JUMP_LIVE";
                        liveLabel = livingBean.livelabel;
                        needSaveLabelTab = false;
                        return;
                    }
                }
            }

            if (intent.hasExtra("JUMP_TYPE")) {
                jumpType = intent.getStringExtra("JUMP_TYPE");
            } else {
                jumpType = "JUMP_NORMAL";
            }
            if (intent.hasExtra("INTENT_NEEDSAVE_LABEL_TAB")) {
                // The field starts as true, and the fallback is also true, so only an explicit
                // false changes it.
                needSaveLabelTab = intent.getBooleanExtra("INTENT_NEEDSAVE_LABEL_TAB", true);
            }

            if (intent.hasExtra("LABEL_TAB")) {
                liveLabel = intent.getStringExtra("LABEL_TAB");
            }

            skipVerify = intent.getBooleanExtra("intent_skip_verify", false);
        }
    }

    /**
     * Keys 555, 556, 559 and 557 give the smooth, whiten, sharpen and thin values as stored. Only
     * key 560, the filter, goes through convertFilterValue.
     */
    private void loadBeautyValues() {
        smoothStrength = ChooseBeautyView.getBeautyValue(555);
        whitenStrength = ChooseBeautyView.getBeautyValue(556);
        sharpenStrength = ChooseBeautyView.getBeautyValue(559);
        thinStrength = ChooseBeautyView.getBeautyValue(557);
        filterStrength = ByteEffectViewManager.Companion.convertFilterValue(ChooseBeautyView.getBeautyValue(560));
    }

    private boolean isLivePkJump() {
        return "JUMP_LIVE_PK".equals(jumpType);
    }

    /**
     * 记住当前相机的方向
     */
    private void saveCameraFacing() {
        // Stores the facing the widget reports after the switch. It also updates the fragment and
        // records a front or back camera event.
        PreferenceManagerLite.setBoolean("live_is_front_camera", effectWidget.isFrontCamera());
        if (prepareFragment != null) {
            prepareFragment.setFrontCamera(effectWidget.isFrontCamera());
        }
        if (effectWidget.isFrontCamera()) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_front_camera");
        } else {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_back_camera");
        }
    }

    @Override
    public void skipRenderRelease() {
        skipRelease = true;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Work that runs before super.onCreate. The close broadcast carries this instance's tag
        // and is sent before closeCameraReceiver is registered at the end of this method, so this
        // instance is not yet listening when it goes out.
        FaceuListManager.getInstance().parseStickers(FaceuListManager.getStickerList());
        CloseCameraActivityBroadCastReceiver.sendCloseBroadcast(this, "PrepareLiveActivity" + this.hashCode());
        loadBeautyValues();
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(com.ixvavan.kuaiya.R.layout.eg);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!EventBusManager.getInstance().getSecondaryBus().isRegistered(this)) {
            EventBusManager.getInstance().getSecondaryBus().register(this);
        }
        orientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                deviceOrientation = orientation;
            }
        };

        // Music is on only above KITKAT_WATCH (API 20), and then only if the preference allows it.
        // Older releases always get it switched off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            MusicManager.enabled = PreferenceManager.isMusicEnabled();
        } else {
            MusicManager.enabled = false;
        }
        // The extras must be read before the switch below, because they decide jumpType. initView
        // must run before any fragment or widget work, because those use surfaceView and blurHint.
        readIntentExtras();
        initView();

        switch (jumpType) {
            case "JUMP_LIVE":
                // Posted rather than called directly, so the check and any fragment transaction
                // run after onCreate returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndProceed(false);
                    }
                });
                break;
            case "JUMP_LIVE_PK":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRealNameAndProceed(true);
                    }
                });
                break;
        }

        FaceuListManager.getInstance().refreshLists();
        LivingLog.logInfo("wzt-prepare", "----------------------prepare onCreate");
        registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }

        // On the matching close broadcast, the render is released before finish. It is skipped if
        // the activity is already finishing.
        closeCameraReceiver.register(this, "PrepareLiveActivity" + this.hashCode(), () -> {
            if (!PrepareLiveActivity.this.isFinishing()) {
                releaseVideoRender();
                PrepareLiveActivity.this.finish();
            }

        });

    }

    /**
     * Nothing is written to outState, and super is not called. The lint check for the missing
     * super call is suppressed.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        closeCameraReceiver.unregister(this);
        if (prepareFragment != null) {
            prepareFragment.releaseResources();
            prepareFragment.setDestroyed(true);
        }
        if (EventBusManager.getInstance().getSecondaryBus().isRegistered(this)) {
            EventBusManager.getInstance().getSecondaryBus().unregister(this);
        }
        // orientationListener is nulled after being disabled. onStart and onStop dereference it,
        // so they must not run after this point.
        orientationListener.disable();
        orientationListener = null;
        releaseVideoRender();
        unregisterReceiver(homeKeyReceiver);

        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        ogreController.release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrientationInfo info) {
        // Orientation events from the bus only queue a rectangle refresh. That refresh is ignored
        // until the widget is ready.
        refreshPreviewRect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {

        }

    }

    @Override
    protected void onPause() {
        // Only pauses the engine when renderActive is true, and records that a matching resume is
        // owed.
        if(renderActive.get()) {
            VideoRenderEngine.instance.pause();
            resumeNeeded.set(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cleared on every resume. After that, onPause pauses the engine only if something sets
        // the flag to true again.
        renderActive.set(false);
        if(resumeNeeded.get()) {
            // The engine and widget are resumed only when the surface view exists. resumeNeeded is
            // cleared either way.
            if(surfaceView != null) {
                VideoRenderEngine.instance.resume();
                if(effectWidget != null) {
                    effectWidget.resume();
                }
            }
            resumeNeeded.set(false);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // PK jumps keep a fixed orientation of 0, so their listener stays off. Other jump types
        // track the device angle while the activity is visible.
        if (!this.isLivePkJump()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        super.onStart();

        // Posts a state-0 MinisizeWatchInfo on the default bus each time the activity starts.
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(0);
        EventBusManager.getInstance().getDefaultBus().post(info);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!this.isLivePkJump()) {
            orientationListener.disable();
        }
    }

    public void refreshPreviewRect() {
        // Queued on the handler and guarded by widgetReady, so calls made before
        // createLiveWidget's runnable has finished do nothing. It uses the surface's current size,
        // the fragment's live orientation and the display rotation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!widgetReady) {
                    return;
                }
                Rect rect = new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                VideoRenderEngine.instance.updateWidgetRect(effectWidget, rect, surfaceView.getTargetSurface(), DisplayMode.CLIP);
                effectWidget.updateOrientation(prepareFragment.getLiveOrientation(), PrepareLiveActivity.this.getWindowManager().getDefaultDisplay().getRotation());
            }
        });
    }

    public void checkRealNameAndProceed(boolean hasDialog) {
        LogUtils.e("j-fubiwei", " 是否通过了实名认证 " + UserUtilsLite.isRealnameVerified() + " 是否开启强制认证: " + PreferenceManager.isForceVerifyEnabled() + " 是否开启了实名认证 " + PreferenceManager.isRealNameVerifyEnabled() + " 是否通过了未成年人认证 " + UserUtils.isRealnameAdult() + " 是否支持H5认证 " + (PreferenceManager.getH5VerifyType() == 1));
        // A verified user who is not an adult goes to the minor screen and this activity finishes,
        // unless skipVerify is set. Trace with skipVerify true: this branch is skipped, the next
        // condition is true, and the fragment is shown directly.
        if (UserUtilsLite.isRealnameVerified() && !UserUtils.isRealnameAdult() && !skipVerify) {
            Intent intent = new Intent(PrepareLiveActivity.this, RealNameUnAdultActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // When real-name verification is off, or skipVerify is set, the fragment is shown with no
        // further checks. Otherwise verified users with anchor status 1 go to AnchorActivity,
        // other verified users get the fragment, and unverified users go to the real-name apply
        // screen.
        if (!(PreferenceManager.isRealNameVerifyEnabled() && !skipVerify)) {
            showPrepareFragment(hasDialog);
        } else {
            if (UserUtilsLite.isRealnameVerified()) {
                if (UserUtils.getAnchorStatus() == 1) {
                    Intent intent = new Intent(PrepareLiveActivity.this, AnchorActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showPrepareFragment(hasDialog);
                }
            } else {
                Intent intent = new Intent(PrepareLiveActivity.this, UnApplyRealNameActivity.class);
                // The apply screen gets the caller flags from this intent, plus the jump type, so
                // it can continue the same flow.
                intent.putExtra("ActivityH5Dispatch", getIntent().getBooleanExtra("PrepareLiveActivity", false));
                intent.putExtra("MyMusicMVActivity", getIntent().getBooleanExtra("MyMusicMVActivity", false));
                intent.putExtra("PrepareLiveActivity", true);
                intent.putExtra("JUMP_TYPE", jumpType);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment, which handles the requests it started.
        if (prepareFragment != null) {
            prepareFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void switchCamera() {
        // Ignored until createLiveWidget has built the widget. After the switch completes,
        // saveCameraFacing persists the new facing.
        if(!widgetReady) {
            return;
        }
        effectWidget.switchCamera(() -> saveCameraFacing());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustSoftInputMode(newConfig);
    }

    @Override
    public void onDeformValueChanged(int key, float value) {
        if(effectWidget == null) {
            return;
        }
        // Keyed by the deform name, so repeated changes to the same key overwrite the earlier
        // entry. The whole map is sent with item type 1, unlike the strength setters, which use
        // EffectConstant.getItemType().
        beautyParams.put(BeautyConstant.getDeformName(key), value);
        effectWidget.setBeautyParams(smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams, 1);
    }

    @Override
    public void resetAllEffects() {
        // Reloads the stored strengths first, then applies the default effect together with the
        // accumulated deform map.
        loadBeautyValues();
        if(effectWidget != null) {
            DefaultEffectInit.initDefaultEffect(effectWidget, surfaceView.getTargetSurface(), smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams);
        }

    }

    @Override
    public void resetBeautyEffect() {
        if (effectWidget != null) {
            // Reapplies the current in-memory strengths. Unlike resetAllEffects, it does not
            // reload them or pass the deform map.
            DefaultEffectInit.initDefaultBeautyEffect(effectWidget, smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength);
        }
    }

    @Override
    public void onFilterSelected(final String name, final int alpha) {
        if (effectWidget != null) {
            effectWidget.setFilter(FilterUtilsLite.getFilter(name), alpha, surfaceView.getTargetSurface());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onClose() {
        closeWithResult();
    }

    @Override
    public void onBeautyChanged(int key, float value) {
        // Uses the same keys as loadBeautyValues: 555 smooth, 556 whiten, 557 thin, 559 sharpen,
        // 560 filter. Other keys are ignored. For 560 the raw value goes to setFilterStrength
        // without convertFilterValue.
        switch (key) {
            case 555:
                setSmoothStrength(value);
                break;
            case 556:
                setWhitenStrength(value);
                break;
            case 557:
                setThinStrength(value);
                break;
            case 559:
                setSharpenStrength(value);
                break;
            case 560:
                setFilterStrength(value);
                break;
        }
    }

    /**
     * Set to true only at the end of createLiveWidget's runnable. switchCamera and
     * refreshPreviewRect do nothing while it is false.
     */
    public boolean widgetReady = false;

    public void createLiveWidget() {
        // Posted, so it runs after the fragment commit in showPrepareFragment. It builds the
        // camera widget for the fragment's orientation, sizes it to the full display, adds it to
        // the engine at the main-video z-order and wires its callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                RenderItemInfo item = new RenderItemInfo();
                item.frontCamera = PreferenceManager.isLiveFrontCamera();
                item.uid = UserUtilsLite.getUid();
                item.renderType = RenderItemInfo.RenderType.LiveGL;
                RenderItemInfoInit.init(item);
                // The first rectangle uses the display metrics. Later relayouts and refreshes use
                // the surface view's own size instead.
                Rect rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
                effectWidget = LiveWidgetFactory.instance.getCameraWidget(prepareFragment.getLiveOrientation(), item, WidgetZorder.main_video.ordinal(), PrepareLiveActivity.this);


                effectWidget.setBeautyType(PrepareLiveFragment.getBeautyType(ChooseBeautyView.isProBeauty()));
                VideoRenderEngine.instance.addWidget(effectWidget, surfaceView.getTargetSurface(), rect, DisplayMode.CLIP);
                // Mirroring starts off. onWidgetReady then applies the saved mirror preference.
                effectWidget.setMirror(surfaceView.getTargetSurface(), false);
                effectWidget.setBeautyProtectCallback(new BeautyProtectCallback() {
                    @Override
                    public void onBlurStarted() {
                        if(blurHint != null) {
                            // Posting to the view applies the visibility change on the UI thread,
                            // whichever thread the render callback arrives on.
                            blurHint.post(new Runnable() {
                                @Override
                                public void run() {
                                    blurHint.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onBlurStoped() {
                        if(blurHint != null) {
                            blurHint.post(new Runnable() {
                                @Override
                                public void run() {
                                    blurHint.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
                effectWidget.setWidgetListener(widgetListener);

                // 特效过期了以后
                effectWidget.setOnEffectOutDateListener((type, extra) -> {
                    //公共特效关闭
                    ChooseBeautyView.setEffectEnabled(false);
                    ByteEffectConfig.showByteOutDate(PrepareLiveActivity.this, extra);
                    // After effects expire, the shared effect switch is turned off, the expiry
                    // notice is shown, and the strengths are reloaded from stored values.
                    loadBeautyValues();
                });
                if(prepareFragment != null) {
                    prepareFragment.setFrontCamera(effectWidget.isFrontCamera());
                }

                widgetReady = true;
            }
        });
    }

    /**
     * Deform values collected from onDeformValueChanged, keyed by deform name. The map is sent
     * with every setBeautyParams call and passed to resetAllEffects.
     */
    Map<String, Float> beautyParams = new HashMap<String, Float>();

    /**
     * Values below 0.05 and values above 1.0 both become 0; only the range from 0.05 to 1.0 is
     * kept. For example, 0.03 gives 0, 0.5 gives 0.5, and 1.2 gives 0. The other four setters
     * below follow the same rule and then push all five strengths.
     */
    public void setSmoothStrength(float value) {
        if (value < 0.05f) {
            smoothStrength = 0;
        } else if (value > 1.0f) {
            smoothStrength = 0;
        } else {
            smoothStrength = value;
        }

        if (effectWidget != null) {
            effectWidget.setBeautyParams(smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams, EffectConstant.getItemType());
        }
    }

    public void setWhitenStrength(float value) {
        if (value < 0.05f) {
            whitenStrength = 0;
        } else if (value > 1.0f) {
            whitenStrength = 0;
        } else {
            whitenStrength = value;
        }

        if (effectWidget != null) {
            effectWidget.setBeautyParams(smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams, EffectConstant.getItemType());
        }
    }

    public void setSharpenStrength(float value) {
        if (value < 0.05f) {
            sharpenStrength = 0;
        } else if (value > 1.0f) {
            sharpenStrength = 0;
        } else {
            sharpenStrength = value;
        }

        if (effectWidget != null) {
            effectWidget.setBeautyParams(smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams, EffectConstant.getItemType());
        }
    }

    public void setThinStrength(float value) {
        if (value < 0.05f) {
            thinStrength = 0;
        } else if (value > 1.0f) {
            thinStrength = 0;
        } else {
            thinStrength = value;
        }

        if (effectWidget != null) {
            effectWidget.setBeautyParams(smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams, EffectConstant.getItemType());
        }
    }

    public void setFilterStrength(float value) {
        if (value < 0.05f) {
            filterStrength = 0;
        } else if (value > 1.0f) {
            filterStrength = 0;
        } else {
            filterStrength = value;
        }

        if (effectWidget != null) {
            effectWidget.setBeautyParams(smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength, beautyParams, EffectConstant.getItemType());
        }
    }

       /**
        * Only onWidgetReady does any work. Every other callback is empty.
        */
       private LiveWidgetListener widgetListener = new LiveWidgetListener() {
        @Override
        public void onError(int widgetId, long listenerId) {

        }

        @Override
        public void onTargetFrame(@Nullable byte[] data, int width, int height) {

        }

        @Override
        public void onSizeChanged(int widgetId, int orientation) {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onWidgetReady(@Nullable String msg, @Nullable String resultCache, @NotNull RenderItemInfo.RenderType renderType) {
            if(effectWidget != null) {
                prepareFragment.setFrontCamera(effectWidget.isFrontCamera());
                if(prepareFragment != null) {
                    prepareFragment.setFrontCamera(effectWidget.isFrontCamera());
                }
                // Once the widget reports ready, it applies the saved mirror switch (default
                // false) and the default effect with the current strengths. The deform map is not
                // passed here.
                effectWidget.setMirror(surfaceView.getTargetSurface(), PreferenceManagerLite.getBoolean("live_more_mirror_switch", false));
                DefaultEffectInit.initDefaultEffect(effectWidget, surfaceView.getTargetSurface(), smoothStrength, whitenStrength, sharpenStrength, thinStrength, filterStrength);
            }


        }

        @Override
        public void onResourceFailed(@Nullable String resDir, @Nullable String errmsg) {

        }

        @Override
        public void onResourceStatus(@Nullable String resDir, @Nullable String errmsg, int value) {

        }

        @Override
        public void onResourceNotice(@Nullable String resDir, @Nullable String errmsg) {

        }

        @Override
        public void onSeiMeta(String sei, int seiType, long seiPts, @Nullable byte[] seiData) {

        }

        @Override
        public void onInfo(int widgetId, long listenerId) {

        }

    };

    /**
     * 设置不显示特效
     */
    @Override
    public void showNoEffect() {
        if(effectWidget != null) {
            // Mode 1 turns off the virtual scene and beauty and sets effectMode to 1.
            effectWidget.changeEffect(4);
            ogreController.setVirtualLiveActive(false, effectWidget, surfaceView.getTargetSurface());
            effectWidget.setBeautyEnabled(surfaceView.getTargetSurface(), false, true);
            effectMode = 1;
        }


    }

    /**
     * 美颜
     */
    @Override
    public void showBeautyEffect() {
        if(effectWidget != null) {
            // Mode 0 turns on beauty with the virtual scene off.
            effectWidget.changeEffect(2);
            ogreController.setVirtualLiveActive(false, effectWidget, surfaceView.getTargetSurface());
            effectWidget.setBeautyEnabled(surfaceView.getTargetSurface(), true, true);
            effectMode = 0;
        }
    }

    /**
     * 虚拟直播
     */
    @Override
    public void showVirtualLive() {
        if(effectWidget != null) {
            // Mode 2 turns on both the virtual scene and beauty. Setting effectMode to 2 makes the
            // layout listener rebuild the scene on relayout.
            effectWidget.changeEffect(3);
            ogreController.setVirtualLiveActive(true, effectWidget, surfaceView.getTargetSurface());
            effectWidget.setBeautyEnabled(surfaceView.getTargetSurface(), true, true);
            effectMode = 2;
        }
    }

    /**
     * 获取虚拟直播信息
     */
    @Override
    public void updateVirtualBackground() {
        if(effectWidget != null) {
            // Only refreshes the virtual background. Whether the virtual scene is active is left
            // unchanged.
            ogreController.updateVirtualBg(effectWidget, surfaceView.getTargetSurface(), false);
        }
    }

    @Override
    protected void onScreenHidden() {
        // Forwarded only while the fragment reports itself attached.
        if(prepareFragment != null && prepareFragment.attached) {
            prepareFragment.onScreenHidden();
        }
    }

    @Override
    protected void onScreenShown() {
        if(prepareFragment != null && prepareFragment.attached) {
            prepareFragment.onScreenShown();
        }
    }

    @Override
    public void onShapeChanged(String key, float value) {
        if(effectWidget != null) {
            // Shape changes go to effect slot 1 by key. The values are not stored here, so
            // resetAllEffects does not reapply them.
            effectWidget.setEffectValue(1, key, value);
        }
    }

    @Override
    public void onEffectVisibleChanged(boolean show) {
        if(effectWidget != null) {
            // Toggles the effect visibility on the widget. It does nothing before the widget
            // exists.
            effectWidget.setEffectVisible(show);
        }
    }
}
