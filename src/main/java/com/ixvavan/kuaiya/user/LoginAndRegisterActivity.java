/*
 * Runs the login screen. It sends each button to a social auth channel, to SMS login or to one-key
 * carrier login, and turns the outcomes into a finished login or a follow-up screen. Social auth
 * goes through AuthManager with LRAuthListener, which stores rid, source and code on the activity
 * and calls UserNetHelper.requestActive. Login results arrive as UserBean events of type 1 on the
 * main EventBus, where errno picks the next step. Child screens report back through
 * onActivityResult by request code. Successful paths end in finishLoginFlow or finishLoginDelayed,
 * both of which reach finishWithResult. The activity is registered on the main bus from onCreate
 * until onDestroy.
 */
package com.ixvavan.kuaiya.user;

import com.bralefen.user.RegisterActivity;
import com.bralefen.user.LoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.auth.JIguangAuthor;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogConfirmV2;
import com.bralefen.dialog.LoginMoreDialog;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.optimizelogin.TouristEventBusBean;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.AgreementTextUtils;
import com.bralefen.user.LoginManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.YidongrenzhengActivity;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.UserStateBean;
import com.bralefen.views.common.BlackBGViewLoading;
import com.ixvavan.kuaiya.R;
import com.bralefen.main.MainActivity;
import com.ixvavan.kuaiya.me.BannedActivity;
import com.bralefen.sharelink.ShareLinkManager;
import com.ixvavan.kuaiya.sharelink.bean.CloseLoginBean;
import com.ixvavan.kuaiya.user.safety.DoUnsuspendActivity;
import com.ixvavan.kuaiya.user.safety.KuaiyaSafetyCenter;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ARouter path lets other modules open this screen by route string, besides the static launch
 * helpers below.
 */
