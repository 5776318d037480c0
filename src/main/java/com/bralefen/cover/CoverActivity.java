/*
 * Runs the startup splash screen: it gets privacy consent and base permissions, waits out a cover
 * delay, then opens the main screen. onResume shows the privacy dialog or requests permissions;
 * either path ends in startApp, which starts background init and posts delayed messages to a
 * WeakHandler. Message 1 runs deferred init and enables taps; message 0 ends the delay and calls
 * proceed. A login result arriving over EventBus sets state and also calls proceed. proceed may
 * wait out disturb mode, may open the interest-choice screen (request code 105), and finally calls
 * enterApp, which leaves exactly once.
 */
package com.bralefen.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.rallavel.lib.asocial.auth.JIguangAuthor;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.advertmanager.AdReportManager;
import com.bralefen.base.ApplicationLifeCycleListener;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.base.permission.dialog.PrivatePolicyDialogNewWelcome;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.cloudcontrol.ControlManageHelper;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.live.LiveChannelManager;
import com.bralefen.location.Map360;
import com.bralefen.main.MainActivity;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.VipManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.privacy.PrivacyCommon;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.StartupStatisticHelper;
import com.bralefen.statistics.Statistics;
import com.bralefen.user.InproveUserInfoActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ReplaceNetHostUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.cover.CoverMultiItem;
import com.qihoo.qchatkit.R;
import com.qihoo.qpush.report.StatAgent;
import com.shumei.ShumeiUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * / * 用于播放首屏等候动画
 **/
public class CoverActivity extends BaseActivity implements WeakHandler.IHandler, View.OnClickListener {
    private static final String TAG = CoverActivity.class.getSimpleName();
    /**
     * Login outcome from the UserBean event: 0 is errno -1, 1 is logged in (or offline while
     * logged in), 2 is any other login error. State 2 skips the interest-choice check, and the
     * value is handed to openMainAndFinish.
     */
    private int state = 0;
    /**
     * Set true when message 0 fires and reset to false by startApp.
     */
    private AtomicBoolean delayFinished = new AtomicBoolean();
    /**
     * Messages posted here come back to handleMessage on this activity.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void finish() {
        // The throwaway exception records the caller's stack trace in the log for every finish.
        LivingLog.d("devtwo_cover", "finish()", new Exception("log"));
        super.finish();
    }

    private TextView skipText;
    private SimpleDraweeView coverImage;
    private BralefenPlayView playView;
    private Map360 map360;
    /**
     * Set in onStop when playback was interrupted, so the next onResume moves on with proceed.
     */
    private boolean stoppedWhilePlaying = false;
    CoverMultiItem coverItem;
    private String jumpTarget = null;
    private PrivatePolicyManager privatePolicyManager = PrivatePolicyManager.getInstance();
    /**
     * Prevents a second privacy dialog, since showPrivatePolicy runs on every onResume.
     */
    boolean dialogShowing = false;
    PermissionManager permissionManager;

    private boolean skipDelay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView so the window is built with this
        // theme.
        setTheme(com.ixvavan.kuaiya.R.style.mc);
        super.onCreate(savedInstanceState);
        if (UserUtilsLite.isLogin()) {
            StartupStatisticHelper.markLoggedIn();
        }

