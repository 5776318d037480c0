package com.bralefen.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.alipay.sdk.app.PayTask;
import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.bean.DataChangeBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.checkin.bean.CheckinEvent;
import com.bralefen.childmode.ChildModeChange;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.childmode.ChildModeState;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.WatchesListLoadMoreManager;
import com.bralefen.detail.WatchesPkParams;
import com.bralefen.detail.gift.preload.GiftCount;
import com.bralefen.dialog.HuajiaodouCompensationDialog;
import com.bralefen.dispatch.WebViewPreLoadHelper;
import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.embroidered.FreeTimeManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.feeds.FeedsInterfaceImpl;
import com.bralefen.feeds.InjectHelper;
import com.bralefen.firstcharge.FirstChargeManager;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.home.HomeFragment;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.ui.bean.ShowImChatDialogEventBusBean;
import com.bralefen.interfaces.RealNameVerifiedStatusBean;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.location.Location;
import com.bralefen.location.Map360;
import com.bralefen.main.BanFinish;
import com.bralefen.main.ConfigFeedsKt;
import com.bralefen.main.MainActivityHooks;
import com.bralefen.main.MainActivityLiteHook;
import com.bralefen.main.MainTabView;
import com.bralefen.main.accounttips.AccountTipsManager;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.ExploreTagContainerFragment;
import com.bralefen.main.feed.FeedDataLoader;
import com.bralefen.main.feed.FeedFragment;
import com.bralefen.main.focus.ExploreFocusFragment;
import com.bralefen.main.home.bean.RegistGuideBean;
import com.bralefen.main.home.bean.TabEvent;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.message.ChatUnReadDotAndNumBean;
import com.bralefen.main.message.chatlist.MessageUnReadDotBean;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.main.nearby.BaseNearbyFragment;
import com.bralefen.main.newuserhelper.NewHelper;
import com.bralefen.main.newuserhelper.NewUserActions;
import com.bralefen.main.startup.MainStartUp;
import com.bralefen.main.tips.TipCallback;
import com.bralefen.main.tips.TipManager;
import com.bralefen.main.view.MainFloatActionMenu;
import com.bralefen.manager.DialogQueueManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.minisizewatch.MinisizeWatchView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.observer.MainObserverCenter;
import com.bralefen.payment.PayResult;
import com.bralefen.payment.bean.PayResultEventBean;
import com.bralefen.picturecreate.PictureCreateManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.priorityqueue.task.MsgCallbackTask;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.profile.me.KotlinHelper;
import com.bralefen.profile.me.MeFragmentNew;
import com.bralefen.profile.me.NewAnchorLiveGuidePop;
import com.bralefen.profile.me.NoWorkPop;
import com.bralefen.profile.me.NoWorkPopManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.receiver.ScreenReceiver;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.snackbar.BaseActivityManager;
import com.bralefen.staggeredfeed.CheckOverlap;
import com.bralefen.staggeredfeed.RequestCheckOverlap;
import com.bralefen.staggeredfeed.sub.pk.PKInjectHelper;
import com.bralefen.staggeredfeed.sub.pk.PkSeatPosition;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.upgrade.Upgrade;
import com.bralefen.user.LoginManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.OpsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.UserStateBean;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.bralefen.video.widget.FeedCommentHelper;
import com.bralefen.virtualpreload.preload.EventBusUnLoadZipNotifyBean;
import com.bralefen.xiehou.manager.MeetInfoManager;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.childmode.ChildModeOpenActivity;
import com.ixvavan.kuaiya.childmode.ChildModeShow;
import com.ixvavan.kuaiya.cover.H5PreCacheManager;
import com.bralefen.me.BannedActivity;
import com.bralefen.me.WraningActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.newimchat.util.ImGiftFilterManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.sharelink.ShareLinkManager;
import com.bralefen.user.SetNickNameActivity;
import com.bralefen.user.NewSmsLoginActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lidroid.xutils.BaseBean;
import com.aldano.h5sdk.model.NJEventMessage;
import com.qihoo.livecloud.sdk.QHVCNotify;
import com.qihoo.qchat.agent.QChatLoginBean;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.appintf.common.AppCommonActions;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qpush.report.StatAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements MainTabView.MainTabClickedListener,
        WeakHandler.IHandler, NetWorkBean.NetWorkObserver, DialogQueueManager.OnDialogQueueListener,
        FeedFragment.JumpTab, NoWorkPopManager, FeedCommentHelper, ExploreTagContainerFragment.PagerListener,
        HomeFragment.OnSecondFloorScrollListener, RequestCheckOverlap {
    private final PictureCreateManager pictureCreateManager = new PictureCreateManager();
    public int currentTabIndex = 0;
    private HandlerThread workerThread;
    private MainActivityThreadHandler threadHandler;
    private long lastBackPressTime = 0L;
    private ScreenReceiver screenReceiver;
    private PayReq payReq;
    private IWXAPI wxApi;
    private String payOrderId;
    private Map360 map360;
    private HttpTask httpTask;
    private Handler handler = new WeakHandler(this);
    private BaseFragment currentFragment;
    private HomeFragment homeFragment;
    private BaseNearbyFragment nearbyFragment;
    private MainTabView mainTabView;
    private DialogQueueManager dialogQueueManager;
    private MainFloatActionMenu floatActionMenu;
    private NetWorkBean netWorkBean;
    private boolean active = true;
    private ExploreFocusFragment exploreFocusFragment;
    private MeFragmentNew meFragment;
    private int meTabIndex = -1;
    private FirstChargeManager firstChargeManager;
    private NoWorkPop noWorkPop;
    NewAnchorLiveGuidePop anchorLiveGuidePop;
    FeedCommentDialogFragment commentDialogFragment;
    private boolean needsFeedLoad = false;
    private boolean pendingTipRefresh = false;
    Runnable dialogQueueRunnable = new Runnable() {
        @Override
        public void run() {
            dialogQueueManager = new DialogQueueManager(MainActivity.this, MainActivity.this);
            dialogQueueManager.start();
        }
    };
    MinisizeWatchView minisizeWatchView;
    public TipManager tipManager;
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.bralefen.broadcast.send.image".equals(action)) {
                    UploadPhotoBean bean = intent.getParcelableExtra("send_image_bean");
                    LivingLog.d("wzt-hj", "upload-image-receive, bean:" + bean.toString());
                } else if ("FINISH_VIDEO_RECORDER".equals(action)) {
                    LivingLog.d("wzt-hj", "upload-video-receive, bean:" + UploadPhotoBean.createFromVideoInfo(intent.getStringExtra("video_path"), intent.getStringExtra("cover_path"), intent.getStringExtra("text"), intent.getStringExtra("location"), intent.getBooleanExtra("location_enable", true)).toString());
                } else if ("com.bralefen.broadcast.sendvideo.success".equals(action)) {
                    if ("prepare".equals(intent.getStringExtra("source"))) {
                        switchTab(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogManagerLite.getInstance().log("BroadcastReceiver", "Mainactivity--BroadcastReceiver");
            }
        }
    };
    private TipCallback defaultTipCallback = new TipCallback() {
    };
    private TipCallback tipCallback = new TipCallback() {
    };
    private boolean bannedDialogShowing = false;
    private final Object lock = new Object();
    private Observer<NJEventMessage> njGameObserver = message -> handleNjGameMessage(message);
    private ShareLinkManager.ShareLinkRequestCallback shareLinkCallback = new MainShareLinkCallback(this);
    private AccountTipsManager accountTipsManager = null;
    private SparseArray<Bundle> tabBundles = new SparseArray<>();
    boolean loginChecked = false;
    boolean loginJumped = false;
    private AuthManager authManager;
    private AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthFailed(String msg, String errmsg, AuthManager.AuthChannel type) {
            ToastUtils.showToast(MainActivity.this, StringUtils.getString(R.string.b0v, new Object[0]));
            UserHttpManager.getInstance().logout(0);
            ActivityJumpUtils.jumpLoginActivity(MainActivity.this);

        }

        @Override
        public void onCancel() {
            UserHttpManager.getInstance().logout(0);
            ToastUtils.showToast(MainActivity.this, StringUtils.getString(R.string.b0v, new Object[0]));
        }

        @Override
        public void onAuthSuccess(String userId, String token, AuthManager.AuthChannel type) {
            String source = "";
            switch (type) {
                case WEIBO:
                    source = "sina";
                    break;
                case WEIXIN:
                    source = "wx";
                    break;
            }
            if (UserBean.tokenFail) {
                UserRequestActiveParams params = new UserRequestActiveParams();
                params.rid = userId;
                params.source = source;
                params.code = token;
                UserNetHelper.requestActive(params, null);
            } else {
                UserHttpManager.getInstance().thirdLogin(userId, source, token, "", "", "", "", null);
            }
        }
    };

    public static void launchMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }


    public static void launchMainActivityMinisize(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(7);
        EventBusManager.getInstance().getMainBus().post(info);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        MainActivityLiteHook.install(this);
        ConfigFeedsKt.configFeeds();
        PKInjectHelper.INSTANCE.setPkClickListener((feed, context, source, liveId, position, tag, params) -> {
            if (params != null) {
                WatchesListLoadMoreManager.INSTANCE.putParams(liveId, new WatchesPkParams(params, params.getMore(), PkSeatPosition.LEFT));
            }
            KotlinHelper.jumpToLive(feed, context, "squarechannel_" + source, liveId, position.intValue(), tag);
            try {
                LogManager.getInstance().log("PK\u5217\u8868\u70b9\u51fb relateid " + feed.relateid + " uid "
                        + feed.getAuthorId() + " sn " + ((LiveFeed) feed).getSn());
            } catch (Exception e) {
            }
            return kotlin.Unit.INSTANCE;
        });
        InjectHelper.INSTANCE.setFeedsInterface(FeedsInterfaceImpl.INSTANCE);
        com.bralefen.home.channels.hot.InjectHelper.INSTANCE.setHotInterface(HotInterfaceImpl.INSTANCE);
        MainActivityHooks.install(this);
        ChildModeDialogHelper.setChildMode(PreferenceManagerLite.isChildMode());
        ChildModeShow.attach(this);
        super.onCreate(bundle);
        initContent();
        ShareLinkManager.getInstance().setCallback(shareLinkCallback);
        boolean parsing = ShareLinkManager.getInstance().isRequesting();
        LivingLog.d("CihperParse", "\u6697\u53f7\u5206\u4eab\u662f\u5426\u89e3\u6790\u4e2d:" + parsing);
        if (!parsing) {
            ShareLinkManager.getInstance().parseDelayed(this, "com.bralefen.main.MainActivity", 2, "");
            LivingLog.d("CihperParse", "mainactivity----requestCihperHttp");
        }
        if (PreferenceManagerLite.getInt("banner_feature_tip", 0) != 1) {
            PreferenceManagerLite.putInt("banner_feature_tip", 1);
        }
        registerLiveEventBus();
    }

    @Override
    public boolean onTabClicked(int oldIndex, int index) {
        onTabSelected(index);
        switch (index) {
            case 0:
                EventAgentWrapper.onEvent(this, "home_explore_click");
                if (currentFragment != null && currentFragment == homeFragment) {
                    homeFragment.onRefresh();
                    mainTabView.showRefreshing();
                } else {
                    showTabFragment(0);
                    dismissAnchorGuide();
                }
                FreeTimeManager.getInstance().check();
                return true;
            case 1:
                EventAgentWrapper.onEvent(this, "home_nearby_click");
                this.mainTabView.clearNearbyTip();
                if (currentFragment != null && currentFragment == nearbyFragment) {
                    nearbyFragment.refresh(true);
                    mainTabView.showRefreshing();
                    return true;
                }
                selectTab(1);
                dismissAnchorGuide();
                checkMeetInfo();
                return true;
            case 2:
                if (ChildModeDialogHelper.isChildModeEnabled()) {
                    return false;
                }
                EventAgentWrapper.onEvent(this, "home_send_click");
                dismissNoWorkPop();
                if (!ensureLoggedIn()) {
                    return false;
                }
                if (VideoUtil.isPlaying()) {
                    VideoUtil.stop();
                }
                tipManager.hideAll();
                dismissAnchorGuide();
                if (floatActionMenu == null) {
                    inflateFloatActionMenu();
                }
                floatActionMenu.show();
                return true;
            case 3:
                EventAgentWrapper.onEvent(this, "home_video_click");
                if (!UserUtilsLite.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(MainActivity.this);
                    return false;
                }
                if (currentFragment != null) {
                    if (currentFragment == exploreFocusFragment) {
                        exploreFocusFragment.scrollToDefaultPage();
                        mainTabView.showRefreshing();
                    } else {
                        selectTab(3);
                        dismissAnchorGuide();
                    }
                } else {
                    selectTab(3);
                    dismissAnchorGuide();
                }
                if (mainTabView != null) {
                    mainTabView.setFocusLiveCount(0);
                }
                FreeTimeManager.getInstance().check();
                return true;
            case 4:
                EventAgentWrapper.onEvent(this, "home_me_click");
                if (!UserUtilsLite.isLogin()) {
                    clearTabIndicators();
                    ActivityJumpUtils.jumpLoginActivity(MainActivity.this);
                    return false;
                }
                if (currentFragment == null || currentFragment != meFragment) {
                    selectTab(4);
                } else {
                    mainTabView.showRefreshing();
                }
                FreeTimeManager.getInstance().check();
                return true;
        }
        return true;
    }

    private void clearTabIndicators() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tipManager != null) {
                    tipManager.hide(2);
                }
                if (meFragment != null) {
                    meFragment.setTabTipVisible(false);
                }
                if (mainTabView != null) {
                    mainTabView.setTabTipVisible(false);
                }
            }
        });
    }

    private void dismissAnchorGuide() {
        NewAnchorLiveGuidePop pop = this.anchorLiveGuidePop;
        if (pop != null) {
            pop.dismiss();
            throw null;
        }
    }

    private boolean ensureLoggedIn() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(this);
            return false;
        }
        return true;
    }

    private void checkMeetInfo() {
        if (!UserUtilsLite.isLogin()) {
            if (currentTabIndex == 1) {
                XiehouUtils.showMeetGuide();
            }
            return;
        }
        HttpClient.addRequest(new ModelRequest<>(0, "https://" + HttpConstant.HOST + "/meet/info",
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean bean) {
                        if (bean != null) {
                            String data = bean.data;
                            if (data != null) {
                                try {
                                    int leftTimes = new JSONObject(data).optInt("leftTimes");
                                    if (currentTabIndex == 1 && leftTimes > 0) {
                                        XiehouUtils.showMeetGuide();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String errmsg, BaseBean bean) {
                    }

                    @Override
                    public void onAsyncResponse(BaseBean bean) {
                    }
                }));
    }

    private FirstChargeManager getFirstChargeManager() {
        if (firstChargeManager == null) {
            synchronized (lock) {
                if (firstChargeManager == null) {
                    firstChargeManager = FirstChargeManager.getInstance();
                }
            }
        }
        return firstChargeManager;
    }

    public void openRealNameActivity() {
        Intent intent = new Intent(this, UnApplyRealNameActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /** Opens the moment publishing page (a text/picture post), as the float menu's entry does. */
    public void openDynamicPublish() {
        DynamicPublishActivity.start(this, 0, new ArrayList<>(), false);
    }

    public Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    private void initContent() {
        needsFeedLoad = true;
        setContentView(R.layout.cu);
        overridePendingTransition(0, 0);
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                UserUtilsLite.isLogin();
                H5PreCacheManager.getInstance().preload();
            }
        });

        NetworkStateManager.getInstance().register((Object) this);
        workerThread = ShadowHandlerThread.newHandlerThread("mainacitivityThread", "\u200bcom.ixvavan.kuaiya.main.MainActivity");
        workerThread.start();
        threadHandler = new MainActivityThreadHandler(this, workerThread.getLooper());
        if (UserUtilsLite.isLogin() && TextUtils.isEmpty(UserUtilsLite.getNickname())) {
            Intent intent = new Intent(this, SetNickNameActivity.class);
            startActivity(intent);
        }
        parseTabIndex(getIntentExtras());
        cacheTabBundle(getIntentExtras());
        if (!EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().register(this);
        }
        initTabView();

        map360 = new Map360(getApplicationContext());
        Resources resources = this.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        switchTab(currentTabIndex);
        QChatKitAgent.registConversationChangedListener(mQChatUIConversationChangedListener);
        if (UserUtilsLite.isLogin()) {
            BlackManager.getInstance().loadBlackList();
            onLoginSuccess();
        }
        registerLocalReceiver();

        if (!getIntent().getBooleanExtra("exit_account", false)) {
            handler.postDelayed(dialogQueueRunnable, 3 * 1000);
        }
        checkNeedAuth();
        DeviceUtils.initNavigationBarState();
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && DeviceUtils.hasNavigationBar()) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        MessageUtils.init();
        requestChatUnread();

        requestPostUnread();

        String uid = UserUtilsLite.getUserId();
        if (TextUtils.isEmpty(uid) == false) {
            StatAgent.setUserId(this, uid);
            EventAgentWrapper.setUid(uid);
        }
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        ViewStub stub = (ViewStub) findViewById(R.id.ew);
        PreferenceManagerLite.putLong("lastLaunchTime", System.currentTimeMillis() / 1000);
        // op 11 is the post-notification app op
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !OpsUtils.checkOp(this, 11) && !PreferenceManager.isNotifyOpsMarked()) {
            PreferenceManager.setNotifyOpsMarked(true);
        }
        WorldRedPackageManager.getInstance().start();
        tipManager = new TipManager(this);
        if (AccountTipsManager.shouldShowTips()) {
            if (accountTipsManager == null) {
                accountTipsManager = new AccountTipsManager();
            }
            accountTipsManager.checkAccountTips(new AccountTipsManager.OnAccountTipsCallback() {
                @Override
                public void onResult(boolean isShow) {
                    if (PreferenceManagerLite.isChildMode()) {
                        return;
                    }
                    if (isShow && !paused) {
                        AccountTipsManager.setTipsShown(true);
                        if (accountTipsManager != null) {
                            accountTipsManager.showAccountSnackbar(MainActivity.this);
                        }
                    }
                    accountTipsManager = null;
                }
            });
        }

        if (!UserUtilsLite.isLogin() && PreferenceManager.needRequestRegistGuide()) {
            ModelRequest<RegistGuideBean> downloadTask = new ModelRequest<RegistGuideBean>(0, HttpConstant.ACTIVITY.REGIST_GUIDE, new ModelRequestListener<RegistGuideBean>() {
                @Override
                public void onFailure(HttpError error, int errno, String errmsg, RegistGuideBean registGuideBean) {
                    if (errno == 1005 || errno == 1601 || errno == 7053) {
                        PreferenceManager.setRegistGuideRequested();
                    }

                }

                @Override
                public void onResponse(RegistGuideBean registGuideBean) {
                    String newUrl = registGuideBean.url;
                    PreferenceManager.setRegistGuideRequested();
                    String oldUrl = PreferenceManager.getRegistGuideUrl();
                    if (!TextUtils.equals(newUrl, oldUrl)) {
                        PreferenceManager.setRegistGuideUrl(newUrl);
                        WebViewPreLoadHelper.getInstance(MainActivity.this).preload(newUrl);
                    }
                }

                @Override
                public void onAsyncResponse(RegistGuideBean registGuideBean) {

                }
            });
            downloadTask.addGetParameter("channel", AppEnvLite.getChannel());
            HttpClient.addRequest(downloadTask);
        }
    }

    private void initTabView() {
        mainTabView = (MainTabView) findViewById(R.id.bmt);
        mainTabView.setOnTabClickedListener(this);
        if (ChildModeDialogHelper.shouldHideTabs()) {
            mainTabView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.bn5).getLayoutParams()).bottomMargin = 0;
        }
    }

    private void loadFeedLiveInfo() {
        FeedDataLoader feedDataLoader = new FeedDataLoader();
        feedDataLoader.loadFeedLiveInfo(new FeedDataLoader.FeedLiveInfoCallback() {
            @Override
            public void onLoaded(final FeedDataLoader.FeedLiveInfo info) {
                if (info == null) {
                    return;
                }
                if (info.hasLive()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mainTabView == null) {
                                return;
                            }
                            mainTabView.setFocusLiveCount(info.liveCount);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDialogQueueStarted() {

    }

    public final void showFirstChargeDialog() {
        if (PreferenceManager.needSkipFirstCharge()) {
            PreferenceManager.setNeedSkipFirstCharge(false);
            PreferenceManager.saveFirstChargeTime();
        } else {
            if (System.currentTimeMillis() - PreferenceManager.getFirstChargeTime() < 24 * 60 * 60 * 1000) {
                return;
            }
            getFirstChargeManager().show(this);
        }
    }


    private void requestTipRefresh() {
        handler.sendEmptyMessage(901);
    }


    private void inflateFloatActionMenu() {
        floatActionMenu=(MainFloatActionMenu) ((ViewStub)findViewById(R.id.bmv)).inflate();
    }

    private void checkNeedAuth() {
        if (UserBean.needAuth) {
            if ("wx".equals(UserUtils.getSource())) {
                getAuthManager().auth(AuthManager.AuthChannel.WEIXIN, authListener);
            } else if ("sina".equals(UserUtils.getSource())) {
                getAuthManager().auth(AuthManager.AuthChannel.WEIBO, authListener);
            } else if ("mobile".equals(UserUtils.getSource())) {
                Intent intent = new Intent(this, NewSmsLoginActivity.class);
                startActivityForResult(intent, 1001);
            }
            UserBean.needAuth = false;
        }
    }

    private void requestNewUserActivity() {
        final String KEY_NEWUSERACTION = "newuseraction";
        long lastRequestTim = PreferenceManagerLite.getLong(KEY_NEWUSERACTION, 0L);
        long nowTime = System.currentTimeMillis();
        LivingLog.d("newUserActions", "\u4e0a\u4e00\u6b21\u8bf7\u6c42\u6d3b\u52a8\u65f6\u95f4==" + lastRequestTim);
        LivingLog.d("newUserActions", "\u5f53\u524d\u65f6\u95f4==" + nowTime);

        LivingLog.d("newUserActions", "\u662f\u5426\u52a0\u8f7d\u6d3b\u52a8==" + NewHelper.getInstance().shouldRequest());

        if (NewHelper.getInstance().shouldRequest()) {
            NewHelper.getInstance().setLastRequestTime(System.currentTimeMillis());

            int isnew = 0;
            if (PreferenceManager.isNewUser()) {
                isnew = 1;
            }
            LivingLog.d("newUserActions", "\u662f\u4e0d\u662f\u65b0\u7528\u6237" + PreferenceManager.isNewUser());

            NewHelper.getInstance().requestNewUserActions(UserUtilsLite.getToken(), isnew, "app_plaza", new NewHelper.NewUserActionCallback() {
                @Override
                public void onSuccess(NewUserActions newUserActions) {
                }

                @Override
                public void onFail(int errno, String err) {
                    showFirstChargeDialog();
                }

            });
        } else {
            showFirstChargeDialog();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 901:
                if (paused) {
                    pendingTipRefresh = true;
                } else {
                    showTabTips();
                }
                break;
            case 501:
                int errno = msg.arg1;
                if (active) {
                    showCompensationDialog(errno);
                }

                break;
            case 502:
                if (active) {
                    requestNewUserActivity();
                }
                break;
            case 503:
                requestNewUserActivity();
                break;
            case 1001: {
                String payinfo = msg.obj.toString();
                handlePayResult(payinfo);
                break;
            }
            default:
                break;
        }
    }

    private void releaseResources() {
        unregisterLiveEventBus();
        unregisterWxApi();
    }

    private void unregisterWxApi() {
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }

    private void uploadLogIfNeeded() {
        try {
            if (PreferenceManager.isLogUploadEnabled()) {
                LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 0, false);
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(ChangeUserBean event) {
        if (isFinishing()) {
            return;
        }
        requestChatUnread();
        requestPostUnread();
        if (UserUtilsLite.isLogin()) {
            requestTipRefresh();
        }
        clearTabIndicators();
        MainStartUp.getInstance().clear();
        if (!ShareLinkManager.getInstance().tryShowPendingTips()) {
            ChildModeDialogHelper.Companion.getInstance(MainActivity.this).showIfNeeded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32973) {
            getAuthManager().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            }
        } else if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                UserHttpManager.getInstance().logout(0);
            }
        } else if (requestCode != 3001 && PictureCreateManager.isPictureRequestCode(requestCode)) {
            pictureCreateManager.onActivityResult(requestCode, resultCode, data, this);
        }
        if (requestCode == 3002 && resultCode == RESULT_OK && data != null) {
            data.setComponent(new ComponentName(AppEnvLite.getPackageName(),
                    "com.bralefen.plugin.PluginDispatchActivity"));
            startActivity(data);
        }
        if (resultCode == RESULT_OK && requestCode == Upgrade.REQUEST_INSTALL_PERMISSION) {
            Upgrade.check(this, false);
        }
        if (!UserUtilsLite.isLogin()) {
            YouKeManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (floatActionMenu != null && floatActionMenu.isMenuVisible()) {
            floatActionMenu.hide();
            return;
        }
        if (BaseDeepLinkManager.isFromDeepLink() && !BaseDeepLinkManager.isBackHandled()) {
            BaseActivityManager activityManager = this.activityManager;
            if (activityManager != null) {
                activityManager.goBack();
                return;
            }
        }
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(0);
        EventBusManager.getInstance().getMainBus().post(info);
        if (lastBackPressTime == 0L) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show(getApplicationContext(), StringUtils.getString(R.string.b0w, new Object[0]), true);
            return;
        }
        if (System.currentTimeMillis() - lastBackPressTime >= 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show(getApplicationContext(), StringUtils.getString(R.string.b0w, new Object[0]), true);
            return;
        }
        uploadLogIfNeeded();
        MainStartUp.getInstance().clear();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (mainTabView != null) {
            mainTabView.post(new Runnable() {
                @Override
                public void run() {
                    if (mainTabView != null) {
                        mainTabView.updateLayout();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        QChatKitAgent.unregistConversationChangedListener(mQChatUIConversationChangedListener);
        MeetInfoManager.getInstance().release();
        MainStartUp.getInstance().clear();
        NetworkStateManager.getInstance().unregister(this);
        if (threadHandler != null) {
            threadHandler.removeMessages(301);
            threadHandler.removeMessages(302);
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (tipManager != null) {
            tipManager.hide(2);
            tipManager.hideAll();
            tipManager = null;
        }
        if (mainTabView != null) {
            mainTabView.setTabTipVisible(false);
            mainTabView = null;
        }
        if (floatActionMenu != null) {
            floatActionMenu = null;
        }
        super.onDestroy();
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
        if (EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().unregister(this);
        }
        WatchesPagerManager.getInstance().clear();
        FrescoImageLoader.getInstance().clearMemoryCache();
        ImApi.getInstance().release();
        if (currentFragment != null) {
            currentFragment = null;
        }
        WorldRedPackageManager.getInstance().release();
        if (map360 != null) {
            map360.stopLocation();
            map360.setCityChangedListener((Map360.ILocationCityChangedListener) null);
            map360 = null;
        }
        homeFragment = null;
        exploreFocusFragment = null;
        nearbyFragment = null;
        meFragment = null;
        currentFragment = null;
        if (dialogQueueManager != null) {
            dialogQueueManager.release();
        }
        dialogQueueManager = null;
        handler.removeCallbacks(dialogQueueRunnable);
        handler = null;
        WebViewPreLoadHelper.getInstance(AppEnvLite.getContext()).release();
        ChildModeShow.destroy();
        releaseResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusManager.getInstance().getMainBus().post(new CommentKeyboardPauseEvent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Upgrade.REQUEST_INSTALL_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Upgrade.check(this, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Upgrade.requestInstallPermission(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean login = UserUtilsLite.isLogin();
        if (!login && LoginManager.needForceLogin() && !loginJumped) {
            loginJumped = true;
            ActivityJumpUtils.jumpLoginActivity(this);
            return;
        }
        if (needsFeedLoad) {
            loadFeedLiveInfo();
        }
        if (pendingTipRefresh) {
            tipManager.show(2, defaultTipCallback);
            pendingTipRefresh = false;
        } else {
            tipManager.show(1, tipCallback);
        }
        needsFeedLoad = false;
        mainTabView.refreshState();
        map360.setCityChangedListener(new Map360.ILocationCityChangedListener() {
            @Override
            public void onCityChanged(String province, String city) {
                LivingLog.d("Map360", "MainActivity onResume onLoactionCityChanged province " + province + " city " + city);
                if (homeFragment != null) {
                    String location = province + city;
                    CityIconManager.CityIconBean bean = CityIconManager.getInstance().getCityIconBean(location);
                    if (bean != null) {
                        EventBusManager.getInstance().getMainBus().post(bean);
                    }
                    JobWorker.submit_IO(new Runnable() {
                        @Override
                        public void run() {
                            QHVCNotify.notifyGpsZoneInfo(Location.getProvince(), Location.getCity());
                        }
                    });
                }
            }
        });
        map360.startLocation();
        String uid = UserUtilsLite.getUserId();
        boolean showMeTip = PreferenceManager.isMeTipEnabled() && (PreferenceManager.hasMeTip()
                || PreferenceManager.getNewFollowerCount(uid) > 0
                || PreferenceManager.getNewVisitorCount(uid) > 0);
        mainTabView.setMeTipVisible(showMeTip && UserUtilsLite.isLogin());
        if (currentFragment instanceof ExploreFocusFragment && currentTabIndex == 3) {
            ((ExploreFocusFragment) currentFragment).checkNotificationState();
        }
        Upgrade.check(this, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.clear();
    }

    @Override
    protected void onStop() {
        if (map360 != null) {
            map360.stopLocation();
        }
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if (isFinishing()) {
            return;
        }
        switch (user.type) {
            case 1:
                if (user.errno == 0) {
                    bannedDialogShowing = false;
                    UserBean.tokenFail = false;
                    onLoginSuccess();
                }
                break;
            case 13: {
                if (user.errno == 0 || user.errno == 1104) {
                    checkNeedAuth();
                }
                if (user.errno == 0) {
                    bannedDialogShowing = false;
                }
                break;
            }
            case 2:
                bannedDialogShowing = false;
                QChatKitAgent.logout();
                MainObserverCenter.setFlag(0, true);
                selectExploreTabIfNeeded();
                if (mainTabView != null) {
                    mainTabView.setMessageCount(0);
                    mainTabView.setMessageDotVisible(false);
                }
                if (meFragment != null) {
                    meFragment.setMessageCount(0);
                    meFragment.setMessageDotVisible(false);
                }
                MainStartUp.getInstance().clear();
                FreeTimeManager.getInstance().reset();
                ChildModeDialogHelper.Companion.getInstance(MainActivity.this).showIfNeeded();
                break;
            case 15:
                if (user.errno == 0) {
                    onLoginSuccess();
                }
                ImGiftFilterManager.getInstance().refresh();
                break;
            case 45: {
                selectTab(0);
                break;
            }
            case 41:
                MainActivity.this.startActivity(new Intent(MainActivity.this, WraningActivity.class).putExtra("errmsg", user.errmsg).putExtra("type", 1));
                break;
            case 36:
                if (paused) {
                    return;
                }
                if (user.errno == 0) {
                    LogManager.getInstance().log("mefragment modify avator sync userinfo success");
                } else if (user.errno == -1) {
                    ToastUtils.showToast(MainActivity.this, StringUtils.getString(R.string.bce, new Object[0]));
                } else {
                    ToastUtils.showToast(MainActivity.this, user.errmsg);
                }
                break;
            case 35:
                finish();
                break;
            case 20:
                if (user.errno == 0 || user.errno == -1) {
                } else if (UserBean.needAuth) {
                    ToastUtils.showToast(MainActivity.this, StringUtils.getString(R.string.b0v, new Object[0]));
                    UserHttpManager.getInstance().logout(0);
                    ActivityJumpUtils.jumpLoginActivity(this);
                }
                break;

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RealNameVerifiedStatusBean event) {
        openRealNameActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftCount giftCount) {
        if (isFinishing()) {
            return;
        }
        if (giftCount != null) {
            if (floatActionMenu != null) {
                floatActionMenu.updateDialogByGiftCount(giftCount);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckinEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event != null) {
            if (event.type == 1) {
                if (tipManager != null) {
                    tipManager.show(2, tipCallback);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        netWorkBean = bean;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserStateBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 34:
                if (bannedDialogShowing) return;
                String activity = Utils.getTopActivityName((Context) this);
                if (TextUtils.equals(activity, "com.bralefen.me.BannedActivity")) return;
                bannedDialogShowing = true;
                Bundle banneds = new Bundle();
                banneds.putBoolean("banned", true);
                banneds.putInt("type", 0);
                banneds.putString("errmsg", bean.errmsg);
                if (!TextUtils.isEmpty(bean.data)) {
                    try {
                        JSONObject object = new JSONObject(bean.data);
                        boolean is_auto_unforbidden = object.optBoolean("is_auto_unforbidden", false);
                        String userid = object.optString("userid", "");
                        String rid = object.optString("rid", "");
                        String remain = object.optString("remain", "");
                        String reason = object.optString("reason", "");
                        banneds.putBoolean("is_auto_unforbidden", is_auto_unforbidden);
                        banneds.putString("userid", userid);
                        banneds.putString("rid", rid);
                        banneds.putString("remain", remain);
                        banneds.putString("reason", reason);
                    } catch (JSONException e) {
                    }
                }
                startWithBundle(this, banneds);
                break;
            case 39:
                Bundle bundle = new Bundle();
                bundle.putBoolean("freezed", true);
                startWithBundle(this, bundle);
                break;
        }
    }

    public static void startWithBundle(Context context, Bundle bundle) {
        context.startActivity(createIntent(context, bundle));
    }

    @NotNull
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private void cacheTabBundle(Bundle bundle) {
        tabBundles.clear();
        if (bundle != null) {
            Bundle tabBundle = bundle.getBundle(String.valueOf(0));
            tabBundles.put(0, tabBundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean event) {
        handlePayResultEvent(event);
    }

    private void handlePayResultEvent(PayResultEventBean event) {
        if (event != null) {
            String prepayId = event.prepayId;
            if (TextUtils.equals(prepayId, payReq == null ? "" : payReq.prepayId) && event.type == 0) {
                int errno = event.errno;
                if (errno == 0) {
                    reportPaySuccess();
                } else if (errno == 2) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bia, new Object[0]));
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            TextUtils.isEmpty(event.errmsg) ? StringUtils.getString(R.string.bi0, new Object[0])
                                    : event.errmsg);
                }
            }
        }
    }

    private void handlePayResult(String payResult) {
        String status = new PayResult(payResult).getResultStatus();
        if (TextUtils.equals(status, "9000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.SUCCESS);
            reportPaySuccess();
        } else if (TextUtils.equals(status, "8000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.PROCESSING);
            ToastUtils.showToast(this, StringUtils.getString(R.string.bi3, new Object[0]));
        } else if (TextUtils.equals(status, "6001")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.CANCEL);
            ToastUtils.showToast(this, StringUtils.getString(R.string.bia, new Object[0]));
        } else {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.FAIL);
            ToastUtils.showToast(this, StringUtils.getString(R.string.baj, new Object[0]));
        }
    }

    private void reportPaySuccess() {
        notifyPayStatus(payOrderId);
    }

    private void notifyPayStatus(String orderId) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject object) {
            }

            @Override
            public void onResponse(JSONObject object) {
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.ORDER_STATUS, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("order_id", orderId);
        request.addSecurityPostParameter("status", "1");
        HttpClient.addRequest(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        boolean banned = false;
        boolean freezed = false;
        boolean refresh = false;
        boolean selectSquareTab = false;
        try {
            if (intent.getBooleanExtra("just_skipto_hot", false)) {
                switchTab(0);
                if (homeFragment != null) {
                    homeFragment.selectTab(TitleCategoryBean.LIVE_CATEGOTY);
                }
                return;
            }
            banned = intent.getBooleanExtra("banned", false);
            selectSquareTab = intent.getBooleanExtra("selectSquareTab", false);
            freezed = intent.getBooleanExtra("freezed", false);
            refresh = intent.getBooleanExtra("refresh", false);
            parseTabIndex(intent.getExtras());
            cacheTabBundle(intent.getExtras());
        } catch (Exception e) {
        }
        if (selectSquareTab) {
            switchTab(0);
        } else {
            switchTab(currentTabIndex);

        }
        if (banned) {
            BanFinish.finishAll();
            Intent banintent = new Intent(this, BannedActivity.class);
            banintent.putExtra("errmsg", intent.getStringExtra("errmsg"));
            boolean isAutoUnforbidden = intent.getBooleanExtra("is_auto_unforbidden", false);
            String userId = intent.getStringExtra("userid");
            String rid = intent.getStringExtra("rid");
            String reason = intent.getStringExtra("reason");
            String remain = intent.getStringExtra("remain");
            if (isAutoUnforbidden) {
                banintent.putExtra("is_auto_unforbidden", isAutoUnforbidden);
            }
            if (!TextUtils.isEmpty(userId)) {
                banintent.putExtra("userid", userId);
            }
            banintent.putExtra("rid", rid);
            banintent.putExtra("reason", reason);
            banintent.putExtra("remain", remain);
            startActivityForResult(banintent, 3001);
        }
        if (freezed) {
            LivingLog.e("zhusiyu", "freezed, logout");
            StatAgent.setUserId(BaseApplication.getContext(), null);
            EventAgentWrapper.setUid(null);
            UserHttpManager.getInstance().logout(0);
            PushInitManager.getInstance().unregister();
            UserBean logout = new UserBean();
            logout.type = 2;
            EventBusManager.getInstance().getUserBus().post(logout);
            YouKeManager.getInstance().loginAsGuest(this);

        }
        super.onNewIntent(intent);
        if (refresh) {
            if (currentFragment != null && currentFragment == homeFragment) {
                homeFragment.onRefresh();
                mainTabView.showRefreshing();
            }
        }
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }

    private void payByAlipay(final String payinfo) {
        ShadowThread.newThread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                LivingLog.d("liuwei", "payinfo=====$payinfo");
                String result = alipay.pay(payinfo, false);
                LivingLog.d("liuwei", "alipay-result:$result");
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }, "MeHeaderView", "\u200bcom.ixvavan.kuaiya.main.MainActivity").start();
    }

    private void registerLiveEventBus() {
        LiveEventBus.config().setContext(this);
        LiveEventBus.get("njGame_eventBusKey", NJEventMessage.class).observeForever(njGameObserver);
    }

    private void unregisterLiveEventBus() {
        LiveEventBus.get("njGame_eventBusKey", NJEventMessage.class).removeObserver(njGameObserver);
    }

    private void handleNjGameMessage(NJEventMessage njEventMessage) {
        if (njEventMessage == null) {
            return;
        }
        if (TextUtils.equals(njEventMessage.getEventTag(), "openview_pay_event")) {
            try {
                String event = njEventMessage.getEventMsg();
                JSONObject obj = new JSONObject(event);
                JSONObject hbxt_info = obj.getJSONObject("hbxt_info");
                JSONObject res = hbxt_info.optJSONObject("res");
                String pay_channel = res.optString("pay_channel");
                String cdo = res.optString("cdo");
                payOrderId = res.optString("order_id");
                if (TextUtils.equals(pay_channel, "wx_app")) {
                    JSONObject cdoJson = new JSONObject(cdo);
                    payReq = new PayReq();
                    payReq.appId = cdoJson.optString("appid");
                    payReq.partnerId = cdoJson.optString("partnerid");
                    payReq.prepayId = cdoJson.optString("prepayid");
                    payReq.packageValue = cdoJson.optString("package");
                    payReq.nonceStr = cdoJson.optString("noncestr");
                    payReq.timeStamp = cdoJson.optString("timestamp");
                    payReq.sign = cdoJson.optString("sign");
                    wxApi = WXAPIFactory.createWXAPI(this, Config.wechatAppId, false);
                    wxApi.registerApp(Config.wechatAppId);
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.c3x, new Object[0]));
                    } else {
                        wxApi.sendReq(payReq);
                    }
                } else if (TextUtils.equals(pay_channel, "ali_app")) {
                    payByAlipay(cdo);
                }


            } catch (Exception e) {
                LivingLog.d("liuwei", "weixin pay error:" + e.getMessage());
            }
        } else if (TextUtils.equals(njEventMessage.getEventTag(), "openpage_pay_event")) {
            PaymentDialogActivity.launch(this);
        }

    }

    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bralefen.broadcast.send.image");
        intentFilter.addAction("com.bralefen.broadcast.sendvideo.success");
        intentFilter.addAction("FINISH_VIDEO_RECORDER");
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, intentFilter);
    }


    @Override
    public void onScrollBackFromSecondFloor() {
        showTabBar();
    }

    @Override
    public void onScrollToSecondFloor() {
        hideTabBar();
    }

    public void showTabBar() {
        if (mainTabView != null) {
            mainTabView.setVisibility(View.VISIBLE);
            mainTabView.getParent().requestLayout();
            mainTabView.invalidate();
        }
    }

    public void hideTabBar() {
        if (mainTabView != null) {
            mainTabView.setVisibility(View.INVISIBLE);
            mainTabView.getParent().requestLayout();
            mainTabView.invalidate();
        }
    }

    public MinisizeWatchView getMinisizeWatchView() {
        return minisizeWatchView;
    }

    private void setMinisizeVisibility(int visibility) {
        minisizeWatchView.setVisibility(visibility);
        adjustMinisizeOverlap(minisizeWatchView);

    }

    private void setCurrentFragment(BaseFragment baseFragment) {
        this.currentFragment = baseFragment;
        if (currentFragment instanceof ExploreTagContainerFragment) {
            ExploreTagContainerFragment exploreTag = (ExploreTagContainerFragment) currentFragment;
            if (!exploreTag.isHotTabSelected()) {
                return;
            }
        } else {
            return;
        }
        UrgentActivityManager.getInstance().setShowEnabled(false);
    }

    public void selectExploreTabIfNeeded() {
        if (currentTabIndex != 0 || homeFragment == null) {
            selectTab(0);
        }
    }

    @Override
    public void showNoWorkPop() {
        if (noWorkPop == null) {
            noWorkPop = new NoWorkPop(this);
        }
        if (currentFragment == meFragment && !noWorkPop.isShowing()) {
            noWorkPop.showAtAnchor(mainTabView.getAnchorView());
        }
    }

    @Override
    public void dismissNoWorkPop() {
        if (noWorkPop != null && noWorkPop.isShowing()) {
            noWorkPop.dismiss();
        }

    }

    private void parseTabIndex(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            String tabindex = bundle.getString("tab_index");
            meTabIndex = bundle.getInt("me_tab_index", 2);
            if (!TextUtils.isEmpty(tabindex)) {
                int index = Integer.parseInt(tabindex);
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        currentTabIndex = index;
                        break;
                    default:
                        Log.e("MainActivity", "onCreate: wrong tabindex extra :" + tabindex);
                }
                if (currentTabIndex == 3 && currentFragment != null && currentFragment == exploreFocusFragment) {
                    exploreFocusFragment.scrollToDefaultPage();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "onCreate: wrong tabindex extra", e);
        }
    }

    /** The chat kit runs for the signed-in user, so group chats connect, their unread counts reach the tabs and their pushed messages show as notifications. */
    private void onLoginSuccess() {
        GroupNetActions.registAll();
        AppCommonActions.registAll(getApplication());
        PepperGroupChatApplication.setContext(getApplication());
        QChatKitAgent.init(getApplication(), new InitConfig(1, getPackageName(), Utils.getDeviceId(), null));
        QChatKitAgent.login(UserUtilsLite.getUid());
    }

    private Context asContext() {
        return this;
    }

    private void onTabSelected(int index) {
    }

    public void restartForChildMode(ChildModeChange event) {
        Upgrade.reset();
        PreferenceManagerLite.setChildMode(event.isChildModeOn());
        Intent mInStartActivity = new Intent(this, MainActivity.class);
        int mPendingId = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        mInStartActivity.addFlags(mPendingId);
        startActivity(mInStartActivity);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MinisizeWatchInfo event) throws JSONException {
        if (isFinishing()) {
            return;
        }
        if (event != null) {
            if (minisizeWatchView == null) {
                ViewStub stubWatchMinisize = (ViewStub) this.findViewById(R.id.bpi);
                if (stubWatchMinisize != null) {
                    minisizeWatchView = (MinisizeWatchView) stubWatchMinisize.inflate();
                }
            }
            if (minisizeWatchView == null) {
                return;
            }
            int state = event.getState();
            LivingLog.i("checkOverlap", "state " + MinisizeWatchInfo.stateToString(state));

            switch (state) {
                case 0:
                    setMinisizeVisibility(View.INVISIBLE);
                    minisizeWatchView.setState(state);
                    break;
                case 1:
                    setMinisizeVisibility(View.VISIBLE);
                    minisizeWatchView.bind(event);
                    minisizeWatchView.setState(2);
                    break;
                case 2:
                case 3:
                case 4:
                    minisizeWatchView.setState(state);
                    break;
                case 100:
                    adjustMinisizeOverlap(minisizeWatchView);
                    break;
            }
        }
    }

    private void adjustMinisizeOverlap(View view) {
        if (view == null) return;
        if (currentFragment instanceof CheckOverlap) {
            ((CheckOverlap) currentFragment).checkOverlap(view);
        } else {
            minisizeWatchView.setTranslationY(0.0F);
        }
    }

    @Override
    public void requestCheckOverlap() {
        adjustMinisizeOverlap(minisizeWatchView);
    }

    @Override
    public void onPageTypeChanged(int margin, View view) {
        if (minisizeWatchView.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) minisizeWatchView.getLayoutParams();
            if (margin == 1) {
                applyMarginParams(view, params);
            }
        }
    }

    private void applyMarginParams(View view, ViewGroup.MarginLayoutParams params) {
    }

    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (lock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    @Override
    public void jumpToTab(String tag) {
        switchTab(0);
        homeFragment.selectTab(tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabEvent tabEvent) {
        if (isFinishing()) return;
        if (tabEvent != null) {
            switch (tabEvent.eventType) {
                case 0:
                    selectTab(0);
                    break;
                case 1:
                    selectTab(4);
                    break;
                case 3:
                    if (currentFragment != null && currentFragment == exploreFocusFragment) {
                        exploreFocusFragment.scrollToDefaultPage();
                    } else {
                        switchTab(3);
                    }
                    break;
            }
        }
    }

    public void switchTab(int index) {
        if (index == 3 || index == 4) {
            if (!UserUtilsLite.isLogin()) {
                index = 0;
                ActivityJumpUtils.jumpLoginActivity(MainActivity.this);
            }
        }
        mainTabView.setCurrentTab(index);
        showTabFragment(index);
    }

    public void selectTab(int index) {
        mainTabView.setCurrentTab(index);
        showTabFragment(index);
    }

    public void showTabFragment(int index) {
        int oldIndex = currentTabIndex;
        currentTabIndex = index;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (index > oldIndex) {
            fragmentTransaction.setCustomAnimations(R.anim.an, R.anim.ao);
        } else if (index < oldIndex) {
            fragmentTransaction.setCustomAnimations(R.anim.ap, R.anim.aq);
        }
        switch (currentTabIndex) {
            case 0:
                homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("explore_tag_container_fragment");
                LivingLog.i("wzt-hj", "setTab, mExploreFragment:" + homeFragment);
                hideFragment(fragmentTransaction, homeFragment);
                if (homeFragment == null) {
                    Bundle bundle = tabBundles.get(0);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("key_view_pager_margin_bottom", getResources().getDimensionPixelOffset(R.dimen.u2));
                    homeFragment = HomeFragment.newInstance(bundle);
                    fragmentTransaction.add(R.id.bn5, homeFragment,
                            "explore_tag_container_fragment");
                } else {
                    Bundle bundle = tabBundles.get(0);
                    if (bundle != null) {
                        String category = bundle.getString("category");
                        String subCategory = bundle.getString("key_sub_category");
                        if (!TextUtils.isEmpty(category)) {
                            homeFragment.selectCategory(category, subCategory);
                        } else {
                            homeFragment.selectCategory(null, null);
                        }
                    } else {
                        homeFragment.selectCategory(null, null);
                    }
                    fragmentTransaction.show(homeFragment);
                }
                tabBundles.remove(0);
                setCurrentFragment(homeFragment);
                break;
            case 1:
                nearbyFragment = (BaseNearbyFragment) fragmentManager
                        .findFragmentByTag("FeedFragment");
                LivingLog.i("wzt-hj", "setTab, mNearbyFragment:" + nearbyFragment);
                hideFragment(fragmentTransaction, nearbyFragment);
                if (nearbyFragment == null) {
                    nearbyFragment = BaseNearbyFragment.createContainer();
                    fragmentTransaction.add(R.id.bn5,
                            nearbyFragment, "FeedFragment");

                } else {
                    fragmentTransaction.show(nearbyFragment);
                }

                setCurrentFragment(nearbyFragment);
                EventAgentWrapper.onEvent(this, "home_focus_click", "home_focus_click", null);
                break;
            case 2:
                break;
            case 3:
                exploreFocusFragment = (ExploreFocusFragment) fragmentManager
                        .findFragmentByTag("BaseFragment");
                hideFragment(fragmentTransaction, exploreFocusFragment);
                if (exploreFocusFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("category", TitleCategoryBean.getNearBy());
                    exploreFocusFragment = ExploreFocusFragment.newInstance();
                    fragmentTransaction.add(R.id.bn5,
                            exploreFocusFragment, "BaseFragment");
                } else {
                    fragmentTransaction.show(exploreFocusFragment);
                }
                setCurrentFragment(exploreFocusFragment);
                break;
            case 4:
                meFragment = (MeFragmentNew) fragmentManager
                        .findFragmentByTag("me_fragment");
                hideFragment(fragmentTransaction, meFragment);
                if (meFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("msgIndicatorState", mainTabView.msgIndicatorState);
                    bundle.putBoolean("key_checkin_indicator_state", mainTabView.checkinIndicatorState);
                    bundle.putInt("msgUnreadCount", mainTabView.msgUnreadCount);
                    bundle.putInt("selectTabIndex", meTabIndex);
                    meFragment = MeFragmentNew.Companion.newInstance(bundle);
                    fragmentTransaction.add(R.id.bn5,
                            meFragment, "me_fragment");
                } else {
                    fragmentTransaction.show(meFragment);

                }

                setCurrentFragment(meFragment);
                tipManager.hide(2);
                if (mainTabView != null) {
                    mainTabView.setTabTipVisible(false);
                }
                meTabIndex = -1;
                break;
        }
        if (currentFragment instanceof ExploreFocusFragment && currentTabIndex == 3) {
            ExploreFocusFragment fFragment = (ExploreFocusFragment) currentFragment;
            fFragment.checkNotificationState();
        }
        fragmentTransaction.commitAllowingStateLoss();
        adjustMinisizeOverlap(minisizeWatchView);
    }

    private void hideFragment(FragmentTransaction fragmentTransaction,
                              BaseFragment fragment) {
        if (currentFragment != null && currentFragment != fragment) {
            fragmentTransaction.hide(currentFragment);
        }
    }

    @Override
    public void showFeedComment(BaseFocusFeed feed, int position, RecyclerView recyclerView, LinearLayoutManager layoutManager, String feedRequestPath) {
        if (getSupportFragmentManager().findFragmentByTag(FeedCommentDialogFragment.getFragmentTag()) != null) {
            return;
        }
        if (commentDialogFragment == null) {
            commentDialogFragment = FeedCommentDialogFragment.newInstance(feed.relateid, String.valueOf(feed.type), 0, feed.author.getUid(), feedRequestPath);
        } else {
            commentDialogFragment.updateArguments(feed.relateid, String.valueOf(feed.type), feed.author.getUid(), feedRequestPath);
        }
        try {
            boolean show = commentDialogFragment.showDialog(getSupportFragmentManager());
            if (show) {
                return;
            }
            int last = layoutManager.findLastVisibleItemPosition();
            View itemView = layoutManager.findViewByPosition(position);
            int pxToScroll = itemView.getTop();


            if (position <= last) {
                recyclerView.scrollToPosition(position);
            } else {
                recyclerView.smoothScrollBy(0, pxToScroll);

            }
            commentDialogFragment.setDismissListener(() -> recyclerView.smoothScrollBy(0, -pxToScroll));
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusUnLoadZipNotifyBean bean) {
        if (isFinishing()) {
            return;
        }
        if (bean != null) {
            if (floatActionMenu != null) {
                floatActionMenu.updateDialogByUnloadCount(bean);
            }
        }
    }

    private void showCompensationDialog(final int data) {
        asContext();
        Dialog dialog = new HuajiaodouCompensationDialog(MainActivity.this, data);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static class MainActivityThreadHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MainActivityThreadHandler(MainActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                if (msg.what == 301) {
                    activity.refreshChatUnread();
                } else if (msg.what == 302) {
                    activity.refreshPostUnread();
                }
            } catch (NullPointerException e) {
            }
        }
    }


    private void requestChatUnread() {
        threadHandler.sendEmptyMessage(301);
    }

    private void requestPostUnread() {
        threadHandler.sendEmptyMessage(302);
    }

    private void refreshChatUnread() {
        loadChatUnreadCount(0);
    }

    private void refreshPostUnread() {
        loadPostUnreadCount(0L);
    }

    private void loadPostUnreadCount(final long groupnum) {
        PriorityQueueSource.submit(new MsgCallbackTask<Long>() {
            @Override
            public Long asyncInvoke() {
                if (UserUtilsLite.isLogin()) {
                    return PushDataManager.getInstance().getUnreadPostCount();
                } else {
                    return 0L;
                }
            }

            @Override
            public void onError(Long aLong) {

            }

            @Override
            public void onUIThreadResponse(Long aLong) {
                if (destroyed) return;
                aLong = aLong + groupnum;
                LogManagerLite.getInstance().log("redpoint", "sendPostUnRead--onUIThreadResponse---groupnum==" + groupnum);
                postChatDotCount(aLong.intValue());

            }
        });

    }

    private void loadChatUnreadCount(final int myGroupCount) {
        PriorityQueueSource.submit(new MsgCallbackTask<Integer>() {
            @Override
            public Integer asyncInvoke() {
                if (UserUtilsLite.isLogin()) {
                    return PushDataManager.getInstance().getUnreadMessageCount();
                } else {
                    return 0;
                }
            }

            @Override
            public void onUIThreadResponse(Integer aInteger) {
                if (destroyed) return;
                aInteger = aInteger + myGroupCount;
                postChatNumCount(aInteger);
            }

            @Override
            public void onError(Integer aInteger) {
            }
        });
    }

    private void postChatDotCount(int count) {
        ChatUnReadDotAndNumBean unReadDotBean = ChatUnReadDotAndNumBean.create(0, count);
        EventBusManager.getInstance().getMessageBus().post(unReadDotBean);
    }

    private void postChatNumCount(int count) {
        ChatUnReadDotAndNumBean unReadNumBean = ChatUnReadDotAndNumBean.create(1, count);
        EventBusManager.getInstance().getMessageBus().post(unReadNumBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatUnReadDotAndNumBean bean) {
        switch (bean.type) {
            case 0:
                boolean isShowDot = bean.numbers > 0;
                if (mainTabView != null) mainTabView.setMessageDotVisible(isShowDot);
                if (meFragment != null) meFragment.setMessageDotVisible(isShowDot);
                break;
            case 1:
                if (mainTabView != null) mainTabView.setMessageCount(bean.numbers);
                if (meFragment != null) {
                    meFragment.setMessageCount(bean.numbers);
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(QChatLoginBean mQChatLoginBean) {
        if (isFinishing()) {
            return;
        }
        if (mQChatLoginBean != null) {
            requestChatUnread();
            requestPostUnread();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean bean) {
        if (isFinishing()) {
            return;
        }
        requestChatUnread();
        requestPostUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageUnReadNumBean messageUnReadNumBean) {
        if (isFinishing()) {
            return;
        }
        if (messageUnReadNumBean.isChatAllRead) {
            mainTabView.setMessageCount(0);

            if (meFragment != null) {
                meFragment.setMessageCount(0);
            }
            postChatNumCount(0);
        } else {
            requestChatUnread();
            requestPostUnread();
        }
        LivingLog.i("ywl", "onEventMainThread-MessageUnReadNumBean");
    }

    private ConversationChangedListener mQChatUIConversationChangedListener = new ConversationChangedListener() {
        @Override
        public void onChanged(Long aLong) {
            LivingLog.d("QChatKitAgent", "register aaaaaaa");
            PriorityQueueSource.submit(new MsgUnCallbackTask() {
                @Override
                public void asyncInvoke() {
                    refreshChatUnread();
                    refreshPostUnread();

                }
            });
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageUnReadDotBean messageUnReadDotBean) {
        if (isFinishing()) {
            return;
        }
        if (messageUnReadDotBean.isAllDotNewsRead) {
            mainTabView.setMessageDotVisible(false);

            if (meFragment != null) {
                meFragment.setMessageDotVisible(false);
            }
            postChatDotCount(0);
        } else {
            requestPostUnread();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BasePushMessage message) {
        if (isFinishing()) {
            return;
        }
        switch (message.mType) {
            case 158: {
                tipManager.show(1, tipCallback);
                if (meFragment != null) {
                    if (PreferenceManager.getNewFollowerCount(UserUtilsLite.getUserId()) > 0
                            || PreferenceManager.getNewVisitorCount(UserUtilsLite.getUserId()) > 0) {
                        meFragment.setNewFansTipVisible(true);
                    }
                }

                mainTabView.setMeTipVisible(true);
                break;
            }
            case 1:
            case 52:
            case 60:
            case 118:
            case 152:
            case 233:
            case 10001:
            case 27:
            case 28:
            case 70:
            case 71:
            case 22:
            case 23:
            case 24:
            case 25:
                requestPostUnread();
                break;
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DataChangeBean bean) {
        if (isFinishing()) {
            return;
        }
    }

    private void showTabTips() {
        if (!PreferenceManager.isTabTipEnabled()) {
            return;
        }
        if (mainTabView != null) {
            mainTabView.setTabTipVisible(true);
        }

        if (meFragment != null) {
            meFragment.setTabTipVisible(true);
        }
        tipManager.show(2, tipCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowImChatDialogEventBusBean bean) {
        try {
            if (bean == null) {
                return;
            }
            if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                ImChatDialog.show(bean.userId, BaseApplication.getInstance().getWeakCurrentActivity(), bean.source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChildModeChange childModeChange) {
        if (childModeChange == null) {
            return;
        }
        if (!childModeChange.isVerified()) {
            ChildModeOpenActivity.start(this);
        } else {
            restartForChildMode(childModeChange);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChildModeState childModeState) {
        if (childModeState == null) {
            return;
        }
        MainStartUp.getInstance().start();
    }

}
