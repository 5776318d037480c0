/*
 * Application class that prepares each process and runs the heavy main-process setup once the
 * privacy policy is agreed. attachBaseContext installs MultiDex and stores the static instance.
 * onCreate sets configuration, libraries and injected implementations, then calls initApplication,
 * which registers activity and screen-off listeners and hands run() to a worker thread. Foreground
 * and background state lives in isBackground. Screen-off broadcasts, onTrimMemory and activity
 * resumes flip it, and each flip starts or cancels refresh timers kept as delayed messages on
 * mHandler and served by handleMessage. A 30-second keep-alive timer and user changes resend the
 * reconnect message through InitServiceHandler.
 */
package com.bralefen.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.alibaba.android.patronus.Patrons;
import com.rallavel.lib.asocial.auth.JIguangAuthor;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.tabindiactorlib.TabIndiactorAppEnv;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.didiglobal.booster.instrument.ShadowAsyncTask;
import com.didiglobal.booster.instrument.ShadowThread;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.manager.OkHttpImageNetStatusManager;
import com.bralefen.XpackConfig;
import com.bralefen.account.AccountHelper;
import com.bralefen.base.apm.Matrix;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.monitor.MonitorManager;
import com.bralefen.base.permission.BaseApplicationI;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.base.permission.dialog.AppListPermissionMgr;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.bossclub.BossClubInterfaceImpl;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.cloudcontrol.IControlManager;
import com.bralefen.cloudcontrol.LocalServerCacheBalance;
import com.bralefen.cloudcontrol.info.CloudControlState;
import com.bralefen.cover.AdActive;
import com.bralefen.cover.CoverActivity;
import com.bralefen.cover.LoadDexActivity;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.PublishInject;
import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.embroidered.EmbroideredConstants;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.fansgroup.FansGroupInterfaceImpl;
import com.bralefen.fansgroup.FansGroupResInterfaceImpl;
import com.bralefen.fansgroup.InjectHelper;
import com.bralefen.feeds.FeedsInterfaceImpl;
import com.bralefen.flutter.manager.FlutterPluginManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.warmup.LaShouNoticeManager;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.utils.FilterUtils;
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResHelper;
import com.bralefen.livespan.spankind.communication.UserLevelResHelper;
import com.bralefen.main.MainActivity;
import com.bralefen.main.anchorlevel.AnchorLevelDialogManager;
import com.bralefen.main.exploretag.map.customview.localmenu.MapOptionMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.me.StartLiveNotificationActivity;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.nearby.NearbyInterfaceImpl;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.newimchat.interfaceiml.SaveMessageInterfaceImpl;
import com.bralefen.noble.NobleManager;
import com.bralefen.preference.MMKVPreference;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.qihoo.holmes.QihooHolmes;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.router.PublishRouterImpl;
import com.bralefen.sentrylibrary.SentryManager;
import com.bralefen.sharelink.ShareLinkManager;
import com.bralefen.shuzilm.ShuzilmWrapper;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.snackbar.DeepLinkEventBusBean;
import com.bralefen.snackbar.SnackBarActivityListener;
import com.bralefen.snackbar.SnackBarBaseActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.statistics.StartupStatisticHelper;
import com.bralefen.statistics.Statistics;
import com.bralefen.subchannel.SubChannel;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.BralefenSensorManager;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.ReplaceNetHostUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.views.emojiedit.hotword.MemberJoinGreetResInterfaceImpl;
import com.bralefen.views.userlevel.UserLevelResInterfaceImpl;
import com.bralefen.vipclub.VIPClubManager;
import com.bralefen.virtualimage.manager.VirtualSyncImageManager;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.webview.SonicHelper;
import com.bralefen.xcrash.BralefenXCrash;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bribenor.BaseEngineRenderer;
import com.bribenor.BaseGLTest;
import com.qihoo.qchat.utils.AppEnv;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.invokinterface.SaveMessageHelper;
import com.qihoo.videocloud.QHVCPlayer;
import com.shumei.ShumeiUtils;
import com.shumei.ShumeiUtilsLite;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeFilterConfig;
import com.dalvalor.manager.ToffeeRecordCheckHelper;
import com.dalvalor.manager.ToffeeRecordRecoverManger;
import com.dalvalor.manager.ToffeeResourceCacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xchen.com.permission.util.PermissionValue;

public class BaseApplication extends Application implements Runnable, WeakHandler.IHandler, BaseApplicationI, ServiceConnection {
    private static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Message ids served by handleMessage: the four 500x ids are self-rescheduling refresh checks,
     * 6001 is a one-off resource refresh and 7000 restarts the sensor.
     */
    private static final int MSG_CHECK_GIFT_VERSION = 5001;
    private static final int MSG_CHECK_LASHOU_VERSION = 5002;
    private static final int MSG_CHECK_LASHOU_NOTICE_VERSION = 5003;
    private static final int MSG_CHECK_ACTIVE_DIALOG_EXPIRE = 5004;
    private static final int MSG_CHECK_RESOURCE = 6001;
    /**
     * Delay in milliseconds before the one-off resource refresh, so it runs 6 seconds after the
     * activity that triggered it is created.
     */
    private static final int CHECK_RESOURCE_DELAY = 6000;
    /**
     * Base periods in milliseconds to which a random spread is added: 5 minutes for both LaShou
     * checks and 10 minutes for the gift check.
     */
    private static final long CHECK_PERIOD_LASHOU_NOTICE = 5 * 60 * 1000;
    private static final long CHECK_PERIOD_LASHOU = 5 * 60 * 1000;
    private static final long CHECK_PERIOD = 10 * 60 * 1000;
    /**
     * Preference key that records that the media auto-test service was already started, so it
     * starts at most once per install.
     */
    private static final String EXEC_MEDIA_AUTOTEST = "ExecMediaAutoTestV4";
    /**
     * Gap of 30 seconds between sensor restarts scheduled by startSensor.
     */
    private static final long SensorDelayedTime = 30 * 1000;
    private static final int MSG_UPDATA_SENSOR = 7000;