        // Portrait is locked only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setSwipeBackEnabled(false);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(com.ixvavan.kuaiya.R.layout.lc);
        skipText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.djz);
        coverImage = (SimpleDraweeView) findViewById(com.ixvavan.kuaiya.R.id.a_t);

        // 监听App进入前台
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ApplicationLifeCycleListener.INSTANCE);
    }

    static void clearCookies() {
        clearAllCookies();
    }

    /**
     * Syncs, enables cookie acceptance, removes every cookie, then syncs again so the removal is
     * persisted.
     */
    private static void clearAllCookies() {
        CookieSyncManager.createInstance(AppEnvLite.getContext()).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Makes startApp one-shot per activity instance.
     */
    private boolean started = false;
    boolean skipVisible = false;

    /**
     * Makes enterApp one-shot, so repeated proceed calls from the timer, clicks and login events
     * open the main screen only once.
     */
    private boolean jumpRequested = false;

    /**
     * True while the interest-choice screen is open; stops proceed from launching it again until
     * onActivityResult for 105 clears it.
     */
    private boolean improveLaunched = false;

    @Override
    protected void onResume() {
        super.onResume();
        LivingLog.logInfo("devone-hj", "onResume jumped: " + stoppedWhilePlaying);
        if (stoppedWhilePlaying) {
            proceed();
        }
        // Runs on each resume. If no dialog is needed, permissions are requested, and that path
        // ends in startApp, which its started flag keeps from running twice.
        showPrivatePolicy();
    }

    /**
     * The one-key login prefetch runs only when requested, enabled in preferences and nobody is
     * logged in; the other startup tasks run on the IO worker. hostActivity may be null, in which
     * case the launch URI is not reported.
     */
    public static void initInBackground(Activity hostActivity, boolean jiguangLongin) {
        if (jiguangLongin && PreferenceManager.isOneKeyLoginEnabled()) {
            if (!UserUtilsLite.isLogin()) {
                JIguangAuthor author = new JIguangAuthor();
                author.preGetPhoneInfo(5000, null);
            }
        }
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                clearCookies();
                LiveChannelManager.getInstance().clear();
                ExploreTagManager.ensureCategoriesLoaded();
                ExploreTagManager.requestCategories();
                ShumeiUtils.init(AppEnvLite.getContext());
                if (hostActivity != null) {
                    reportUriJump(hostActivity.getIntent());
                }
                NobilityManager.getInstance().requestNobilityConfiguration();
                VideoUtil.requestMobileBindSettings();
                VideoUtil.requestTaskNumber();
                LogManager.getInstance().i("TaskNumber", "---App启动时请求getTaskNumber----");
                ControlManager.getInstance().refresh(ControlManageHelper.processors, false, true);
                GetCoverUsecaseKt.loadCovers();
                Log.d("OAID", "cover" + Statistics.statisticsId);
                //广告激活上报
                AdActive.activate(AppEnvLite.getContext(), Statistics.statisticsId);

                // Creates the face-effect directory if it is missing, and deletes the video cache
                // directory on every launch.
                String faceEffPath = GlobalFunctionsLite.getAppDir(
                        BaseApplication.getContext()) + "faceeff" + File.separator;
                File file = new File(faceEffPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                FileUtilsLite.deleteFile(GlobalFunctionsLite.getAppDir(
                        BaseApplication.getContext()) + "video/cache/");

                VipManager.getInstance().clearExpiredShareRecords();
                ReplaceNetHostUtils.loadHosts();
                // Written at the end of the background job; proceed reads the stored flag, so it
                // sees this result only once the job has reached this line.
                PreferenceManagerLite.setAuditMode(isAuditMode());

            }
        });
    }


    private void startPreload() {
        map360 = new Map360(BaseApplication.getContext());
        map360.startLocation();
        initInBackground(this, true);
    }

    /**
     * Returns true only when the config is valid JSON, switch is true, version is at most the app
     * version code and channels lists the current channel. Example:
     * {"switch":true,"version":120,"channels":["a","b"]} on version code 125 in channel "b" gives
     * true, and on version code 110 gives false. Malformed JSON also gives false.
     */
    private static boolean isAuditMode() {
        String auditConfig = PreferenceManagerLite.getString("kuaiya_audit_config_im", "");
        LogManagerLite.getInstance().i("CA",  "setting is audit mode: " + auditConfig + ",appchannel:" + AppEnvLite.getChannel() + ",appVersionCode:" + AppEnvLite.getVersionCode());
        if(TextUtils.isEmpty(auditConfig)){
            LogManagerLite.getInstance().i("CA",  "isAuditMode is false auditConfig is null");
            return false;
        }
        try {
            JSONObject object = new JSONObject(auditConfig);
            if (object.optBoolean("switch")) {
                int version = object.optInt("version");
                if (version <= AppEnvLite.getVersionCode()) {
                    JSONArray channels = object.optJSONArray("channels");
                    // A config with switch on and a valid version but no channels array is treated
                    // as not audit mode.
                    for (int i = 0; channels != null && i < channels.length(); i++) {
                        String channel = channels.getString(i);
                        if (TextUtils.equals(AppEnvLite.getChannel(), channel)) {
                            LogManagerLite.getInstance().i("CA",  "isAuditMode is true channel:" + channel + ",versionCode:" + version + ",localVersionCode" + AppEnvLite.getVersionCode());
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogManagerLite.getInstance().i("CA", "isAuditMode is false err:" + e.getMessage());
        }
        LogManagerLite.getInstance().i("CA", "isAuditMode is false ");

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {

        // Ignores events once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Only type 13 events are handled; any other type leaves state unchanged and does not
        // proceed.
        if (userBean.type == 13) {
            if (userBean.errno != 0) {
                //登陆有错误，网络失败，登录失效
                if (UserUtilsLite.isLogin() && !HttpUtilsLite.isNetworkAvailable(this)) {
                    state = 1;
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.r4));
                } else if (userBean.errno == -1) {
                    state = 0;
                } else {
                    state = 2;
                }
            } else {
                //state=1 login没有错误
                state = 1;
            }
            // With the skip text showing, the user must tap it to continue; otherwise the login
            // result moves straight on.
            if (skipVisible) {
                skipText.setVisibility(View.VISIBLE);
            } else {
                proceed();
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // Message 0 is the cover delay ending, 1 is deferred init posted 100 ms after startApp,
        // and 2 is the retry posted while disturb mode is active.
        switch (msg.what) {
            case 0:
                LivingLog.logDebug("cover_delay", "---handleMessage 0---");
                delayFinished.set(true);
                // With skipDelay set, the delay only marks itself finished and waits for another
                // trigger.
                if (!skipDelay) {
                    proceed();
                }
                return;
            case 1:
                int result = BaseProc.init();
                LogManager.getInstance().d("BaseApplication oncreate BaseProc.init() = " + result);
                BralefenPushUtils.applyChatPullSwitch(PreferenceManagerLite.getInt("chat_pull_message_switch", 7));
                YouKeManager.getInstance().init(this);
                YouKeManager.getInstance().loadData();
                UserHttpManager.getInstance().fastLogin(null);
                // Click listeners are attached only here, so taps in the first 100 ms after
                // startApp do nothing.
                skipText.setOnClickListener(this);
                coverImage.setOnClickListener(this);
                return;
            case 2:
                // Falls through into default, which only returns.
                proceedIfPolicyAgreed();


            default:
                return;

        }
    }

    private void proceedIfPolicyAgreed() {
        // 如果正在展示隐私政策弹窗，交由弹窗流程结束后调用proceed()方法继续
        if (PrivatePolicyManager.getInstance().needShowDialog()) {
            return;
        }

        proceed();
    }

    private void onBackgroundClick() {
        // state is only ever 0, 1 or 2 in this class, so this depends on jumpByCover; on success,
        // pending messages are dropped so the delay timer does not proceed again.
        if ((state == 0 || state == 1 || state == 2) && jumpByCover()) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void onSkipClick() {
        // Skip works only after a login result has set state to 1 or 2; in state 0 the tap is
        // ignored.
        if (state == 1 || state == 2) {
            releaseAndProceed();
            handler.removeCallbacksAndMessages(null);
        }
    }

    private boolean jumpByCover() {
        LivingLog.logInfo(TAG, "##CoverActivity.jumpByCover##properCover=" + coverItem + ",jumpTarget=" + jumpTarget);

        Intent topIntent = ActivityH5Inner.createOpenIntent(this, jumpTarget, true);
        // Without a valid target, this falls back to proceed and still reports the click as
        // handled.
        if (topIntent == null) {
            proceed();
            return true;
        } else { // 有效的封面跳转链接
            // Child mode blocks the link and returns false, so pending messages keep running and
            // the delay still proceeds.
            if (ChildModeDialogHelper.isChildMode()) {
                ToastUtils.showToast(this, getString(R.string.childmode_unsupport_this_tip));
                return false;
            }

            StartupStatisticHelper.markFromCoverLink();
            Intent intent = MainActivity.createIntent(this, null);
            // MainActivity is placed under the target screen, so Back from the link returns to the
            // main screen.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addNextIntent(intent);
            taskStackBuilder.addNextIntent(topIntent);
            taskStackBuilder.startActivities();
            // The ad click is reported only for covers that carry ad_param; the user id is null
            // when logged out.
            if (coverItem != null && !TextUtils.isEmpty(coverItem.ad_param)) {
                AdReportManager.getInstance().reportAdClick(AdReportManager.openScreenPosition, 0,
                        UserUtilsLite.isLogin() ? UserUtilsLite.getUserId() : null, coverItem.ad_param);
            }
            finish();
            return true;
        }
    }

    private void releaseAndProceed() {
        releasePlayer();
        proceed();
    }

    private void proceed() {
        // In disturb mode, retries every 1000 ms via message 2; each retry goes through
        // proceedIfPolicyAgreed.
        if (DialogDisturbWatcher.getInstance().isInDisturbMode()) {
            handler.sendEmptyMessageDelayed(2, 1000);
            return;
        }
        // A logged-in user without a finished interest choice, and not in state 2, gets the
        // interest screen unless the app is in audit mode. If the screen is already open, nothing
        // happens until onActivityResult for 105.
        if (state != 2 && UserUtilsLite.isLogin() && !PreferenceManager.isInterestChoiceDone(UserUtilsLite.getUserId())) {
            if (PreferenceManagerLite.isAuditMode()) {
                enterApp(true);
            } else if (!improveLaunched) {
                boolean shouldIntercept = InproveUserInfoActivity.launchIfInterestSet(this, 105);
                // When the launch is declined, improveLaunched stays false and the app is entered
                // directly.
                improveLaunched = shouldIntercept;
                if (!shouldIntercept) {
                    enterApp(true);
                }
            }
        } else {
            enterApp(true);
        }
    }

    @Deprecated
    private void enterApp(final boolean cleanToken) {

        if (jumpRequested) {
            return;
        }
        // Set before openMainAndFinish so any call made while leaving returns early.
        jumpRequested = true;

        YouKeManager.getInstance().openMainAndFinish(this, state, cleanToken);
    }

    private void requestPermissions() {
        LivingLog.logInfo(TAG, "requestPrivateAndPermission() called " + "requestPermission " + dialogShowing);
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        // Both outcomes end in startApp, except the failure path with fallback enabled, which
        // opens the fallback screen and finishes instead.
        permissionManager.requestBasePermission(this, new PermissionManager.PermissionRequstCallBack() {

            @Override
            public void onFail() {
                if (PrivacyConfig.common.isPermissionFallbackEnabled()) {
                    PermissionFallback.start(CoverActivity.this, "cover_permission");
                    CoverActivity.this.finish();
                } else {
                    BaseApplication.getInstance().initBaseApplication();
                    startApp();
                }
            }

            @Override
            public void onSuccess() {
                Utils.setM2(StatAgent.getM2(CoverActivity.this.getApplicationContext()));
                startApp();
            }

        });

        // Records that the phone permission was requested, unless config grants it by default.
        if (!PrivacyConfig.common.grantPhonePermissionByDefault()) {
            PreferenceManagerLite.putBoolean("has_requested_phone_permission", true);
        }
    }

    private void showPrivatePolicy() {
        if (dialogShowing) {
            return;
        }
        if (privatePolicyManager.needShowDialog()) {
            dialogShowing = true;
            PrivacyCommon privacyConfig = PrivacyConfig.common;
            PrivatePolicyDialogNewWelcome privatePolicyDialog = new PrivatePolicyDialogNewWelcome(this, privacyConfig.getTitle(), privacyConfig.getContent(), privacyConfig.getPolicyUrl());
            privatePolicyDialog.setDismissListener(new PrivatePolicyDialogNewWelcome.DismissListener() {
                @Override
                public void onDismiss(Object obj) {
                    LivingLog.logInfo(TAG, "PrivatePolicyDialog Trigger");
                }

                @Override
                public void onAgree() {
                    LivingLog.logInfo(TAG, "PrivatePolicyDialog onCLickOk");
                    dialogShowing = false;
                    privatePolicyManager.agree();
                    BaseApplication.getInstance().saveSubChannelInfo();
                    // Statistics is started before the rid request; when the rid is not ready yet,
                    // the callback stores the oaid and triggers the ad activation with it.
                    Statistics.init(CoverActivity.this.getApplicationContext(), AppEnvLite.getChannel());
                    Statistics.start(CoverActivity.this);
                    final Context context = CoverActivity.this.getApplicationContext();
                    if(!Statistics.isRidReady()){
                        Statistics.requestRid(CoverActivity.this, oaid -> {
                            Utils.oaid = oaid;
                            AdActive.activate(context, oaid);
                        });
                    }
                    Utils.setM2(StatAgent.getM2(CoverActivity.this.getApplicationContext()));
                    // Logs the previous agree state before the next line overwrites it; swapping
                    // these lines would log the new value.
                    EventAgentWrapper.onEvent(CoverActivity.this.getApplicationContext(), "private_dlg_agree", "private_dlg_last_state", String.valueOf(PreferenceManager.getPrivacyAgreeState()));
                    PreferenceManager.setPrivacyAgreeState(true);
                    PrivatePolicyManager.setAgreed(true);
                    requestPermissions();
                }

                @Override
                public void onDisagree() {
                    LivingLog.logInfo(TAG, "PrivatePolicyDialog onClickCancel");
                    // Clearing the flag lets the next onResume show the dialog again if it is
                    // still needed.
                    dialogShowing = false;
                    if (UserUtilsLite.isLogin()) {
                        AccountManager.getInstance().clearAccountData();
                    }
                    YouKeManager.getInstance().loadData();
                    if (!YouKeManager.guestMode) {
                        YouKeManager.getInstance().enterGuestMode(CoverActivity.this);
                    }
                    // Logs the previous agree state before it is set to false.
                    EventAgentWrapper.onEvent(CoverActivity.this.getApplicationContext(), "private_dlg_disagree", "private_dlg_last_state", String.valueOf(PreferenceManager.getPrivacyAgreeState()));
                    PreferenceManager.setPrivacyAgreeState(false);
                }
            });

            privatePolicyDialog.show();
            EventAgentWrapper.onEvent(getApplicationContext(), "private_dlg_show", "private_dlg_last_state", String.valueOf(PreferenceManager.getPrivacyAgreeState()));
            // Returning here defers the permission request until the user agrees.
            return;
        }
        requestPermissions();
    }


    /**
     * Runs once per activity. A returning user, per the isCoverLaunchedBefore preference, gets a 3000 ms cover delay;
     * a first run sets that preference and waits 200 ms.
     */
    private void startApp() {
        if (started) {
            return;
        }
        started = true;
        // 启动的时候去更新一次config
        UserHttpManager.requestServerConfig();
        startPreload();
        if (PreferenceManager.isCoverLaunchedBefore()) {
            handler.sendEmptyMessageDelayed(0, 3000);
            LivingLog.logDebug("cover_delay", "---delay---");
        } else {
            PreferenceManager.setCoverLaunchedBefore(true);
            handler.sendEmptyMessageDelayed(0, 200);
            LivingLog.logDebug("cover_delay", "---not delay---");
        }
        // Message 0 is posted at least 200 ms out, so this reset comes before it can fire.
        delayFinished.set(false);
        // Deferred init runs 100 ms out, ahead of the shortest 200 ms cover delay.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public void onClick(View v) {
        // The cover image acts as a link and logs a click event; the skip text only skips.
        switch (v.getId()) {
            case com.ixvavan.kuaiya.R.id.a_t:
                EventAgentWrapper.onEvent(this, "cover_activity_bg_click");
                onBackgroundClick();
                break;
            case com.ixvavan.kuaiya.R.id.djz:
                onSkipClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the interest-choice screen: any result clears improveLaunched and proceeds again;
        // every other code goes to YouKeManager.
        if (requestCode != 105) {
            YouKeManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } else {
            improveLaunched = false;
            proceed();
        }
    }

    /**
     * Reports only deep links whose host matches one fixed host; any exception while reading the
     * intent is ignored.
     */
    private static void reportUriJump(final Intent intent) {
        if (intent != null) {
            try {
                final Uri uri = intent.getData();
                if (uri != null && "web.host.example".equals(uri.getHost())) {
                    EventAgentWrapper.onUriJump(AppEnvLite.getContext(), uri);
                }
            } catch (Exception e) {

            }
        }
    }

    private void releasePlayer() {
        if (playView != null) {
            // The listener is detached before release, so the player sends no callbacks during
            // teardown.
            playView.setOnPlayStateListener(null);
            playView.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playView != null && playView.isPlaying()) {
            playView.release();
            stoppedWhilePlaying = true;
        }
    }

    /**
     * Dropping pending messages keeps a delayed proceed or init from running on a destroyed
     * activity; location updates stop and the cover image is evicted from memory.
     */
    @Override
    protected void onDestroy() {
        YouKeManager.getInstance().release(this);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (map360 != null) {
            map360.stopLocation();
        }
        if (imageUri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
        }

        super.onDestroy();
    }

    private Uri imageUri;
}
