/*
 * Runs the app's login screen, which offers carrier one-key login, SMS code login, and QQ, WeChat,
 * Weibo and Qihoo authorization, with most entries gated behind a privacy-agreement checkbox.
 * Third-party and one-key results reach LRAuthListener, which records the login source and sends
 * an activation request with no callback. Login outcomes handled here arrive as UserBean events on
 * the main thread; each either finishes into the main screen or routes to a follow-up screen such
 * as SMS login, rebinding or unsuspension. Child screens report back through onActivityResult by
 * request code. Ticking the checkbox starts statistics, permission requests and one-time
 * initialization, while the stopped flag set by the lifecycle decides which events are acted on.
 */
package com.bralefen.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.auth.AuthManager.AuthChannel;
import com.rallavel.lib.asocial.auth.JIguangAuthor;
import com.rallavel.lib.asocial.auth.JgLoginInfo;
import com.rallavel.lib.asocial.mobilecert.OperatorInfo;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.base.permission.dialog.AppListPermissionMgr;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.cover.AdActive;
import com.bralefen.cover.CoverActivity;
import com.bralefen.cover.PermissionFallback;
import com.bralefen.dialog.CustomDialogConfirmV2;
import com.bralefen.dialog.LoginMoreDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.main.MainActivity;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.BannedActivity;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.optimizelogin.TouristEventBusBean;
import com.bralefen.privacy.PrivacyCommon;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.sharelink.ShareLinkManager;
import com.bralefen.sharelink.bean.CloseLoginBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Statistics;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.ixvavan.kuaiya.user.safety.DoUnsuspendActivity;
import com.ixvavan.kuaiya.user.safety.KuaiyaSafetyCenter;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SpannableStringUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.UserStateBean;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.common.BlackBGViewLoading;
import com.ixvavan.kuaiya.R;
import com.qihoo.qpush.report.StatAgent;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under a router path, so it can be opened by that path as well as through the static
 * start helpers at the end; as a WeakHandler.IHandler it receives the delayed messages posted
 * through handler in handleMessage.
 */