    /**
     * Current process name, set in onCreate. An empty value is treated as the main process by
     * isUIProcess and the other main-process checks.
     */
    public static String processName;

    /**
     * Static handle to the application, assigned in attachBaseContext so getContext and
     * getInstance work before onCreate; it is null until then.
     */
    private static BaseApplication mContext;


    /**
     * Created lazily in initApplication, and only when the sensor switch is on. startSensor does
     * nothing while it is null.
     */
    private BralefenSensorManager mBralefenSensorManager = null;
    /**
     * Also acts as a flag, so notifyForeground registers the phone listener only once per process.
     */
    private TelephonyManager mTelephonyManager = null;
    /**
     * Created in onCreate after the shouldInit check. It receives message 1 to reconnect the
     * background service.
     */
    private InitServiceHandler mInitServiceHandler;
    // 进入后台 Activity系统进行销毁 重连到首页 变量startApp 不往下执行
    private boolean startApp = true;
    /**
     * Set once initApplication gets past the policy check, so repeated calls do no work.
     */
    private boolean isInit = false;

    /**
     * The keep-alive timer waits 30 s before its first check and then repeats every 30 s.
     */
    private long checkServiceDelay = 30 * 1000;
    private long checkServicePeriod = 30 * 1000;
    /**
     * Timer thread that runs checkServiceTask; run() schedules it once.
     */
    private Timer checkServiceTimer = new ShadowTimer("\u200bcom.bralefen.base.BaseApplication");

    static {
        // Runs once when the class loads, ahead of any instance code, so it precedes every
        // AsyncTask created by later initialisation.
        ShadowAsyncTask.optimizeAsyncTaskExecutor();
    }

    /**
     * Keep-alive check run on the timer thread. It looks for the background service by class name
     * and, when the service is not found, asks InitServiceHandler to reconnect with message 1.
     */
    private TimerTask checkServiceTask = new TimerTask() {
        @Override
        public void run() {
            boolean isServiceRunning = isServiceRunning(mContext.getApplicationContext(),
                    "com.bralefen.comm.service.BgService");
            if (!isServiceRunning) {
                mInitServiceHandler.sendMessage(1, null);
            }
        }
    };

    /**
     * Call-state listener registered in notifyForeground. Each change posts an integer code on the
     * system bus (11003 ringing, 11002 off-hook, 11001 idle) and then a MinisizeWatchInfo. Ringing
     * and off-hook both set state 7 and idle sets 8; any other state posts the info without
     * calling setState.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    EventBusManager.getInstance().getSystemBus().post(11003);
                    minisizeWatchInfo.setState(7);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    EventBusManager.getInstance().getSystemBus().post(11002);
                    minisizeWatchInfo.setState(7);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    EventBusManager.getInstance().getSystemBus().post(11001);
                    minisizeWatchInfo.setState(8);
                    break;
            }
            EventBusManager.getInstance().getSystemBus().post(minisizeWatchInfo);
        }
    };
    /**
     * Updated in onActivityStarted to whether the most recently started activity is MainActivity.
     */
    private boolean isMainActivity = true;
    // 是否退出后台
    private boolean isBackground = false;
    /**
     * Weak handler on this application; its messages arrive in handleMessage. Every timer below is
     * a delayed message here, so removeMessages cancels it.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    /**
     * Count of started minus stopped activities. onActivityStarted resets a negative value to zero
     * before incrementing.
     */
    private int isBackFortConuts = 0;
    /**
     * Most recently resumed activity, held weakly so a destroyed activity can still be collected.
     */
    private WeakReference<Activity> weakCurrentActvity = null;
    /**
     * In-memory copy of the persisted auto-test flag, checked first to skip the preference read.
     */
    private boolean mExecMediaAutoTest = false;

    /**
     * handleMessage reschedules a check only when a message is delivered, so removing the pending
     * one stops the gift cycle until startGiftCheckTimer runs.
     */
    private void cancelGiftCheckTimer() {
        mHandler.removeMessages(MSG_CHECK_GIFT_VERSION);
    }

    /**
     * Stops the LaShou refresh cycle in the same way until startLaShouCheckTimer runs.
     */
    private void cancelLaShouCheckTimer() {
        mHandler.removeMessages(MSG_CHECK_LASHOU_VERSION);
    }

    /**
     * Stops the notice refresh cycle until startLaShouNoticeCheckTimer runs.
     */
    private void cancelLaShouNoticeCheckTimer() {
        mHandler.removeMessages(MSG_CHECK_LASHOU_NOTICE_VERSION);
    }