@Route(path = "/activity/login_and_register")
public class LoginAndRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // login_type must be read before the theme and layout are chosen. The flag value is
            // WindowManager FLAG_FULLSCREEN. Any exception while reading the intent is swallowed,
            // which leaves loginType at 0.
            getWindow().setFlags(1024, 1024);
            dialogStyle = false;
            if (getIntent().hasExtra("login_type")) {
                loginType = getIntent().getIntExtra("login_type", 0);
            }
        } catch (Exception e2) {
        }
        if (!dialogStyle) {
            // The theme and portrait orientation are set before super.onCreate and setContentView,
            // so the window is built with them.
            super.setTheme(R.style.u4);
            setRequestedOrientation(1);
        }
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded. The
        // matching unregister is in onDestroy.
        if (!EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().register(this);
        }
        if (dialogStyle) {
            setContentView(R.layout.lq);
        } else {
            setContentView(R.layout.cs);
            SimpleDraweeView bg = (SimpleDraweeView) findViewById(R.id.jl);
            // The background comes from LoginManager as a resource id and is shown through Fresco.
            FrescoImageLoader.getInstance().displayImage(bg, Integer.valueOf(LoginManager.getLoginBackgroundRes()));
        }
        UserUtils.initLoginState();
        setSwipeBackEnable(false);
        // initView needs the layout inflated just above, because every view lookup depends on it.
        initView();
    }

    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().unregister(this);
        }
        // For a tourist-mode login, a pending notice is sent at most once: the flag is cleared
        // first, and TouristEventBusBean goes to the global bus only if the user is logged in by
        // now. OptimizeService is reset whether or not the notice was sent.
        if (OptimizeService.isTouristLogin()) {
            if (OptimizeService.needNotifyLogin()) {
                OptimizeService.setNeedNotifyLogin(false);
                if (UserUtilsLite.isLogin()) {
                    EventBus eventBus = EventBusManager.getInstance().getGlobalBus();
                    TouristEventBusBean touristEventBusBean = new TouristEventBusBean();
                    touristEventBusBean.setLogin(UserUtilsLite.isLogin());
                    eventBus.post(touristEventBusBean);
                }
            }
            OptimizeService.reset();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserStateBean bean) {
        if (!isFinishing() && bean.type == 34 && !dialogStyle) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The one-key prelogin runs off the main thread on every resume. It is skipped when the
        // remote switch is off or a user is already logged in. onClick later reads prelogin time,
        // success and operator from PreferenceManagerLite to choose between carrier and SMS login.
        JobWorker.submit(new JobWorker.Task<Object>() {
            public Object doInBackground() {
                if (!PreferenceManager.isOneKeyLoginEnabled() || UserUtilsLite.isLogin()) {
                    return null;
                }
                LivingLog.d("jgMobileCertPrelogin", "**LoginAndRegisterActivity**一键登录云控值=" + PreferenceManager.isOneKeyLoginEnabled() + ",isLogin=" + UserUtilsLite.isLogin());
                new JIguangAuthor().preLogin(5000);
                return null;
            }
        });
        EventAgentWrapper.onPagestart(this, LoginAndRegisterActivity.class.getName());
    }

    /**
     * Wires every button to onClick. The more button is looked up and wired only when dialogStyle
     * is set. In privacy mode the protocol view becomes INVISIBLE, so it still takes its space in
     * the layout.
     */
    private void initView() {
        this.qihooButton = findViewById(R.id.aof);
        this.weiboButton = findViewById(R.id.aoj);
        this.weixinButton = findViewById(R.id.aok);
        this.qqButton = findViewById(R.id.aog);
        ImageView closeButton = (ImageView) findViewById(R.id.bkd);
        this.newAccountLink = (TextView) findViewById(R.id.bua);
        this.newAccountLink.setOnClickListener(this);
        this.protocolView = findViewById(R.id.eq);
        this.protocolView.setOnClickListener(this);
        if (PrivacyConfig.Companion.isPrivacyMode()) {
            this.protocolView.setVisibility(View.INVISIBLE);
        }
        this.agreementText = (TextView) findViewById(R.id.er);
        int color = this.getResources().getColor(R.color.a29);
        if (dialogStyle) {
            color = this.getResources().getColor(R.color.a29);
        }
        AgreementTextUtils.setAgreementText(this, this.agreementText, color);
        this.phoneLoginButton = findViewById(R.id.ki);
        if (dialogStyle) {
            this.moreButton = findViewById(R.id.bqv);
            this.moreButton.setOnClickListener(this);
        }
        this.qihooButton.setOnClickListener(this);
        this.weiboButton.setOnClickListener(this);
        this.weixinButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);
        this.phoneLoginButton.setOnClickListener(this);
        if (dialogStyle) {
            this.moreButton.setOnClickListener(this);
        }
        this.loadingView = (BlackBGViewLoading) findViewById(R.id.bjl);
        bindChannelIcons();
        this.refreshNewAccountLink();
    }

    // Marks the channel used for the previous login
    private void bindChannelIcons() {
        this.mobileIcon = (ImageView) findViewById(R.id.c30);
        this.wxIcon = (ImageView) findViewById(R.id.dwy);
        this.qqIcon = (ImageView) findViewById(R.id.cag);
        this.sinaIcon = (ImageView) findViewById(R.id.duv);
        this.qihuIcon = (ImageView) findViewById(R.id.ca_);
        // All five marks are hidden first, so at most one shows. A null or empty last type leaves
        // them all hidden. For example, "wx" shows only wxIcon.
        this.mobileIcon.setVisibility(View.GONE);
        this.wxIcon.setVisibility(View.GONE);
        this.qqIcon.setVisibility(View.GONE);
        this.sinaIcon.setVisibility(View.GONE);
        this.qihuIcon.setVisibility(View.GONE);
        String uniontype = UserUtils.getLastLoginType();
        if (!TextUtils.isEmpty(uniontype)) {
            if ("mobile".equals(uniontype)) {
                this.mobileIcon.setVisibility(View.VISIBLE);
            } else if ("wx".equals(uniontype)) {
                this.wxIcon.setVisibility(View.VISIBLE);
            } else if ("qq".equals(uniontype)) {
                this.qqIcon.setVisibility(View.VISIBLE);
            } else if ("sina".equals(uniontype)) {
            } else {
                "qihu".equals(uniontype);
            }
        }
    }

    /**
     * Visibility follows the remote register-entry switch. Tapping the link still only opens
     * showRegisterUnavailableDialog; registration itself is reached through the more dialog.
     */
    private void refreshNewAccountLink() {
        if (PreferenceManagerLite.isRegisterEntryEnabled()) {
            if (this.newAccountLink != null) {
                this.newAccountLink.setVisibility(View.VISIBLE);
            }
        } else if (this.newAccountLink != null) {
            this.newAccountLink.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (this.loadingView != null) {
            // Both loading helpers do nothing when the layout has no loading view.
            this.loadingView.setLoadingText(StringUtils.getString(R.string.cbk, new Object[0]));
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a fixed notice that new registrations are paused for maintenance and points the user
     * to the other login ways.
     */
    private void showRegisterUnavailableDialog() {
        CustomDialogConfirmV2 dialog = new CustomDialogConfirmV2((Context) this);
        dialog.setTitleText((CharSequence) "温馨提示");
        dialog.setContentText((CharSequence) "非常抱歉，因为系统维护，目前暂时不支持新账号注册。请您使用微信、手机号等登录。");
        dialog.setConfirmText((CharSequence) "知道了");
        dialog.show();
    }

    private void openKefu() {
        KefuUtils.openKefu();
    }

    private void startSafetyCenter() {
        Intent intent = new Intent(this, KuaiyaSafetyCenter.class);
        // The "mobile" extra set to "login" is also passed by the unsuspend screens opened from
        // the error branches.
        intent.putExtra("mobile", "login");
        startActivity(intent);
    }

    private void startRegister() {
        // Request 106 is split by result in onActivityResult: result 101 switches to
        // LoginActivity, and any other result is handled like a child login result.
        startActivityForResult(new Intent(this, RegisterActivity.class), 106);
    }

    /**
     * The type 1 extra is added only when sendSms is true. The login type is passed on, and the
     * result comes back under request 103.
     */
    private void startSmsLoginWithType(boolean sendSms) {
        Intent intent = new Intent(this, SmsLoginActivity.class);
        if (sendSms) {
            intent.putExtra("type", 1);
        }
        intent.putExtra("login_type", this.loginType);
        startActivityForResult(intent, 103);
    }

    /**
     * Reuses the rid, source and code that LRAuthListener.onAuthSuccess stored on this activity,
     * so it only carries data after a successful auth. The result comes back under request 100.
     */
    private void startSmsBindVerify(boolean sendSms) {
        Intent intent = new Intent(this, SmsLoginActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("skip", sendSms);
        intent.putExtra("rid", this.rid);
        intent.putExtra("source", this.source);
        intent.putExtra("code", this.code);
        intent.putExtra("login_type", this.loginType);
        startActivityForResult(intent, 100);
    }

    private void startSmsLogin() {
        Intent intent = new Intent(this, SmsLoginActivity.class);
        intent.putExtra("login_type", this.loginType);
        startActivityForResult(intent, 101);
    }

    /**
     * Finishes at once. The success path from the event handler uses finishLoginDelayed instead.
     */
    private void finishLoginFlow() {
        FaceuListManager.getInstance().loadFaceuList(null);
        hideLoading();
        finishWithResult();
    }

    private void startCarrierLogin() {
        Intent intent = new Intent(this, YidongrenzhengActivity.class);
        intent.putExtra("dialog", dialogStyle);
        intent.putExtra("login_type", this.loginType);
        intent.putExtra("login_data_security_phone", PreferenceManagerLite.getLoginDataSecurityPhone());
        intent.putExtra("mobile_cert_operator", PreferenceManagerLite.getMobileCertOperator());
        // The prelogin success flag is cleared after launching, so carrier login is offered again
        // only after a new successful prelogin.
        startActivityForResult(intent, 101);
        PreferenceManagerLite.setMobileCertPreloginSuccess(false);
    }

    public void openProtocolH5() {
        // Opens the user protocol in the in-app H5 page with sharing turned off.
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.USER_PROTOCOL);
        inner.showShare(false);
        inner.start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of the third-party SDK auth screens go back to the auth manager
        if (requestCode == 32973) {
            this.getAuthManager().onWeiboActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 11101) {
            this.getAuthManager().onQQActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 36000) {
            this.getAuthManager().onQihooActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 101 || requestCode == 102 || (requestCode == 106 && resultCode != 101) || requestCode == 100 || requestCode == 103) {
            if (resultCode == RESULT_OK) {
                if (this.loginMoreDialog != null && this.loginMoreDialog.isShowing()) {
                    this.loginMoreDialog.dismiss();
                }
                // An empty nickname after login sends the user to the nickname screen as this
                // screen finishes, so the nickname screen is started on top of whatever
                // finishWithResult has opened.
                this.finishLoginFlow();
                if (TextUtils.isEmpty(UserUtilsLite.getNickname())) {
                    Intent myintent = new Intent(this, SetNickNameActivity.class);
                    startActivity(myintent);
                }
                return;
            } else if (resultCode == RESULT_CANCELED) {
                this.hideLoading();
                if (intent != null) {
                    this.setResult(RESULT_CANCELED, intent);
                    this.finish();
                }
            }
        } else if (resultCode == 2201) {
            this.finishLoginFlow();
        } else if (requestCode == 106 && resultCode == 101) {
            if (this.loginMoreDialog != null && this.loginMoreDialog.isShowing()) {
                this.loginMoreDialog.dismiss();
            }
            // The register screen asked for the password login screen. Its result comes back as
            // 101 and goes through the branch above.
            this.startActivityForResult(new Intent(this, LoginActivity.class), 101);
        }
    }

    private void finishWithResult() {
        // A caller that used startActivityForResult gets RESULT_OK. A plain start opens
        // MainActivity instead. For example, launch passes requestCode -1, so getCallingActivity
        // is null and the main screen opens.
        if (this.getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            MainActivity.startWithBundle(this, null);
        }
        // ShareLinkManager is told the login finished, tagged with this class name, on both paths.
        ShareLinkManager.getInstance().onLoginFinished(this, "com.ixvavan.kuaiya.user.LoginAndRegisterActivity");
        this.finish();
    }

    public void onBackPressed() {
        // RESULT_CANCELED is set first, so the caller sees a cancel even when finish runs through
        // the catch.
        this.setResult(RESULT_CANCELED);
        // In full-screen style and for login types other than 1 and 3, a UserBean of type 35 with
        // errno -1 is posted on the main bus.
        if (!dialogStyle && this.loginType != 1 && this.loginType != 3) {
            UserBean u = new UserBean(35);
            u.errno = -1;
            EventBusManager.getInstance().getMainBus().post(u);
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            this.finish();
        }
    }

    public void onClick(View view) {
        // Each social button logs an event and starts AuthManager.login with the shared
        // authListener. Results come back through LRAuthListener and, for SDK screens, through
        // onActivityResult.
        switch (view.getId()) {
            case R.id.aof: {
                EventAgentWrapper.onEvent(this, "login_click_qihoo");
                this.getAuthManager().login(AuthManager.AuthChannel.QIHOO, this.authListener);
                break;
            }
            case R.id.bqv: {
                // The more dialog offers safety center, customer service and registration. It is
                // kept in a field so successful logins can dismiss it.
                this.loginMoreDialog = new LoginMoreDialog(this, new LoginMoreDialog.DismissListener() {
                    @Override
                    public void onSafetyCenterClick() {
                        startSafetyCenter();
                    }

                    @Override
                    public void onKefuClick() {
                        openKefu();
                    }

                    @Override
                    public void onRegisterClick() {
                        startRegister();
                    }
                });
                this.loginMoreDialog.show();
                break;
            }
            case R.id.aoj: {
                EventAgentWrapper.onEvent(this, "login_click_weibo");
                this.getAuthManager().login(AuthManager.AuthChannel.WEIBO, this.authListener);
                break;
            }
            case R.id.aok: {
                EventAgentWrapper.onEvent(this, "login_click_weixin");
                this.getAuthManager().login(AuthManager.AuthChannel.WEIXIN, this.authListener);
                break;
            }
            case R.id.aog: {
                EventAgentWrapper.onEvent(this, "login_click_qq");
                this.getAuthManager().login(AuthManager.AuthChannel.QQ, this.authListener);
                break;
            }
            case R.id.eq: {
                this.openProtocolH5();
                break;
            }
            case R.id.ki: {
                EventAgentWrapper.onEvent(this, "login_click_phone");
                // One-key carrier login only when a prelogin succeeded within the last minute
                if (PreferenceManager.isOneKeyLoginEnabled() && PreferenceManagerLite.getMobileCertPreloginTime() + 60000L > System.currentTimeMillis() && PreferenceManagerLite.isMobileCertPreloginSuccess() && !TextUtils.isEmpty(PreferenceManagerLite.getMobileCertOperator()) && this.loginType != 1 && this.loginType != 3) {
                    // Example: a prelogin stamped 30000 ms ago passes (30000 < 60000), but one
                    // stamped 70000 ms ago falls through to startSmsLogin. Login types 1 and 3
                    // also always go to SMS.
                    this.startCarrierLogin();
                } else {
                    this.startSmsLogin();
                }
                break;
            }
            case R.id.bua: {
                this.showRegisterUnavailableDialog();
                break;
            }
        }
    }

    /**
     * The close button behaves exactly like back, including the cancel result and the type 35
     * event.
     */
    public void onClickClose(View view) {
        this.onBackPressed();
    }

    private AuthManager getAuthManager() {
        // Creates the manager lazily, at most once per activity, by rechecking under authLock
        // before constructing it with this activity.
        if (this.authManager == null) {
            synchronized (this.authLock) {
                if (this.authManager == null) {
                    this.authManager = new AuthManager(this);
                }
            }
        }
        return this.authManager;
    }

    private LoginMoreDialog loginMoreDialog;
    /**
     * A static timestamp in uptime milliseconds, shared by every call to launchWithRequestCode in
     * the process.
     */
    public static long lastLaunchTime;

    public static void launch(final Activity activity, final Intent intent) {
        launchWithRequestCode(activity, intent, -1);
    }

    // Ignores repeated launches within 500 ms
    public static void launchWithRequestCode(final Activity activity, final Intent intent, final int requestCode) {
        // Uptime is used, so wall-clock changes do not affect the window. Example: a call at 1000
        // then one at 1300 gives 300 ≤ 500, so the second is dropped and lastLaunchTime stays
        // 1000; a call at 1501 passes. The stamp is updated even when the activity is null or
        // finishing.
        long now = SystemClock.uptimeMillis();
        if (now - lastLaunchTime > 500L) {
            lastLaunchTime = now;
            if ((activity != null) && (!activity.isFinishing())) {
                // A null intent is replaced with an empty one. requestCode -1 means startActivity
                // with no result.
                Intent localIntent = intent != null ? intent : new Intent();
                localIntent.setClass((Context) activity, LoginAndRegisterActivity.class);
                if (requestCode == -1) {
                    activity.startActivity(localIntent);
                } else {
                    activity.startActivityForResult(localIntent, requestCode);
                }
            }
        }
    }

    /**
     * Unlike launchWithRequestCode, there is no debounce, and the given intent is used directly,
     * so it must not be null.
     */
    public static void launchFromContext(final Context context, final Intent intent) {
        intent.setClass(context, LoginAndRegisterActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Events that arrive while finishing are dropped, so a second finish or child screen is
        // not started.
        if (isFinishing()) {
            return;
        }
        int type = userBean.type;
        switch (type) {
            // Type 45 finishes the login at once and type 44 only closes the more dialog. Type 1
            // carries the login result, whose errno selects the branch below.
            case 45:
                if ((loginMoreDialog != null) && (loginMoreDialog.isShowing())) {
                    loginMoreDialog.dismiss();
                }
                finishLoginFlow();
                break;
            case 44:
                if ((loginMoreDialog != null) && (loginMoreDialog.isShowing())) {
                    loginMoreDialog.dismiss();
                }
                break;
            case 1:
                // While ignoreLoginEvent is set, login results are ignored entirely.
                if (this.ignoreLoginEvent) {
                    return;
                }

                int errno = userBean.errno;
                switch (errno) {
                    case 0:
                        String channel = UserUtils.getLoginSource();
                        // The "qihu" source skips the needbind check and goes straight to the
                        // success animation.
                        if (TextUtils.equals("qihu", channel)) {
                            if (UserUtils.isFirstLogin()) {
                                PreferenceManager.setFirstLoginFlag(true);
                            }
                            if (loadingView != null) {
                                loadingView.setLoadingText(StringUtils.getString(R.string.cbj, new Object[0]));
                                loadingView.showSuccess();
                            }
                            finishLoginDelayed();
                            return;
                        }

                        if (userBean.anchorBean != null) {
                            // An account flagged needbind is sent to RegisterActivity with type 1
                            // and skip. Its RESULT_OK under request 102 then finishes through
                            // onActivityResult.
                            if (userBean.anchorBean.needbind) {
                                Intent intent = new Intent(this, RegisterActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("skip", true);
                                startActivityForResult(intent, 102);
                                return;
                            }
                        }

                        // The first-login flag is saved before the success text and animation,
                        // then the screen closes after one second.
                        if (UserUtils.isFirstLogin()) {
                            PreferenceManager.setFirstLoginFlag(true);
                        }
                        if (loadingView != null) {
                            loadingView.setLoadingText(StringUtils.getString(R.string.cbj, new Object[0]));
                            loadingView.showSuccess();
                        }
                        finishLoginDelayed();
                        return;
                    case 1144:
                        hideLoading();
                        // Runs the bind-verify SMS screen with the stored rid, source and code.
                        startSmsBindVerify(false);
                        return;
                    case 1143:
                        if (this.ignoreLoginEvent) {
                            return;
                        }

                        hideLoading();
                        startSmsLoginWithType(true);
                        return;
                    case 1147:
                        hideLoading();
                        // Request code 1147 has no branch of its own in onActivityResult, so only
                        // result 2201 acts on it there.
                        Intent intent = new Intent(this, DoUnsuspendActivity.class);
                        intent.putExtra("mobile", "login");
                        startActivityForResult(intent, 1147);
                        return;
                }

                // Any other errno is returned to a caller using login type 1 or 3 as
                // RESULT_CANCELED with errorMsg and errorno. This check comes before 1181 and
                // 1105, so for example type 3 with errno 1181 returns instead of opening SMS
                // login.
                if (loginType == 1 || loginType == 3) {
                    hideLoading();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("errorMsg", userBean.errmsg);
                    resultIntent.putExtra("errorno", userBean.errno);
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                    return;
                }

                if (errno == 1181) {
                    hideLoading();
                    startSmsLogin();
                    return;
                }
                if (errno == 1105) {
                    hideLoading();
                    // When the banned page is switched off, errno 1105 ends with only the loading
                    // view hidden and no message.
                    if (!LoginManager.isBannedPageEnabled()) {
                        return;
                    }

                    BannedActivity.start(this, userBean);
                    return;
                }

                hideLoading();
                // Any other error shows the server's errmsg, or the default string when it is
                // empty.
                ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.axx) : userBean.errmsg);
        }
    }

    private void finishLoginDelayed() {
        // The 1000 ms delay keeps the success state on screen for one second. The isFinishing
        // check skips the finish if the screen closed meanwhile. setVisible(false) hides the
        // window before finishWithResult starts the next screen.
        FaceuListManager.getInstance().loadFaceuList(null);
        ThreadUtils.postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                setVisible(false);
                finishWithResult();
            }
        }, 1000L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseLoginBean closeLoginBean) {
        if (isFinishing()) {
            return;
        }
        // Any non-null CloseLoginBean closes the screen without setting a result.
        if (closeLoginBean != null) {
            finish();
        }
    }

    /**
     * source, rid and code are written by LRAuthListener.onAuthSuccess and read by
     * startSmsBindVerify for the bind-verify screen.
     */
    private String source;
    private String rid;
    private String code;
    /**
     * Selects the dialog layout and theme instead of the full-screen ones. It is reset to false at
     * the start of onCreate.
     */
    private boolean dialogStyle = false;
    private ImageView qihuIcon;
    private ImageView sinaIcon;
    private ImageView qqIcon;
    private ImageView wxIcon;
    private ImageView mobileIcon;
    private View weiboButton;
    private View qihooButton;
    private View qqButton;
    private View weixinButton;
    private TextView newAccountLink;
    private View protocolView;
    private TextView agreementText;
    private View phoneLoginButton;
    private View moreButton;
    private BlackBGViewLoading loadingView;
    private AuthManager authManager;
    private Object authLock = new Object();
    /**
     * Comes from the login_type extra, 0 by default. Values 1 and 3 return login errors to the
     * caller, disable carrier login and skip the type 35 back event.
     */
    private int loginType = 0;
    /**
     * Built at field initialisation, so the tourist nickname and live user id are captured when
     * the activity is constructed, not when a button is tapped.
     */
    LRAuthListener authListener = new LRAuthListener(this, OptimizeService.getTouristNickName(), OptimizeService.getLiveUserId());

    /**
     * Holds the activity only through a WeakReference, so auth callbacks that arrive after the
     * screen is gone return early instead of keeping it reachable.
     */
    static class LRAuthListener implements AuthListener {
        WeakReference<LoginAndRegisterActivity> activityRef;
        String touristNickName;
        String liveUserId;

        LRAuthListener(LoginAndRegisterActivity activity, String touristNickName, String liveUserId) {
            this.activityRef = new WeakReference<>(activity);
            this.touristNickName = touristNickName;
            this.liveUserId = liveUserId;
        }

        @Override
        public void onAuthFailed(String errno, String errMsg, AuthManager.AuthChannel authChannel) {
            // Every later step reads activityRef.get() again. A NullPointerException from a
            // cleared reference or a null errno is swallowed, which drops the callback.
            if (this.activityRef.get() == null) {
                return;
            }
            try {
                if (authChannel == AuthManager.AuthChannel.JG_MOBILE_CERT) {
                    LivingLog.d("jgMobileCert", "AuthChannel.JG_MOBILE_CERT==errCode:" + errno + ",errMsg:" + errMsg);
                    // A carrier-certification failure with any code other than "6002" falls back
                    // to SMS login under request 101.
                    if (!errno.equals("6002")) {
                        Intent intent = new Intent(this.activityRef.get(), SmsLoginActivity.class);
                        intent.putExtra("login_type", this.activityRef.get().loginType);
                        this.activityRef.get().startActivityForResult(intent, 101);
                    }
                }
                // Code "503" shows the message as a toast. "1147" opens the unsuspend screen with
                // startActivity, so no result comes back here.
                if ("503".equals(errno)) {
                    ToastUtils.showToast(this.activityRef.get(), errMsg);
                } else if ("1147".equals(errno)) {
                    Intent intent = new Intent(this.activityRef.get(), DoUnsuspendActivity.class);
                    intent.putExtra("mobile", "login");
                    this.activityRef.get().startActivity(intent);
                }
            } catch (NullPointerException e) {
            }
        }

        @Override
        public void onAuthSuccess(final String rid, final String code, AuthManager.AuthChannel authChannel) {
            if (this.activityRef.get() == null) {
                return;
            }
            try {
                String channel = "";
                // The source strings match those compared in bindChannelIcons and the qihu check,
                // for example WEIXIN maps to "wx". An unlisted channel leaves an empty source.
                switch (authChannel) {
                    case WEIBO:
                        channel = "sina";
                        break;
                    case WEIXIN:
                        channel = "wx";
                        break;
                    case QQ:
                        channel = "qq";
                        break;
                    case QIHOO:
                        channel = "qihu";
                        break;
                    case JG_MOBILE_CERT:
                        channel = "jg_verify";
                        break;
                }

                this.activityRef.get().rid = rid;
                this.activityRef.get().source = channel;
                this.activityRef.get().code = code;
                EventAgentWrapper.onLogingSucessEvent(this.activityRef.get(), channel);
                final LoginAndRegisterActivity activity = this.activityRef.get();
                // The loading view is shown through ThreadUtils.post rather than directly from
                // this callback.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading();
                    }
                });
                UserRequestActiveParams params = new UserRequestActiveParams();
                params.rid = rid;
                params.source = channel;
                params.code = code;
                params.loginType = activity.loginType;
                params.touristNickName = this.touristNickName;
                params.liveUserId = this.liveUserId;
                // requestActive gets a null callback, so this listener never sees the response.
                // The activity reacts through its UserBean subscriber, where errno 1144 reuses the
                // rid, source and code stored just above.
                UserNetHelper.requestActive(params, null);
            } catch (NullPointerException e) {
            }
        }

        /**
         * A cancelled auth changes nothing, since the loading view is only shown after success.
         */
        @Override
        public void onCancel() {
        }
    }
}