@Route(path = "/activity/login_and_register")
public class LoginAndRegisterActivity extends FragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private TextView operatorTextView;//运营商统一协议
    private TextView registerView; // 注册 无账号注册文字
    private View oneKeyLoginView;//一键登录
    private View loginMoreView;//其他方式登陆
    private View agreementView;//用户协议
    private View qihuLoginView; //360登录
    private View weiboLoginView; //新浪微博登录
    private View weixinLoginView; //微信登录
    private View qqLoginView; //qq登录
    private BlackBGViewLoading loadingView;
    private LoginMoreDialog loginMoreDialog;
    /**
     * lastSource, lastCode and lastRid hold the result of the latest successful authorization in
     * LRAuthListener; startSmsLogin forwards them to the SMS screen when activation answers errno
     * 1144.
     */
    private String lastSource;
    private String lastCode;
    private String lastRid;
    private AuthManager authManager;
    /**
     * Selects the theme, the layout and several branches below; onCreate assigns it false before
     * anything reads it.
     */
    private boolean dialogMode = false;
    /**
     * Monitor for the lazy creation in getAuthManager.
     */
    private Object authLock = new Object();
    private ImageView logoView; // log显示
    private TextView titleView; //标题
    private TextView phoneNumView; //如果绑定了手机，展示手机号
    private TextView changePhoneView;//改绑其他手机号
    private ImageView mobileLoginIcon;
    private ImageView wxLoginIcon;
    private ImageView qqLoginIcon;
    private ImageView sinaLoginIcon;
    private ImageView qihuLoginIcon;
    /**
     * 登录入口类型，由 login_type 传入，0 为默认
     */
    private int loginType = 0;
    /**
     * True only when updatePhoneNumberView shows a remembered phone number; it switches the
     * one-key button between direct one-key login and the other phone login paths.
     */
    private boolean hasBoundPhone = false;
    //登录界面隐私合规
    private ImageView privacyCheckView;
    private TextView privacyHintView;
    /**
     * Mirrors the checkbox for this instance only, starts false, and is flipped only by
     * togglePrivacyAgree.
     */
    private boolean privacyAgreed = false;
    /**
     * Assigned in onCreate only outside dialog mode; vibrateShort needs it to be set.
     */
    private Vibrator vibrator;

    /**
     * Bound to the main looper and calling back into handleMessage; used to hide the privacy hint
     * after a delay.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Built when the activity object is constructed, so the tourist nickname and live user id are
     * the values OptimizeService returns at that moment, not at the time of login.
     */
    LRAuthListener authListener = new LRAuthListener(this, OptimizeService.getTouristNickName(), OptimizeService.getLiveUserId());

    //游客模式
    private ImageView youkeModeIcon;
    /**
     * Static, so the tourist switch state survives across instances of this screen for the life of
     * the process.
     */
    public static boolean youkeSwitchOn = false;
    /**
     * Guards the one-time work in initAfterPermission for this instance.
     */
    private boolean initialized = false;
    /**
     * True between onStop and the next onResume; while it is set, login-result and one-key events
     * are dropped.
     */
    protected boolean stopped;

    /**
     * Uptime in milliseconds of the last launch accepted by startWithThrottle; being static, it is
     * shared by every caller.
     */
    public static long lastStartTime = 0;
    /**
     * Starts the config fetch, then waits 1000 ms before hiding the loading view and leaving; the
     * finishing check stops a second navigation if the screen closed during that wait.
     */
    private void onLoginSuccess() {
        // 拉取配置, 进入首页
        FaceuListManager.getInstance().fetchFaceuConfig(null);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())return;
                hideLoading();
                goToMainAndFinish();
            }
        }, 1000L);
    }

    /**
     * Holds the activity weakly, so whatever keeps this listener does not also keep a closed
     * screen alive; each callback returns at once when the reference has been cleared.
     */
    static class LRAuthListener implements AuthListener {
        String touristNickName;
        String liveUserId;

        LRAuthListener(LoginAndRegisterActivity activity, String touristNickName, String liveUserId) {
            activityRef = new WeakReference<>(activity);
            this.touristNickName = touristNickName;
            this.liveUserId = liveUserId;
        }

        WeakReference<LoginAndRegisterActivity> activityRef;

        // 授权成功，激活账号
        @Override
        public void onAuthSuccess(String rid, String code, AuthChannel channel) {
            // The switch maps the channel to the source code used in analytics and in the
            // activation request, for example WEIXIN to "wx"; a channel not listed leaves source
            // as an empty string.
            if (activityRef.get() == null)
                return;
            try {
                String source = "";
                switch (channel) {
                    case WEIBO:
                        source = "sina";
                        break;
                    case WEIXIN:
                        source = "wx";
                        break;
                    case QQ:
                        source = "qq";
                        break;
                    case QIHOO:
                        source = "qihu";
                        break;
                    case JG_MOBILE_CERT:
                        source = "jg_verify";
                        break;
                }

                // One-key login is reported with its own label rather than the "jg_verify" source.
                if (channel == AuthChannel.JG_MOBILE_CERT) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "success_log_in_new_bralefen", "from", "yijiandenglu");
                } else {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "success_log_in_new_bralefen", "from", source);
                }

                // Stored so that a later errno 1144 can pass the same rid, source and code on to
                // SMS login.
                activityRef.get().lastRid = rid;
                activityRef.get().lastSource = source;
                activityRef.get().lastCode = code;

                EventAgentWrapper.onLogingSucessEvent(activityRef.get(), source);


                final LoginAndRegisterActivity activity = activityRef.get();
                // The loading view is shown through ThreadUtils.post rather than directly, and the
                // activation request below is sent without waiting for it.
                ThreadUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        activity.showLoading();
                    }
                });

                // loginType comes from the activity, while the tourist fields were captured when
                // this listener was built.
                UserRequestActiveParams params = new UserRequestActiveParams();
                params.rid = rid;
                params.source = source;
                params.code = code;
                params.loginType = activity.loginType;
                params.touristNickName = touristNickName;
                params.liveUserId = liveUserId;

                // Passed a null callback, so this listener takes no further part; in this class
                // the outcome is handled by the UserBean subscriber.
                UserNetHelper.activeUser(params, null);

            } catch (NullPointerException e) {
            }
        }

        /**
         * Logs the failure for the channel first, then applies two error-code rules that hold for
         * every channel.
         */
        @Override
        public void onAuthFailed(String errCode, String errMsg, AuthChannel channel) {
            if (activityRef.get() == null)
                return;
            try {


                if (channel == AuthChannel.JG_MOBILE_CERT) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fail_log_in_new_bralefen", "from", "yijiandenglu");
                    LivingLog.logInfo("jgMobileCert", "AuthChannel.JG_MOBILE_CERT==errCode:"+errCode+",errMsg:"+errMsg);
                    // For one-key login, "6002" only hides the loading view and leaves the user on
                    // this screen, while any other code shows a toast and opens SMS login; a null
                    // errCode throws here and ends the handler in the catch.
                    if (!errCode.equals("6002")) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "手机号获取失败，请手机验证码登录");

                        activityRef.get().startNewSmsLoginAnimated();

                    } else {
                        activityRef.get().hideLoading();
                    }
                } else {
                    String source = "";
                    switch (channel) {
                        case WEIBO:
                            source = "sina";
                            break;
                        case WEIXIN:
                            source = "wx";
                            break;
                        case QQ:
                            source = "qq";
                            break;
                        case QIHOO:
                            source = "qihu";
                            break;
                    }

                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fail_log_in_new_bralefen", "from", source);

                }


                // Checked after the analytics for every channel: "503" shows the server message as
                // a toast, "1147" opens the unsuspension screen, and any other code adds nothing
                // further.
                if ("503".equals(errCode)) {
                    ToastUtils.showToast(activityRef.get(), errMsg);
                } else if ("1147".equals(errCode)) {
                    Intent intent = new Intent(activityRef.get(), DoUnsuspendActivity.class);
                    intent.putExtra("mobile", "login");
                    activityRef.get().startActivity(intent);
                }


            } catch (NullPointerException e) {
            }
        }

        /**
         * Cancelling authorization leaves the screen as it is.
         */
        @Override
        public void onCancel() {
        }
    }

    /**
     * Shared exit path for successful logins.
     */
    private void goToMainAndFinish() {
        VideoUtil.requestTaskNumber();
        // getCallingActivity is non-null only when this screen was started for a result, so such a
        // caller gets RESULT_OK instead of a new main screen; for example startWithThrottle with
        // request code 5 returns a result, while start with -1 opens MainActivity.
        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK);
        } else {
            MainActivity.startWithBundle(this, null);
        }
        // Runs before finish so the pending share link can resume from this screen.
        ShareLinkManager.getInstance().resumeAfterLogin(this, "com.bralefen.user.LoginAndRegisterActivity");
        finish();
        AppListPermissionMgr.INSTANCE.onLoginFinished();
    }

    /**
     * Creates the manager lazily, checking again inside the lock so two first calls cannot build
     * two managers; later calls reuse it, which onActivityResult relies on to hand SDK results to
     * the manager that began the authorization.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (authLock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    /**
     * Returns null when no operator key is stored, and callers then fall back to the generic
     * agreement text.
     */
    private OperatorInfo getOperatorInfo() {
        OperatorInfo operInfo = null;
        String operatorKey = PreferenceManagerLite.getMobileCertOperator();
        if (!TextUtils.isEmpty(operatorKey)) {
            operInfo = new OperatorInfo(operatorKey);
        }
        return operInfo;
    }

    /**
     * 短信验证码登录
     */
    private void startSmsLogin(boolean skip) {
        // Used after errno 1144: type 3 together with the skip flag and the rid, source and code
        // of the last third-party login lets the SMS screen carry on that login; its result comes
        // back under request 100.
        Intent intent = new Intent(this, NewSmsLoginActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("skip", skip);
        intent.putExtra("rid", lastRid);
        intent.putExtra("source", lastSource);
        intent.putExtra("code", lastCode);
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, 100);
    }

    private void openKefu() {
        KefuUtils.openKefu();
    }

    /**
     * 一键登录
     */
    private void startOneKeyLogin() {
        // The offline check returns before showLoading, so no spinner is left showing; the outcome
        // is handled in this class by the JgLoginInfo subscriber.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        showLoading();
        new JIguangAuthor().loginAuth(AuthChannel.JG_MOBILE_CERT);
    }

    /**
     * 一键登录
     */
    private void startMobileCert() {
        // Opened under request 101, whose RESULT_OK is treated as a completed login in
        // onActivityResult.
        Intent intent = new Intent(this, MobileCertActivity.class);
        intent.putExtra("dialog", dialogMode);
        intent.putExtra("login_type", loginType);

        intent.putExtra("login_data_security_phone", PreferenceManagerLite.getLoginPhone());
        intent.putExtra("mobile_cert_operator", PreferenceManagerLite.getMobileCertOperator());
        startActivityForResult(intent, 101);
        // Clearing the ready flag after launch means the one-key button's freshness check falls
        // through to SMS login until the flag is set again.
        PreferenceManagerLite.setMobileCertReady(false);
    }

    /**
     * 注册界面
     */
    private void startRegister() {
        // Registration uses request 106; its result code 101 takes a separate branch in
        // onActivityResult.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 106);
    }

    /**
     * 安全中心界面
     */
    private void openSafetyCenter() {
        // Opened without a result, so nothing here reacts when it closes.
        Intent intent = new Intent(this, KuaiyaSafetyCenter.class);
        intent.putExtra("mobile", "login");
        startActivity(intent);
    }

    /**
     * 新短信验证码登录
     *
     * @param isChangePhone true 时附带 type=1
     */
    private void startNewSmsLogin(boolean isChangePhone) {
        // Uses request 103, whose RESULT_OK is handled like every other login screen; errno 1143
        // calls it with isChangePhone true.
        Intent intent = new Intent(this, NewSmsLoginActivity.class);
        if (isChangePhone) {
            intent.putExtra("type", 1);
        }
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, 103);
    }

    /**
     * Plain SMS login under request 101; the transition override comes right after the launch so
     * it applies to this change of screen.
     */
    private void startNewSmsLoginAnimated() {
        Intent intent = new Intent(this, NewSmsLoginActivity.class);
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, 101);
        this.overridePendingTransition(R.anim.m, R.anim.o);
    }

    /**
     * 跳转到首页
     */
    private void enterMainAfterLogin() {
        // Same exit as onLoginSuccess but without the one-second delay.
        FaceuListManager.getInstance().fetchFaceuConfig(null);
        hideLoading();
        goToMainAndFinish();
    }

    /**
     * Returns true at once when the agreement feature is off; otherwise an unticked box shakes the
     * agreement text, vibrates, shows the hint and returns false.
     */
    private boolean checkPrivacyAgreed() {
        if (!PrivacyConfig.privacyCommon.isLoginAgreementEnabled())
            return true;
        if (!privacyAgreed) {
            shakeView(operatorTextView);
            vibrateShort();
            showPrivacyHint();
            return false;
        }
        return true;
    }

    /**
     * Both loading helpers do nothing if the view was not found in the layout.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setLoadingText(StringUtils.getString(R.string.cnz));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    //登录历史
    private void initLoginIcons() {

        // Hides all five history icons, then reveals only the one matching the last login source;
        // for example "qq" shows only qqLoginIcon, and an empty or unknown source leaves all
        // hidden.
        mobileLoginIcon = (ImageView) findViewById(R.id.cov);

        wxLoginIcon = (ImageView) findViewById(R.id.f1f);

        qqLoginIcon = (ImageView) findViewById(R.id.cyk);

        sinaLoginIcon = (ImageView) findViewById(R.id.ez8);

        qihuLoginIcon = (ImageView) findViewById(R.id.cyd);

        mobileLoginIcon.setVisibility(View.GONE);
        wxLoginIcon.setVisibility(View.GONE);
        qqLoginIcon.setVisibility(View.GONE);
        sinaLoginIcon.setVisibility(View.GONE);
        qihuLoginIcon.setVisibility(View.GONE);
        String source = UserUtils.getLastSource();
        if (!TextUtils.isEmpty(source)) {
            if ("mobile".equals(source)) {
                mobileLoginIcon.setVisibility(View.VISIBLE);
            } else if ("wx".equals(source)) {
                wxLoginIcon.setVisibility(View.VISIBLE);
            } else if ("qq".equals(source)) {
                qqLoginIcon.setVisibility(View.VISIBLE);
            } else if ("sina".equals(source)) {
                sinaLoginIcon.setVisibility(View.VISIBLE);
            } else if ("qihu".equals(source)) {
                qihuLoginIcon.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Visibility follows the stored flag each time this runs; a missing view is skipped.
     */
    private void updateRegisterVisibility() {
        if (PreferenceManagerLite.isRegisterEnabled()) {
            if (registerView != null) {
                registerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (registerView != null) {
                registerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 极光一键登录预取号
     */
    private void startJgPrelogin() {

        // Prelogin is skipped until the policy has been agreed either globally or with the
        // checkbox on this screen.
        if (!PrivatePolicyManager.getInstance().hasAgreed() && !privacyAgreed)
            return;

        // Runs off the main thread and acts only when one-key login is enabled and no token is
        // held.
        JobWorker.submit(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {


                if (PreferenceManager.isOneKeyLoginEnabled() && !UserUtilsLite.hasToken()) {
                    LivingLog.logInfo("jgMobileCertPrelogin", "**LoginAndRegisterActivity**一键登录云控值=" + PreferenceManager.isOneKeyLoginEnabled() + ",isLogin=" + UserUtilsLite.hasToken());
                    // Prefetches phone info with a 5000 timeout; on success it redraws the
                    // agreement text with the operator's protocol if an operator key is stored,
                    // and on failure the existing text stays.
                    new JIguangAuthor().preGetPhoneInfo(5000, new JIguangAuthor.PrePhoneNumListener() {
                        @Override
                        public void onSuccess() {
                            //用户协议文字显示
                            OperatorInfo operInfo = getOperatorInfo();


                            if (operInfo != null) {
                                setAgreementText(operatorTextView, getResources().getColor(com.qihoo.qchat.R.color.color_purple_c34fff), operInfo);
                            }


                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }

                return null;
            }
        });


    }


    /**
     * Dispatches every click registered in initView and updatePhoneNumberView by view id.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // The register entry only shows a notice dialog and starts no registration.
            case R.id.cfl:
                EventAgentWrapper.onEvent(this, "register_new_log_in");

                showNoRegisterDialog();
                break;
            case R.id.cao: {//其他方式
                // In dialog mode a dialog offers registration, support and the safety center;
                // otherwise the tap opens the tourist cover page through PermissionFallback.
                if (dialogMode) {
                    loginMoreDialog = new LoginMoreDialog(this,
                            new LoginMoreDialog.DismissListener() {
                                @Override
                                public void onRegister() {
                                    startRegister();
                                }

                                @Override
                                public void onKefu() {
                                    openKefu();
                                }

                                @Override
                                public void onSafetyCenter() {
                                    openSafetyCenter();
                                }
                            });
                    loginMoreDialog.show();
                } else {
                    //游客模式 打开封面页
                    PermissionFallback.start(this, "cover_login");
                    EventAgentWrapper.onEvent(this, "kuaiya_youkemoshi");
                }

                break;
            }
            case R.id.ew://用户协议
                openUserAgreement();
                break;


            case R.id.oe://一键登录
                // Each login entry below checks privacy first; returning leaves the click
                // unhandled once the shake and hint have been shown.
                if (!checkPrivacyAgreed())
                    return;


                // With a remembered phone number, one-key login starts directly.
                if (hasBoundPhone) {
                    EventAgentWrapper.onEvent(this, "phone_num_direct_new_log_in");
                    EventAgentWrapper.onEvent(this, "request_log_in_new_bralefen", "from", "yijiandenglu");
                    startOneKeyLogin();
                } else {

                    // A prefetched certificate is used only when one-key login is enabled, its
                    // time lies within the last 60000 ms, the ready flag is set and an operator
                    // key exists; for example, a certificate time of 100000 with now at 150000
                    // gives 160000 > 150000 and counts as fresh, but at 170000 it is stale and SMS
                    // login opens.
                    if (PreferenceManager.isOneKeyLoginEnabled() && PreferenceManagerLite.getMobileCertTime() + 60000 > System.currentTimeMillis() && PreferenceManagerLite.isMobileCertReady() && !TextUtils.isEmpty(PreferenceManagerLite.getMobileCertOperator())) {

                        // Entry types 1 and 3 use SMS login even with a fresh certificate.
                        if(loginType==1||loginType==3){
                            EventAgentWrapper.onEvent(this, "phone_num_log_in");
                            startNewSmsLoginAnimated();

                        }else{
                            EventAgentWrapper.onEvent(this, "phone_num_log_in");
                            startMobileCert();
                        }
                    } else {
                        EventAgentWrapper.onEvent(this, "phone_num_log_in");
                        startNewSmsLoginAnimated();
                    }//手机验证码
                }

                break;

            case R.id.ay9://360登录
                if (!checkPrivacyAgreed())
                    return;


                EventAgentWrapper.onEvent(this, "360_new_log_in");
                EventAgentWrapper.onEvent(this, "request_log_in_new_bralefen", "from", "qihu");
                // Each third-party entry shares authListener; the SDK result comes back through
                // onActivityResult to the same AuthManager.
                getAuthManager().authorize(AuthChannel.QIHOO, authListener);
                break;

            case R.id.ayc://新浪微博登录
                if (!checkPrivacyAgreed())
                    return;

                EventAgentWrapper.onEvent(this, "weibo_new_log_in");
                EventAgentWrapper.onEvent(this, "request_log_in_new_bralefen", "from", "sina");
                getAuthManager().authorize(AuthChannel.WEIBO, authListener);
                break;

            case R.id.ayd://微信登录
                if (!checkPrivacyAgreed())
                    return;

                EventAgentWrapper.onEvent(this, "weixin_new_log_in");
                EventAgentWrapper.onEvent(this, "request_log_in_new_bralefen", "from", "wx");
                getAuthManager().authorize(AuthChannel.WEIXIN, authListener);
                break;

            case R.id.ay_://QQ登录
                if (!checkPrivacyAgreed())
                    return;

                EventAgentWrapper.onEvent(this, "qq_new_log_in");
                EventAgentWrapper.onEvent(this, "request_log_in_new_bralefen", "from", "qq");
                getAuthManager().authorize(AuthChannel.QQ, authListener);
                break;

            // Changing the number goes straight to SMS login without the privacy check.
            case R.id.cli: {//更换其他手机号
                EventAgentWrapper.onEvent(this, "phone_num_change_log_in");
                startNewSmsLoginAnimated();

                break;
            }
            //游客模式
            case R.id.ay8:
                // Acts only when youkeModeIcon is set: the first tap swaps the icon, shows the 360
                // entry and sets the static flag, and later taps open the tourist fallback page.
                if (youkeModeIcon != null) {
                    if (!youkeSwitchOn) {
                        youkeModeIcon.setImageResource(R.drawable.bv7);
                        qihuLoginView.setVisibility(View.VISIBLE);
                        youkeSwitchOn = true;
                    } else {
                        PermissionFallback.start(LoginAndRegisterActivity.this, "android_login_close");
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "new_denglu_youkemoshi");
                    }
                }
                break;

            // Ticking or unticking the box runs the whole agreement flow in togglePrivacyAgree.
            case R.id.dgm:
                togglePrivacyAgree();
                break;
        }
    }


    /**
     * 展示手机号
     */

    private void updatePhoneNumberView() {

        // hasBoundPhone ends true only outside dialog mode, for entry types other than 1 and 3,
        // with a stored login phone and one-key login enabled; for example type 0 with a stored
        // number shows "+86 " followed by that number.
        if (!dialogMode) {
            phoneNumView = (TextView) findViewById(R.id.cjn);
            changePhoneView = (TextView) findViewById(R.id.cli);
            changePhoneView.setOnClickListener(this);

            //直播间和弹框打开登录界面则不显示手机号

            if (loginType == 1 || loginType == 3) {
                hasBoundPhone = false;

            } else {
                if (TextUtils.isEmpty(PreferenceManagerLite.getLoginPhone())) {
                    //没有数据
                    hasBoundPhone = false;
                } else {
                    //手机号登录的情况，显示手机号code
                    hasBoundPhone = true;
                }
            }
        } else {
            hasBoundPhone = false;
        }

        if (!PreferenceManager.isOneKeyLoginEnabled()) {
            //一键登录控制
            hasBoundPhone = false;
        }

        // Relies on initView having assigned titleView and mobileLoginIcon; when hasBoundPhone
        // ends false the views are left as they were, not hidden again.
        if (hasBoundPhone) {
            phoneNumView.setText("+86 " + PreferenceManagerLite.getLoginPhone());
            phoneNumView.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.cl8));//快捷登录
            changePhoneView.setVisibility(View.VISIBLE);
            mobileLoginIcon.setVisibility(View.GONE);//隐藏手机验证码那个icon
        }
    }

    /**
     * Binds views and click listeners; it must run before updatePhoneNumberView, which reads views
     * found here.
     */
    private void initView() {

        logoView = findViewById(R.id.k1);

        // The logo is hidden only for the default entry type outside dialog mode.
        if ((!dialogMode && loginType == 0)) {
            if (logoView != null) {
                logoView.setVisibility(View.GONE);
            }

        }

        titleView = (TextView) findViewById(R.id.cow);
        qihuLoginView = findViewById(R.id.ay9);
        weiboLoginView = findViewById(R.id.ayc);
        weixinLoginView = findViewById(R.id.ayd);
        qqLoginView = findViewById(R.id.ay_);
        registerView = findViewById(R.id.cfl);
        registerView.setOnClickListener(this);

        agreementView = findViewById(R.id.ew);
        agreementView.setOnClickListener(this);

        PrivacyCommon privacyCommon = PrivacyConfig.privacyCommon;
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        if (!privacyCommon.isLoginAgreementEnabled()) {
            agreementView.setVisibility(View.INVISIBLE);
        }

        operatorTextView = (TextView) findViewById(R.id.ey);
        OperatorInfo operInfo = getOperatorInfo();

        // A stored operator key gives the full agreement text with the operator's protocol;
        // without one, the generic text is drawn in white with a purple highlight.
        if (operInfo != null) {

            setAgreementText(operatorTextView, getResources().getColor(com.qihoo.qchat.R.color.color_purple_c34fff), operInfo);
        } else {

            operatorTextView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
            int highlightColor = 0;

            highlightColor = getResources().getColor(com.qihoo.qchat.R.color.color_purple_c34fff);


            if (dialogMode) {
                highlightColor = getResources().getColor(com.qihoo.qchat.R.color.color_purple_c34fff);
            }

            AgreementTextUtils.setText(this, operatorTextView, highlightColor);
        }


        oneKeyLoginView = findViewById(R.id.oe);//一键登录按钮
        loginMoreView = findViewById(R.id.cao);//其他方式登录
        qihuLoginView.setOnClickListener(this);
        weiboLoginView.setOnClickListener(this);
        weixinLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        oneKeyLoginView.setOnClickListener(this);
        loginMoreView.setOnClickListener(this);
        // The loading view's id comes from the chat kit library's resources, not from this
        // module's.
        loadingView = (BlackBGViewLoading) findViewById(com.qihoo.qchatkit.R.id.loading_view);

        privacyCheckView = findViewById(R.id.dgm);
        privacyCheckView.setOnClickListener(this);
        // Drawn from privacyAgreed, which is false for a new instance, so each fresh screen starts
        // unticked.
        updatePrivacyCheckbox(privacyAgreed);
        privacyHintView = findViewById(R.id.ex);


        //条约不显示时，不显示其他方式按钮


        if (privacyCommon.isLoginAgreementEnabled()) {
            // The other-methods entry is shown only when the agreement feature is on, and stays
            // INVISIBLE otherwise.
            loginMoreView.setVisibility(View.VISIBLE);
        } else {
            loginMoreView.setVisibility(View.INVISIBLE);
        }
        //登录历史
        initLoginIcons();
        //注册入口的显示
        updateRegisterVisibility();


        // A debug switch is wired only when the file mm_log in the base directory reads "open"
        // after trimming; the view then toggles a preference key, and any exception leaves it
        // unwired.
        try {
            File filePath = new File(FileUtilsLite.getBaseDir(), "mm_log");
            if (filePath != null && filePath.exists()) {
                String command = FileUtilsLite.readTextFile(filePath.getAbsolutePath());
                if (command != null && "open".equals(command.trim())) {
                    final TextView debugView = findViewById(R.id.aap);
                    debugView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (PreferenceCacheManagerLite.isWatchesDebugOn()) {
                                debugView.setText("debug关");
                                PreferenceCacheManagerLite.remove("key_watches_debug_switch_506");
                            } else {
                                debugView.setText("debug开");
                                PreferenceCacheManagerLite.putInt("key_watches_debug_switch_506", 1);
                            }
                        }
                    });
                    if (PreferenceCacheManagerLite.isWatchesDebugOn()) {
                        debugView.setText("debug开");
                    } else {
                        debugView.setText("debug关");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets RESULT_CANCELED; outside dialog mode and for entry types other than 1 and 3, it also
     * posts a UserBean of type 35 with errno -1 on the default bus.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        if (!dialogMode) {
            if (loginType != 1 && loginType != 3) {
                UserBean bean = new UserBean(35);
                bean.errno = -1;
                EventBusManager.getInstance().getDefaultBus().post(bean);
            }
        }

        // If super.onBackPressed throws IllegalStateException, finish still closes the screen.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    /**
     * 关闭事件
     *
     * @param view
     */
    public void onClickClose(View view) {
        // The close button behaves exactly like Back, including the cancel event.
        onBackPressed();
    }

    /**
     * The order matters: window flags and theme are set before super.onCreate and setContentView,
     * so the inflated views use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogMode = false;

            // login_type is read only when present, so a missing extra keeps the default 0.
            if (getIntent().hasExtra("login_type")) {
                loginType = getIntent().getIntExtra("login_type", 0);
            }
        } catch (Exception e) {
        }
        if (dialogMode) {
            super.setTheme(R.style.f9);
        } else {
            super.setTheme(R.style.wi);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Guarded because greenrobot EventBus throws when the same subscriber is registered twice.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        if (dialogMode) {
            setContentView(R.layout.op);
        } else {
            setContentView(R.layout.d8);
            SimpleDraweeView loginIconView = findViewById(R.id.mo);
            FrescoImageLoader.getInstance().displayImage(loginIconView, LoginManager.getLoginIcon());
            // The vibrator is fetched only in this branch, which vibrateShort depends on.
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        UserUtils.getInstance();
        // initView must come first because updatePhoneNumberView uses titleView and the history
        // icons it sets up.
        initView();
        updatePhoneNumberView();
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "login_in_page_visit");
    }

    /**
     * Unregisters from the bus before other teardown so no event reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        // When the optimize service is enabled, a pending notice is cleared and posted on the
        // tourist bus only if a token now exists, and the service is reset either way.
        if (OptimizeService.isEnabled()) {
            if (OptimizeService.isPendingNotify()) {
                OptimizeService.setPendingNotify(false);
                if (UserUtilsLite.hasToken()) {
                    EventBusManager.getInstance().getTouristBus().post(new TouristEventBusBean().setValue(UserUtilsLite.hasToken()));
                }
            }
            OptimizeService.reset();
        }
        super.onDestroy();
    }


    /**
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserStateBean bean) {
        // Events arriving while the screen is finishing are dropped.
        if (isFinishing())
            return;
        switch (bean.type) {

            case 34:
                if (dialogMode) {//弹框不处理
                    return;
                }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Clears stopped and repeats the prelogin on every resume, so the operator text can be
     * refreshed after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        startJgPrelogin();
        EventAgentWrapper.onPagestart(this, getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Any non-null CloseLoginBean closes this screen unless it is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseLoginBean bean) {
        if (isFinishing()) {
            return;
        }
        if (bean != null) {
            finish();
        }
    }

    /**
     * Handles login-related UserBean events, ignoring all of them once finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing())
            return;
        switch (bean.type) {
            case 44: {
                // Type 44 only dismisses the dialog; type 45 also enters the main screen.
                if (loginMoreDialog != null && loginMoreDialog.isShowing()) {
                    loginMoreDialog.dismiss();
                }
                break;
            }
            case 45: {
                if (loginMoreDialog != null && loginMoreDialog.isShowing()) {
                    loginMoreDialog.dismiss();
                }
                enterMainAfterLogin();
                break;
            }

            // Login result; it is dropped entirely while the screen is stopped.
            case 1: {// 登录
                if (stopped)
                    return;
                if (bean.errno == 0) {
                    EventAgentWrapper.onEvent(this, "success_log_in_new_bralefen", "from", "yanzhengma");

                    // The binding check is skipped for the qihu source; otherwise needbind sends
                    // the user to registration under request 102 without finishing.
                    if (!"qihu".equals(UserUtils.getSource())) {
                        if (bean.anchorBean != null && bean.anchorBean.needbind) {
                            Intent intent = new Intent(LoginAndRegisterActivity.this, RegisterActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("skip", true);
                            startActivityForResult(intent, 102);
                            return;
                        }
                    }
                    if (UserUtils.isNew()) {
                        PreferenceManager.setNewUser(true);
                    }
                    // The loading text changes and the animation starts before the delayed
                    // navigation in onLoginSuccess.
                    if (loadingView != null) {
                        loadingView.setLoadingText(StringUtils.getString(R.string.cny));
                        loadingView.startLoading();
                    }

                    onLoginSuccess();
                } else if (bean.errno == 1144) {
                    hideLoading();
                    startSmsLogin(false);
                } else if (bean.errno == 1143) {
                    if (stopped)
                        return;
                    hideLoading();
                    startNewSmsLogin(true);//弹输验证码输入
                } else if (bean.errno == 1147) {
                    hideLoading();
                    Intent intent = new Intent(this, DoUnsuspendActivity.class);
                    intent.putExtra("mobile", "login");
                    startActivityForResult(intent, 1147);
                } else if (loginType == 1 || loginType == 3) {//直播间登录上报
                    hideLoading();
                    Intent intent = new Intent();
                    intent.putExtra("errorMsg", bean.errmsg);
                    intent.putExtra("errorno", bean.errno);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else if (bean.errno == 1181) {
                    hideLoading();
                    startNewSmsLoginAnimated();
                } else if (bean.errno == 1105) {
                    hideLoading();
                    // With ban notices disabled, errno 1105 only hides the loading view.
                    if (!LoginManager.isBanNoticeEnabled()) {
                        return;
                    }
                    BannedActivity.start(this, bean);
                } else {
                    hideLoading();
                    // Any other error shows the server message, or a fallback string when that
                    // message is empty.
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.b54) : bean.errmsg);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Converts one-key results into calls on the shared authListener; they are dropped while
     * stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JgLoginInfo bean) {

        if (stopped)
            return;

        if (bean == null || isFinishing())
            return;

        // Code 6000 counts as success, with the code string passed as rid and the message as the
        // auth code; for example code 6000 with message "t" calls onAuthSuccess("6000", "t",
        // channel), and code 6002 becomes a failure that only hides the loading view.
        if (bean.code == 6000) {
            authListener.onAuthSuccess(bean.code + "", !TextUtils.isEmpty(bean.message) ? bean.message : "", bean.channel);
        } else {
            authListener.onAuthFailed(bean.code + "", !TextUtils.isEmpty(bean.message) ? bean.message : "", bean.channel);
        }
    }


    /**
     * Message 201 comes from showPrivacyHint and hides the hint again.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 201:
                if (privacyHintView != null) {
                    privacyHintView.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }

    /**
     * Routes each child-screen result by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three codes are forwarded to the AuthManager handler for Weibo, QQ and Qihoo
        // respectively.
        if (requestCode == 32973) {
            getAuthManager().onWeiboActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 11101) {
            getAuthManager().onQQActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 36000) {
            getAuthManager().onQihooActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 101 || requestCode == 102 || (requestCode == 106 && resultCode != 101) || requestCode == 100 || requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                if (loginMoreDialog != null && loginMoreDialog.isShowing()) {
                    loginMoreDialog.dismiss();
                }
                // SetNickNameActivity is started after the main screen, so a user with no nickname
                // lands on it above the main screen.
                enterMainAfterLogin();
                if (TextUtils.isEmpty(UserUtilsLite.getNickname())) {
                    startActivity(new Intent(this, SetNickNameActivity.class));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                // A cancel with data passes that data back to this screen's caller and finishes; a
                // cancel without data leaves the user here.
                hideLoading();
                if (data != null) {
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                }
            }
        } else if (resultCode == 2201) {
            enterMainAfterLogin();
        } else if (requestCode == 106 && resultCode == 101) {//注册页返回 关闭loginmore弹框
            if (loginMoreDialog != null && loginMoreDialog.isShowing()) {
                loginMoreDialog.dismiss();
            }
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Flips the agreement, redraws the box and persists the new value before acting on it.
     */
    private void togglePrivacyAgree() {
        privacyAgreed = !privacyAgreed;
        updatePrivacyCheckbox(privacyAgreed);
        PrivatePolicyManager.setAgreed(privacyAgreed);
        // Agreeing marks the policy dialog as no longer needed and starts the statistics setup
        // that runs after consent.
        if (privacyAgreed) {//同意
            PrivatePolicyManager.getInstance().setNeedShow(false);

            BaseApplication.getInstance().saveSubChannelInfo();
            Context appCtx = getApplicationContext();
            // 启动Init流程
            Statistics.init(appCtx, AppEnvLite.getChannel());

            Statistics.start(appCtx);
            // A rid is requested only when none is ready; the callback stores it in Utils and
            // activates ad tracking with it.
            if (!Statistics.isRidReady()) {
                Statistics.requestRid(appCtx, rid -> {
                    Utils.rid = rid;
                    AdActive.activate(appCtx, rid);
                });
            }
            EventAgentWrapper.onEvent(appCtx, "private_dlg_agree",
                    "private_dlg_last_state", String.valueOf(PreferenceManager.getPrivateDialogLastState()));
            // Permissions are requested last, and their outcome leads into initAfterPermission or
            // the fallback page.
            requestPermissions();
        } else {//不同意
            // Withdrawing agreement resets the policy state and recomputes the phone-number view.
            PrivatePolicyManager.getInstance().reset();
            updatePhoneNumberView();
        }
    }

    /**
     * Swaps the checkbox drawable for the given state.
     */
    private void updatePrivacyCheckbox(boolean privacyAgreed) {
        if (privacyAgreed) {
            privacyCheckView.setImageResource(R.drawable.ceg);
        } else {
            privacyCheckView.setImageResource(R.drawable.ceh);
        }
    }

    /**
     * Pending hide messages are removed before posting again, so repeated taps restart the 3000 ms
     * window; for example taps at 0 and 2000 hide the hint at 5000, not 3000.
     */
    private void showPrivacyHint() {
        privacyHintView.setVisibility(View.VISIBLE);
        handler.removeMessages(201);
        handler.sendEmptyMessageDelayed(201, 3000);
    }

    /**
     * Vibrates for 40 ms at amplitude 100 on Android 8.0 and later, and by duration only on older
     * versions.
     */
    private void vibrateShort() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, 100));
        } else {
            vibrator.vibrate(40);
        }
    }

    /**
     * Moves the view from -10 to 10 px in 50 ms, reversing for 10 repeats, so 11 passes take about
     * 550 ms; a null view is ignored.
     */
    private void shakeView(View v) {
        if (v == null) {
            return;
        }
        TranslateAnimation shakeTranslateAnim = new TranslateAnimation(
                -10, 10, 0, 0);
        shakeTranslateAnim.setDuration(50);
        shakeTranslateAnim.setRepeatCount(10);
        shakeTranslateAnim.setRepeatMode(Animation.REVERSE);
        v.startAnimation(shakeTranslateAnim);
    }

    /**
     * The prelogin runs on every call, while the configuration, cover, push and tourist setup run
     * only once per instance.
     */
    private void initAfterPermission() {
        startJgPrelogin();
        if (initialized) {
            return;
        }
        initialized = true;
        UserHttpManager.requestServerConfig();//服务器配置参数

        CoverActivity.initInBackground(null, false);
        BralefenPushUtils.applyChatPullSwitch(PreferenceManagerLite.getInt("chat_pull_message_switch", 7));

        YouKeManager youKeManager = YouKeManager.getInstance();//尝试初始游客模式数据
        youKeManager.init(LoginAndRegisterActivity.this);
        youKeManager.loadData();
    }


    /**
     * Asks for runtime permissions; both callbacks eventually continue setup unless the fallback
     * page is configured.
     */
    private void requestPermissions() {
        LivingLog.logInfo("LoginAndRegisterActivity", "requestPrivateAndPermission() ");
        // 检查是否同意隐私政策，请求权限
        PermissionManager manager = new PermissionManager();
        manager.requestPermissions(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onFail() {
                // When permissions are refused, the fallback page opens if configured; otherwise
                // base initialization runs and setup continues anyway.
                if (PrivacyConfig.privacyCommon.isPermissionFallbackEnabled()) {
                    PermissionFallback.start(LoginAndRegisterActivity.this, "cover_permission");
                } else {
                    BaseApplication.getInstance().initBaseApplication();
                    initAfterPermission();
                }
            }

            @Override
            public void onSuccess() {
                // 设置个m2参数
                Utils.setM2(StatAgent.getM2(getApplicationContext()));
                initAfterPermission();
            }
        });
        // The phone-permission flag is recorded right after the request starts, not after the user
        // answers, unless config skips the phone permission.
        if (!PrivacyConfig.privacyCommon.isSkipPhonePermission()) {
            PreferenceManagerLite.putBoolean("has_requested_phone_permission", true);
        }
    }

    /**
     * Builds the agreement line from six pieces in order: p1, p3 and p6 tick the box, while p2, p4
     * and p5 open the operator protocol, user agreement and privacy policy.
     */
    private void setAgreementText(TextView aggrementText, int color, OperatorInfo operInfo) {
        String p1 = StringUtils.getString(R.string.c_g);
        String p2 = operInfo.protocolName;
        String p3 = StringUtils.getString(R.string.c_h);
        String p4 = StringUtils.getString(R.string.cor);
        String p5 = StringUtils.getString(R.string.xt);
        String p6 = StringUtils.getString(R.string.c_i);
        SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder(p1);
        // Toggle pieces are painted white and link pieces in the given color, each paired with the
        // piece appended just before it.
        builder.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                togglePrivacyAgree();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
            }
        });
        builder.append(p2);
        builder.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpUtils.H5Inner jump = JumpUtils.H5Inner.url(operInfo.protocolUrl);
                jump.setShowTitle(false);
                jump.start();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
            }
        });
        builder.append(p3);
        builder.setClickSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                togglePrivacyAgree();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
            }
        });
        builder.append(p4);
        builder.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.H5Inner jump = JumpUtils.H5Inner.url(H5UrlConstants.USER_AGREEMENT);
                jump.setShowTitle(false);
                jump.start();

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
            }
        });
        builder.append(p5);
        builder.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.H5Inner jump = JumpUtils.H5Inner.url(H5UrlConstants.PRIVACY_POLICY);
                jump.setShowTitle(false);
                jump.start();

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
            }
        });
        builder.append(p6);
        builder.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                togglePrivacyAgree();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
            }
        });
        SpannableStringBuilder spanStr = builder.create();
        // Offsets select p2, p4 and p5 for bold; for example lengths 4, 10, 2, 6, 1 give bold
        // ranges [4,14), [16,22) and [22,23).
        int p1num = p1.length();
        int p2num = p2.length();
        int p12feed = p1num + p2num;
        int p3style = p1.length() + p2.length() + p3.length();
        int p3st4feed = p3style + p4.length();
        int p4st5 = p1.length() + p2.length() + p3.length() + p4.length();
        int p5st6feed = p4st5 + p5.length();


        spanStr.setSpan(new StyleSpan(Typeface.BOLD), p1num, p12feed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), p3style, p3st4feed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), p4st5, p5st6feed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the clickable spans to receive taps, and the
        // transparent highlight removes the colored press background.
        aggrementText.setMovementMethod(LinkMovementMethod.getInstance());
        aggrementText.setText(spanStr);
        aggrementText.setHighlightColor(AppEnvLite.getContext().getResources().getColor(android.R.color.transparent));
    }


    // 用户协议


    public void openUserAgreement() {
        // Opens the user agreement page without a title bar.
        JumpUtils.H5Inner jump = JumpUtils.H5Inner.url(H5UrlConstants.USER_AGREEMENT);
        jump.setShowTitle(false);
        jump.start();
    }


    /**
     * Shows only a fixed notice that registration is unavailable.
     */
    private void showNoRegisterDialog() {
        CustomDialogConfirmV2 dialogConfirm = new CustomDialogConfirmV2(this);
        dialogConfirm.setTitleText("温馨提示");
        dialogConfirm.setContentText("非常抱歉，因为系统维护，目前暂时不支持新账号注册。请您使用微信、手机号等登录。");
        dialogConfirm.setConfirmText("知道了");
        dialogConfirm.show();
    }

    /**
     * 启动登录界面，500ms 内的重复启动会被忽略
     */
    public static void start(Activity activity, Intent intent) {
        // A request code of -1 makes startWithThrottle use plain startActivity.
        startWithThrottle(activity, intent, -1);
    }

    /**
     * Only a launch more than 500 ms after the last accepted one goes through; for example, after
     * one at uptime 1000, a call at 1300 is ignored and a call at 1600 proceeds.
     */
    public static void startWithThrottle(Activity activity, Intent intent, int requestCode) {
        long current = SystemClock.uptimeMillis();
        if ((current - lastStartTime) > 500) {
            lastStartTime = current;
            // The timestamp is updated before these checks, so a call rejected for a null or
            // finishing activity still blocks others for 500 ms.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(activity, LoginAndRegisterActivity.class);
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * No throttling here; the caller's intent must be non-null and is retargeted to this screen as
     * it is.
     */
    public static void startFromContext(Context activity, Intent intent) {
        intent.setClass(activity, LoginAndRegisterActivity.class);
        activity.startActivity(intent);
    }
}