    /**
     * Replaces any pending expiry check with one 2 seconds out. handleMessage calls this again
     * while the cover screen is on top, so the check polls every 2 s until that screen is gone.
     */
    private void checkActiveDialogExpire() {
        mHandler.removeMessages(MSG_CHECK_ACTIVE_DIALOG_EXPIRE);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVE_DIALOG_EXPIRE, 2000);
    }

    /**
     * Refresh served by MSG_CHECK_RESOURCE. In Xpack mode the VIP club and noble updates are
     * skipped, and only the notice and face lists refresh.
     */
    private void checkGiftResource() {
        LaShouNoticeManager.getInstance().updateNotice("start");
        FaceuListManager.getInstance().refreshLists();
        if (!XpackConfig.INSTANCE.isXpackMode()) {
            VIPClubManager.getInstance().updateResource();
            VIPClubManager.getInstance().updateConfig();
            NobleManager.getInstance().updateResource();
        }
    }

    /**
     * 检测StrictMode
     */
    private void checkStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectLeakedSqlLiteObjects();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.detectActivityLeaks();
            builder.detectLeakedClosableObjects();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.detectLeakedRegistrationObjects();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.detectContentUriWithoutPermission();
        }
        StrictMode.setVmPolicy(builder.penaltyLog().build());
    }

    /**
     * Both accessors return the same static instance, which is null before attachBaseContext runs.
     */
    public static Context getContext() {
        return mContext;
    }

    public static BaseApplication getInstance() {
        return mContext;
    }

    /**
     * Spreads the notice check over 5 to 10 minutes: 300000 ms plus up to 300000 ms. For example,
     * a random value of 0.4 gives 420000 ms (7 minutes).
     */
    private long getLaShouNoticeRandomDelayTime() {
        double noticeRandom = Math.random() * 5 * 60 * 1000 + CHECK_PERIOD_LASHOU_NOTICE;
        return (long) noticeRandom;
    }

    /**
     * 300000 ms plus up to 200000 ms, so from 5 to just under 8.3 minutes. A random value of 0.5
     * gives 400000 ms.
     */
    private long getLaShouRandomDelayTime() {
        double lashouRandom = Math.random() * 200 * 1000 + CHECK_PERIOD_LASHOU;
        return (long) lashouRandom;
    }

    /**
     * 600000 ms plus up to 500000 ms, so from 10 to just under about 18.3 minutes. A random value
     * of 0.5 gives 850000 ms.
     */
    private long getRandomDelayTime() {
        double random = Math.random() * 500 * 1000 + CHECK_PERIOD;
        return (long) random;
    }

    private String getStatisticChannel() {
        return AppEnvLite.getChannel();
    }

    /**
     * Installs the listener used by SnackBarBaseActivity. Snack bars are allowed unless live
     * notifications are disabled in preferences, and startLiveNotification opens
     * StartLiveNotificationActivity from the context it is given.
     */
    private void initBaseActivities() {
        SnackBarBaseActivity.setActivityListener(new SnackBarActivityListener() {
            @Override
            public boolean canShowSnackBar() {
                return !PreferenceManagerLite.isLiveNotificationDisabled();
            }

            @Override
            public void startLiveNotification(Context context) {
                Intent intent = new Intent(context, StartLiveNotificationActivity.class);
                context.startActivity(intent);

            }

            @Override
            public Context getContext() {
                return BaseApplication.getContext();
            }
        });

    }

    /**
     * Starts the file logger and attaches the app version and channel as common parameters.
     */
    private void initLog() {
        LogManager.getInstance().init();
        HashMap<String, String> appLogParams = new HashMap<>();
        appLogParams.put("appver", AppEnvLite.getVersionName());
        appLogParams.put("channel", AppEnvLite.getChannel());
        LogManager.getInstance().setCommonParams(appLogParams);
    }

    /**
     * Scans the running services for an exact class-name match. Any exception is reported to
     * Sentry and treated as not running, which makes the keep-alive task request a reconnect.
     */
    private static boolean isServiceRunning(Context context, String className) {
        try {
            LivingLog.logWarning("zsn", "----------------------- BaseApplication isServiceRunning----------------------");
            LogManager.getInstance().writeLog("----------------------- BaseApplication isServiceRunning----------------------");
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = am
                    .getRunningServices(Integer.MAX_VALUE);

            if (serviceList == null || serviceList.size() < 0) {
                LogManager.getInstance().writeLog("---------- BaseApplication serviceList is empty");
                return false;
            }

            // Returns at the first match; an empty list falls through to false.
            for (int i = 0; i < serviceList.size(); i++) {
                String name = serviceList.get(i).service.getClassName();
                if (name.equals(className)) {
                    LivingLog.logWarning("zsn", "---------- BaseApplication isServiceRunning Name:" + name);
                    LogManager.getInstance().writeLog("---------- BaseApplication isServiceRunning Name:" + name);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            SentryManager.captureException(e);
            return false;
        }
    }

    /**
     * True in the main process, whose name equals the package name, and also while processName is
     * still empty.
     */
    private boolean isUIProcess() {
        return TextUtils.isEmpty(processName)
                || processName.equals(mContext.getPackageName());
    }

    /**
     * In the main process, a screen turning off counts as going to background and cancels the
     * refresh timers. A registration failure is ignored, which leaves only onTrimMemory to detect
     * background.
     */
    private void listenForScreenTurningOff() {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isUIProcess()) {
                        LivingLog.logDebug("CihperParse", "baseapplication----切换到后台---2222");
                        isBackground = true;
                        AppEnvLite.setBackground(true);
                        notifyBackground();
                    }
                }
            }, intentFilter);
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the three periodic refresh checks and tells startup statistics and host switching
     * that the app went to background. A pending resource refresh or active-dialog check is not
     * removed; handleMessage ignores the dialog check while in background.
     */
    private void notifyBackground() {
        cancelGiftCheckTimer();
        cancelLaShouCheckTimer();
        cancelLaShouNoticeCheckTimer();
        StartupStatisticHelper.onAppBackground();
        ReplaceNetHostUtils.onAppBackground();
    }

    /**
     * Restarts the three periodic checks with fresh random delays and schedules the active-dialog
     * check 2 s out. It is called on the first MainActivity creation and on the first resume after
     * each background period.
     */
    private void notifyForeground() {
        startGiftCheckTimer();
        startLaShouCheckTimer();
        startLaShouNoticeCheckTimer();
        checkActiveDialogExpire();
        // The telephony manager is looked up and the listener registered only on the first
        // foreground. Signal strengths are requested, but the listener handles only call state.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        ReplaceNetHostUtils.onAppForeground();
    }

    /**
     * Announces that the signed-in user changed. On an account switch, the wallet cache and
     * pending dialogs are cleared before the ChangeUserBean is posted. The login event sent to
     * Flutter carries the user id, token and user JSON.
     */
    private void postChangeUser(boolean isSwitchAccount) {
        if (isSwitchAccount) {
            MyWalletCache.getInstance().clear();
            DialogDisturbWatcher.getInstance().clearPending();
        }
        ChangeUserBean changeUserBean = new ChangeUserBean();
        changeUserBean.user = UserUtils.getCurrentUser();
        changeUserBean.isSwitchAccount = isSwitchAccount;
        EventBusManager.getInstance().getDefaultBus().post(changeUserBean);
        FlutterPluginManager.getInstance().sendEvent("login", UserUtilsLite.getUserId(), UserUtilsLite.getToken(), UserUtils.getUserJson());
        VirtualSyncImageManager.getInstance().sync();
        XiehouUtils.reset();
        UserHttpManager.requestServerConfig();
    }

    /**
     * Registers the activity callbacks that drive foreground detection and MainActivity start
     * tracking. Through the isInit guard in initApplication, this happens once per process.
     */
    private void resisterActivityCallbacks() {
        Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String name = activity.getClass().getName();
                // Activities in the excluded list still become the weak current activity, but they
                // do not replace currentActivityName.
                if (!EmbroideredConstants.excludedActivities.contains(name)) {
                    AppEnvLite.currentActivityName = activity.getClass().getName();
                }
                setWeakCurrentActvity(activity);

                // The first resume after a background period flips back to foreground and restarts
                // the timers; later resumes skip this branch.
                if (isBackground && isUIProcess()) {
                    isBackground = false;
                    AppEnvLite.setBackground(false);
                    notifyForeground();
                    DynamicPublishManager.getInstance().onAppForeground(activity.getClass().getCanonicalName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }


            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                // startApp begins as true. When MainActivity is the first one created, the
                // resource refresh is scheduled, foreground work starts and startApp turns false.
                // If another activity is created first while isBackground is true, the first
                // branch clears isBackground, so the else-if sees false and schedules nothing. The
                // else-if fires only once startApp is false.
                if (isUIProcess()) {
                    if (startApp && isBackground) {
                        isBackground = false;
                        AppEnvLite.setBackground(false);
                    }
                    if (startApp
                            && activity != null
                            && activity instanceof MainActivity) {
                        startCheckResourceTimer();
                        notifyForeground();
                        startApp = false;
                    } else if (isBackground) {
                        startCheckResourceTimer();
                    }
                    StartupStatisticHelper.onActivityCreated(activity);
                }
            }


            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying MainActivity after startup resets startApp, so the next MainActivity
                // creation reschedules the resource refresh and the foreground timers as on a
                // fresh start.
                if (!startApp
                        && activity != null
                        && activity instanceof MainActivity) {
                    startApp = true;
                    isBackground = false;
                    AppEnvLite.setBackground(false);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A negative count is reset before the increment, so the count after any start is
                // at least one.
                if (isBackFortConuts < 0) {
                    isBackFortConuts = 0;
                }
                isBackFortConuts++;
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        isMainActivity = true;
                    } else {
                        isMainActivity = false;
                    }
                }

            }

            @Override
            public void onActivityStopped(Activity activity) {
                isBackFortConuts--;
            }
        };
        mContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Collapses repeated triggers into one resource refresh, 6 s after the last call.
     */
    private void startCheckResourceTimer() {
        mHandler.removeMessages(MSG_CHECK_RESOURCE);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_RESOURCE, CHECK_RESOURCE_DELAY);
    }

    /**
     * Each start method replaces any pending message with its id, so calling one twice leaves a
     * single scheduled check.
     */
    private void startGiftCheckTimer() {
        mHandler.removeMessages(MSG_CHECK_GIFT_VERSION);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_GIFT_VERSION, getRandomDelayTime());
    }

    private void startLaShouCheckTimer() {
        mHandler.removeMessages(MSG_CHECK_LASHOU_VERSION);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_LASHOU_VERSION, getLaShouRandomDelayTime());
    }

    private void startLaShouNoticeCheckTimer() {
        mHandler.removeMessages(MSG_CHECK_LASHOU_NOTICE_VERSION);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_LASHOU_NOTICE_VERSION, getLaShouNoticeRandomDelayTime());
    }

    /**
     * Restarts the sensor reading and reschedules itself every 30 s through MSG_UPDATA_SENSOR
     * while the manager exists. With no manager, the pending update is only removed.
     */
    private void startSensor() {
        mHandler.removeMessages(MSG_UPDATA_SENSOR);
        if (mBralefenSensorManager != null) {
            mBralefenSensorManager.start(mContext, mBralefenSensorManagerListener);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATA_SENSOR, SensorDelayedTime);
        }
    }


    /**
     * Runs before onCreate. On API 21 and up, and in the dex-loading process, MultiDex installs at
     * once. Otherwise the process first waits through waitForDexInstall when needWaitDex reports
     * that it must, and then installs.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || LoadDexActivity.isLoadDexProcess(base)) {
            //Android 5.0(LOLLIPOP) + 直接装载dex
            MultiDex.install(base);
        } else  {
            if (LoadDexActivity.needWaitDex(base)) {
                LoadDexActivity.waitForDexInstall(base);
            }
            MultiDex.install(base);
        }
        // Set here so the environment setup just below, and any early caller of getContext, gets a
        // non-null context.
        mContext = this;
        // Seeds the lightweight environment with fixed package, version and channel values.
        AppEnvLite.init(getContext(), "com.ixvavan.kuaiya", "8.1.9.1029", 8191029, "kuaiya", "wuye");
        AppEnv.setContext(getContext());
    }

    /**
     * Returns null when no activity was recorded or the recorded one has been collected.
     */
    public Activity getWeakCurrentActivity() {
        if (weakCurrentActvity != null && weakCurrentActvity.get() != null) {
            return weakCurrentActvity.get();
        }
        return null;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Message 1 is sent by the keep-alive task, run() and updateUserData to reconnect:
            // InitServiceHandler binds the background service, and the push link is started here
            // for the account now signed in.
            case 1://init push
                LivingLog.logInfo(InitService.TAG, String.format("InitService MSG_PUSH_MANANGER_INIT do work"));
                PushInitManager.getInstance().initPushIfNeeded();
                break;

            // There is no background check here, because notifyBackground removes this message, so
            // a delivered one arrives in foreground. Each run reschedules itself with a new random
            // delay.
            case MSG_CHECK_GIFT_VERSION:
                GiftManagerCache.getInstance().updateAllGifts("backend");
                mHandler.removeMessages(MSG_CHECK_GIFT_VERSION);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_GIFT_VERSION, getRandomDelayTime());
                break;
            // This check and the notice check skip the refresh in background but still reschedule,
            // so a message already queued keeps its cycle going.
            case MSG_CHECK_LASHOU_VERSION:
                if (!isBackground) {
                    LaShouBaseManager.getInstance().updateAllLaShouWithCheck("backend");
                }
                mHandler.removeMessages(MSG_CHECK_LASHOU_VERSION);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_LASHOU_VERSION, getLaShouRandomDelayTime());
                break;
            case MSG_CHECK_LASHOU_NOTICE_VERSION:
                if (!isBackground) {
                    LaShouNoticeManager.getInstance().updateNotice("backend");
                }
                mHandler.removeMessages(MSG_CHECK_LASHOU_NOTICE_VERSION);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_LASHOU_NOTICE_VERSION, getLaShouNoticeRandomDelayTime());
                break;
            // Runs only in foreground. While the cover screen is on top, the check is pushed back
            // 2 s; otherwise the anchor level dialog expiry is checked once and not repeated.
            case MSG_CHECK_ACTIVE_DIALOG_EXPIRE:
                if (!isBackground) {
                    if (TextUtils.equals(Utils.getTopActivityName(this), CoverActivity.class.getName())) {
                        checkActiveDialogExpire();
                    } else {
                        AnchorLevelDialogManager.Companion.getInstance().checkDialogExpire();
                    }
                }
                break;
            // One-off refresh that is not rescheduled.
            case MSG_CHECK_RESOURCE:
                checkGiftResource();
                break;
            case MSG_UPDATA_SENSOR:
                startSensor();
                break;
        }
    }

    /**
     * Runs the deferred initialisation at most once, and only after the privacy policy is agreed.
     * It is called from onCreate when no permission is denied, and through initBaseApplication.
     */
    public void initApplication() {
        if (isInit) {
            return;
        }
        // Returns without setting isInit, so a call made after agreement can still run the setup.
        if (!PrivatePolicyManager.getInstance().isPolicyAgreed()) {
            return;
        }
        isInit = true;
        LocalVideoManager.markFaceuBlocked();
        SentryManager.init(this);
        if (PreferenceManager.isJiguangAuthEnabled()) {
            new JIguangAuthor().init(this);
        }
        ShuzilmWrapper.preInit(mContext);
        Matrix.init();
        // Registration lets the two onEventAsync subscribers receive events; the check avoids the
        // error EventBus raises on a second registration.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        String channel = Utils.getChannel();
        Statistics.start(mContext, channel);
        ShumeiUtilsLite.init(mContext, AppListPermissionMgr.Companion.isAllowed());
        // Queues run() on a worker thread, so the heavy main-process setup happens off the main
        // thread.
        JobWorker.execute(this);
        WorldRedPackageManager.getInstance().registerChatBus();
        resisterActivityCallbacks();
        listenForScreenTurningOff();
        // When the stored switch is "1", an IO job creates the sensor manager and posts the first
        // sensor update. Looper.prepare and Looper.loop give that job thread a message loop, so
        // the task does not return while the loop runs.
        String isOpen4g0 = PreferenceManagerLite.getString("http_egp0", "0");
        if (TextUtils.equals(isOpen4g0, "1")) {
            JobWorker.submit_IO(new JobWorker.Task<Object>() {
                public Object doInBackground() {
                    Looper.prepare();
                    if (mBralefenSensorManager == null) {
                        mBralefenSensorManager = new BralefenSensorManager();
                    }
                    mHandler.sendEmptyMessage(MSG_UPDATA_SENSOR);
                    Looper.loop();
                    return null;
                }
            });
        } else {
            // With the switch off, any pending sensor update is dropped, so startSensor is not
            // called.
            mHandler.removeMessages(MSG_UPDATA_SENSOR);
        }
    }


    /**
     * BaseApplicationI entry point for callers outside this class; repeat calls do nothing because
     * of the isInit guard.
     */
    @Override
    public void initBaseApplication() {
        initApplication();
    }

    public boolean isBackground() {
        return isBackground;
    }


    public boolean isMainActivity() {
        return isMainActivity;
    }

    /**
     * Static configuration is set first, so it applies in every process even when
     * BaseApplicationHook.shouldInit stops the rest. In that case mInitServiceHandler stays null.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        IControlManager.VAR.nearbyMeetEnterKey = "nearby_meet_enter_uid_tail_superfast";
        IControlManager.VAR.nearbyMeetShowKey = "nearby_meet_show_uid_tail_superfast";
        Statistics.appKey = "YOUR_STATISTICS_APP_KEY";
        Config.qqAppId = "YOUR_QQ_APP_ID";
        Config.weiboAppKey = "YOUR_WEIBO_APP_KEY";
        Config.wechatAppId = "YOUR_WECHAT_APP_ID";
        Config.wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
        // Phone permission starts as allowed; the main process may overwrite this near the end of
        // onCreate.
        PermissionValue.INSTANCE.setPhonePermissionAllowed(true);
        ByteEffectConfig.ENABLE_BYTE_EFFECT = false;
        if (!BaseApplicationHook.shouldInit()) {
            return;
        }
        DynamicLoaderMgr.getInstance();
        // Process-wide lifecycle observer; its ON_START handler runs the share-link and
        // pending-dialog checks.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new
                                                                     LifecyclerChecker());
        mInitServiceHandler = new InitServiceHandler(BaseApplication.this,
                BaseApplication.this, mHandler);
        PrivatePolicyManager.showPolicy = !PrivacyConfig.common.skipPrivacyPolicy();
        AppListPermissionMgr.Companion.setAllowed(PrivacyConfig.common.isAppListPermissionAllowed());
        // processName must be set before isUIProcess is used below, because an unset name would
        // count as the main process.
        mContext = this;
        processName = Utils.getProcessName(this);
        AppEnv.setContext(getContext());
        AppEnvLite.processName = processName;
        TabIndiactorAppEnv.setAppContext(getContext());
        if (isUIProcess()) {
            // ARouter is initialised on its own thread, and only in the main process.
            Thread threadArouter = new ArouterInitThread(this, "BaseApplication");
            ShadowThread.setThreadName(threadArouter, "\u200bcom.bralefen.base.BaseApplication");
            threadArouter.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主进程的WebView需要独立的数据目录
            WebView.setDataDirectorySuffix(processName);
        }

        QihooHolmes.init(this, processName);

        initBaseActivities();
        if (MMKVPreference.enabled && DeviceUtils.isMmkvSupported()) {
            MMKVPreference.init(this);
        }
        HttpConstant.Other.upgradeUrl = "https://" + HttpConstant.host + "/system/upgradex";
        if (isUIProcess()) {
            try {
                // A failure here is only logged, so startup continues without the image loader.
                FrescoImageLoader.getInstance().init(mContext, false);
            } catch (Exception ex) {
                LivingLog.logDebug("BaseApplication", String.format("BaseApplication e:" + ex.getLocalizedMessage(), ex));

            }
            // Safe mode applies only when config does not disable it and the policy manager
            // reports it. In safe mode the sub-channel is not saved, and Statistics receives the
            // flag.
            boolean safeMode = !PrivacyConfig.common.isSafeModeDisabled() && PrivatePolicyManager.getInstance().isSafeMode();
            LivingLog.logInfo("BaseApplication", "safeModel:" + safeMode);

            if (!safeMode) {
                saveSubChannelInfo();
            }

            // The callback stores the statistics id and uses it to activate the ad module.
            Statistics.init(mContext, getStatisticChannel(), AppEnvLite.getUniqueId(), safeMode, value -> {
                Utils.statisticsId = value;
                AdActive.activate(getContext(), value);
            });

            PermissionManager manager = new PermissionManager();
            List<String> permissionNames = manager.getDeniedPermissions(mContext);
            // Runs initApplication only when the denied list is non-null and empty. A null list
            // also skips it, so initialisation waits for initBaseApplication.
            if (permissionNames != null && permissionNames.size() == 0) {
                initApplication();
            }

            // Hands the app's implementations to the feature modules' injection points, in the
            // main process only.
            InjectHelper.INSTANCE.setFansGroupInterface(new FansGroupInterfaceImpl());
            com.bralefen.bossclub.InjectHelper.INSTANCE.setImplementation(BossClubInterfaceImpl.instance);
            PublishInject.INSTANCE.setPublishInterface(new PublishRouterImpl());
            SwipeToLoadLayout.innerScrollViewId = R.id.id_stickynavlayout_innerscrollview;
            FansGroupResInterfaceImpl.init();
            UserLevelResHelper.resInterface = UserLevelResInterfaceImpl.getInstance();
            MemberJoinGreetResHelper.resInterface = MemberJoinGreetResInterfaceImpl.getInstance();
            SaveMessageHelper.MSaveMessageInterface = SaveMessageInterfaceImpl.getInstance();
            com.bralefen.nearby.InjectHelper.INSTANCE.setNearbyInterface(NearbyInterfaceImpl.INSTANCE);
            com.bralefen.feeds.InjectHelper.INSTANCE.setFeedsInterface(FeedsInterfaceImpl.INSTANCE);

            // When config does not grant phone permission by default, the stored request flag
            // replaces the earlier true; it defaults to false.
            if (!PrivacyConfig.common.grantPhonePermissionByDefault()) {
                PermissionValue.INSTANCE.setPhonePermissionAllowed(PreferenceManagerLite.getBoolean("has_requested_phone_permission", false));
            }
        }
    }

    /**
     * Runs on an EventBus background thread. Type 13 resyncs the virtual image and server config,
     * type 45 runs updateUserData without an account switch, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(UserBean userInfo) {
        switch (userInfo.type) {
            case 13:
                VirtualSyncImageManager.getInstance().sync();
                UserHttpManager.requestServerConfig();
                break;
            case 45:
                updateUserData(false);
                break;
        }
    }

    /**
     * Both connection callbacks go unchanged to InitServiceHandler, which was given this
     * application as the connection at construction.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mInitServiceHandler.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mInitServiceHandler.onServiceDisconnected();
    }


    /**
     * Only the main process clears pending dialogs before termination.
     */
    @Override
    public void onTerminate() {
        if (TextUtils.isEmpty(processName)
                || processName.equals(mContext.getPackageName())) {
            DialogDisturbWatcher.getInstance().clearPending();
        }
        super.onTerminate();
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN means every UI of the process is hidden, so the main process marks
     * background here, as the screen-off receiver does.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LivingLog.logDebug("CihperParse", "baseapplication----切换到后台level===" + level);
        if (level == Application.TRIM_MEMORY_UI_HIDDEN) {
            if (isUIProcess()) {
                LivingLog.logDebug("CihperParse", "baseapplication----切换到后台");
                isBackground = true;
                AppEnvLite.setBackground(true);
                notifyBackground();
                // A pending deep link is posted with its back URL and button name once the app
                // goes to background.
                if (BaseDeepLinkManager.hasPendingDeepLink()) {
                    DeepLinkEventBusBean deepLinkEventBusBean = new DeepLinkEventBusBean(BaseDeepLinkManager.backUrl, BaseDeepLinkManager.btnName);
                    EventBusManager.getInstance().getDefaultBus().post(deepLinkEventBusBean);
                }
            }
        }
    }


    /**
     * Main-process setup executed on a JobWorker thread after initApplication. Only
     * OaidChecker.check sits outside the main-process guard.
     */
    @Override
    public void run() {
        //仅在主进程执行
        if (TextUtils.isEmpty(processName) || processName.equals(mContext.getPackageName())) {
            ToffeeResourceCacheManager.getInstance().init();
            ToffeeCameraHistoryManager.load();
            ToffeeRecordRecoverManger.checkRecover();//检测是否可以恢复视频
            QhvcSdkHelper.getInstance().init();
            LivingLog.logInfo("xCrash", "xCrash opened!");

            try {
                // Crash capture writes under logcache in the app cache dir; a failure is logged
                // and startup goes on.
                BralefenXCrash.init(this, FileUtilsLite.getAppCacheDir() + "logcache");
            } catch (Exception ex) {
                LivingLog.logDebug("BralefenXCrash", ex.getLocalizedMessage());
            }
            BaseProc.init();

            // The low-frame setting is read from preferences once, at startup.
            VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = PreferenceManager.isLowFrame();
            MapOptionMenu.init(mContext);
            //util初始化
            ShumeiUtils.init(mContext);
            com.bralefen.env.AppEnv.init();
            AccountHelper.setupAccount(mContext);

            // The web cache uses two cache directories. It is switched on only when
            // webview_sonic_switch is 1, and the default is off.
            File sonicCacheDir = new File(FileUtilsLite.getAppCacheDir(), "sonic");
            File sonicResourceCacheDir = new File(FileUtilsLite.getAppCacheDir(), "sonicResource");
            SonicHelper.getInstance(this)
                    .setUserAgent(HttpUtils.getUserAgent())
                    .setSessionMode(0)
                    .setSupportLocalServer(false)
                    .setCacheFile(sonicCacheDir)
                    .setCacheResourceFile(sonicResourceCacheDir)
                    .setSonicOpen(PreferenceManagerLite.getInt("webview_sonic_switch", 0) == 1)
                    .initSonicEngine();
            initLog();

            // Requests the legacy merge sort in java.util.Arrays for the rest of the process,
            // before the emoji and IM setup that follows.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                EmojiHelper.getInstance().initEmojis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //im sdk 初始化
            ImApi.getInstance().init(true, true, false,
                    "main", false);
            // The engine renderer is created only on API 21 and up, keyed by this application's
            // hash code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BaseEngineRenderer.getInstance(this.hashCode(), getContext().getApplicationContext(), false);
            }

            QHVCPlayer.preLoad();
            ByteEffectConfig.copyModels();
            //短视频预加载美颜
            ToffeeFilterConfig.preload();
            //视频滤镜
            FilterUtils.init();

            // A one-second pause on the worker thread before the first reconnect message and
            // before the keep-alive timer starts.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 连服务器
            mInitServiceHandler.sendMessage(1, null);
            // 保活任务
            checkServiceTimer.schedule(checkServiceTask, checkServiceDelay,
                    checkServicePeriod);
            ShuzilmWrapper.init(mContext);
            QihooHolmes.start(this);
            Utils.initDeviceInfo();
            // The render test runs while the key is absent. Its result is stored even when
            // negative, so the test runs once per install, and only negative results are reported
            // with the device model and app version.
            if (!PreferenceManagerLite.contains("check_pbr_render")) {
                int result = BaseGLTest.testOgre();
                if (result < 0) {
                    LogManager.getInstance().writeTaggedLog("virtual_testOgre", "BaseGLTest.testOgre : " + result);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("result", String.valueOf(result));
                    params.put("model", Build.MODEL);
                    params.put("appversion", AppEnvLite.getVersionName());
                    EventAgentWrapper.onEvent(getContext(), Events.PBR_RENDER_TEST, params);
                }
                PreferenceManagerLite.putInt("check_pbr_render", result);
            }
            ToffeeRecordCheckHelper.checkDirs(getContext());
            new LocalServerCacheBalance().balance();
            Patrons.init(getContext(), null);
            MonitorManager.INSTANCE.start();
        }
        // Sits outside the main-process guard, so it runs in whichever process runs run().
        OaidChecker.check();
    }

    /**
     * Passes 30 to SubChannel; onCreate skips this call in safe mode.
     */
    public void saveSubChannelInfo() {
        SubChannel.Companion.acceptLong(30L);
    }


    /**
     * Wraps each activity in a new weak reference, replacing the previous one.
     */
    public void setWeakCurrentActvity(Activity weakCurrentActvity) {
        this.weakCurrentActvity = new WeakReference<>(weakCurrentActvity);
    }

    /**
     * Every launch through the application context is wrapped by ActivityUtils.wrapIntent, and a
     * failed start is printed instead of thrown.
     */
    @Override
    public void startActivity(Intent intent) {
        Intent _intent = ActivityUtils.wrapIntent(intent);
        try {
            super.startActivity(_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts dynamic loading, the LaShou and gift refreshes tagged start, the image network status
     * monitor and, once per process, the virtual model preload.
     */
    public void startDownloadAfterCloudControl() {
        DynamicLoaderMgr.getInstance().beginDownload();
        LaShouBaseManager.getInstance().updateAllLaShouWithCheck("start");
        GiftManagerCache.getInstance().updateAllGifts("start");
        if (!VirtualPreLoadStateMachine.getInstance().started) {
            //每次应用启动时，检查模型下载
            VirtualPreLoadStateMachine.getInstance().start();
        }
        OkHttpImageNetStatusManager.getInstance().start();
    }


    /**
     * 已登录且尚未执行过时，启动媒体自动测试服务
     */
    public void startMediaAutoTest() {
        // Checks run in order: API 21, the in-memory flag, the persisted flag (copied into the
        // field), then login. Both flags are set before the service starts, so the service is
        // started at most once per install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (mExecMediaAutoTest) {
            return;
        }
        mExecMediaAutoTest = PreferenceManagerLite.getBoolean(EXEC_MEDIA_AUTOTEST,
                false);
        if (mExecMediaAutoTest) {
            return;
        }

        if (!UserUtilsLite.isLogin()) {
            return;
        }
        // StateReceiver is registered for com.bralefen.state broadcasts before the service starts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bralefen.state");
        registerReceiver(new StateReceiver(), intentFilter);

        mExecMediaAutoTest = true;
        PreferenceManagerLite.putBoolean(EXEC_MEDIA_AUTOTEST, true);
        Intent intent = new Intent(mContext, MediaAutoTestService.class);
        // The service gets the logcache/log path under the app cache dir as its log folder.
        File log = new File(FileUtilsLite.getAppCacheDir(), "logcache/log");
        intent.putExtra("logfolder", log.getAbsolutePath());
        startService(intent);
    }

    /**
     * Called after a sign-in or user update. It posts the user change, refreshes the blacklist,
     * logs the IM client in again and reconnects with message 1, then updates the video SDK user
     * and the treasure box count.
     */
    public void updateUserData(boolean isSwitchAccount) {
        UserBean.needAuth = false;
        postChangeUser(isSwitchAccount);
        BlackManager.getInstance().refresh();//更新黑名单
        ImApi.getInstance().relogin(true);
        // 连服务器
        mInitServiceHandler.sendMessage(1, null);

        QhvcSdkHelper.getInstance().updateUser();
        //计算可领取的宝箱数
        TreasureBoxManager.getInstance().getTreasureBoxData();
    }

    /**
     * Runs on an EventBus background thread, and each cloud control event calls
     * startDownloadAfterCloudControl again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(CloudControlState state) {
        startDownloadAfterCloudControl();
    }

    /**
     * Sensor readings are joined as type,x,y, passed through BralefenSensorManager.encode and
     * stored in AppEnvLite. For example, type "acc" with x "1" and y "2" encodes the text
     * "acc,1,2".
     */
    private BralefenSensorManager.BralefenSensorManagerListener mBralefenSensorManagerListener = new BralefenSensorManager.BralefenSensorManagerListener() {
        @Override
        public void onSensorData(String sensorType, String sensorDataX, String sensorDataY) {
            AppEnvLite.setSensorData(BralefenSensorManager.encode(sensorType + ',' + sensorDataX + ',' + sensorDataY));
        }
    };

    /**
     * Observes the whole process through ProcessLifecycleOwner. ON_START schedules a task 1 s
     * later on mHandler that parses a delayed share link for the current activity and rechecks
     * pending dialogs; any exception it throws is printed.
     */
    public class LifecyclerChecker implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onAppForeground() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getWeakCurrentActivity() != null) {
                            ShareLinkManager.getInstance().parseDelayed(getWeakCurrentActivity(),
                                    getWeakCurrentActivity().getClass().getName(), 1, "");
                        }
                        DialogDisturbWatcher.getInstance().checkPending();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onAppBackground() {

        }
    }
}
