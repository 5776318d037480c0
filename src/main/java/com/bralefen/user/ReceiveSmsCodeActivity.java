/*
 * Takes the SMS code sent to a phone number and logs in with it. onCreate reads the number, region
 * and login type from the intent, registers for UserBean events, builds the views and starts a
 * 60-second resend countdown. The countdown is driven by one-second WeakHandler messages with what
 * 0. Finishing the code input sends an activeUser request, and the resend button requests a new
 * code. Replies arrive as type 1 (login) and type 30 (resend) events. A successful login finishes
 * with RESULT_OK, or first offers SetPwdActivity when the account has no password. Error codes
 * lead to a ban screen, an unsuspend screen, an error result for the caller or a toast.
 */
package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.BannedActivity;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.ixvavan.kuaiya.user.safety.DoUnsuspendActivity;
import com.bralefen.user.views.VerificationCodeInputView;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.qihoo.qchat.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiveSmsCodeActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    /** Login results are dropped while set; nothing sets it yet, so every result is handled. */
    private boolean skipEvents;


    /**
     * Opened inside the app by the top bar's right button.
     */
    public static final String helpUrl = H5UrlConstants.SMS_HELP_URL;
    private TextView leftBtn, rightBtn, mobileTipView;
    private VerificationCodeInputView codeInputView;
    private Button resendBtn;
    private View loadingView;
    private int loginType;

    /**
     * Seconds left before resend is allowed. startCountdown and resetCountdown set it back to 60,
     * and each handler message lowers it by one.
     */
    private int countdown = 60; // 重发验证码倒计时
    /**
     * Only message what 0 is used. It is the countdown tick, and handleMessage receives it.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * The code and region defaults stay in use unless the intent supplies "mbcode" and "mbregion".
     */
    private String mbCode = StringUtilsLite.getDefaultMbCode();
    private String mbRegion = StringUtilsLite.getDefaultMbRegion();
    private String mobile = "";
    /**
     * mobileF is used only for the number shown on screen. mobile is what buildRid sends.
     */
    private String mobileF = "";

    /**
     * The network check comes before showLoading so a rejected request leaves no loading view. No
     * callback is passed, and the type 1 branch of onEventMainThread handles the reply.
     */
    private void requestLogin(String code) {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        showLoading();

        UserRequestActiveParams params = new UserRequestActiveParams();
        params.rid = buildRid();
        params.source = "mobile";
        params.code = code;
        params.mbregion = mbRegion;
        params.mbcode = mbCode;
        params.loginType = loginType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();

        UserNetHelper.activeUser(params, null);

        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "request_log_in_new_bralefen", "from", "yanzhengma");

    }

    /**
     * A mobile that already starts with "+" is sent as is. Otherwise the code is put in front,
     * e.g. mbCode "86" with mobile "13812345678" gives "8613812345678", and an empty mbCode gives
     * the bare mobile.
     */
    private String buildRid() {
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        }
        return (TextUtils.isEmpty(mbCode) ? "" : mbCode) + mobile;
    }

    /**
     * The countdown starts at once, before the reply arrives. A failed type 30 reply calls
     * resetCountdown so the user can retry straight away.
     */
    private void resendCode() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        showLoading();
        UserNetHelper.getMobileCodeNew(buildRid(), "login", "", mbRegion, mbCode, null);
        startCountdown();
    }

    private void openHelp() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(helpUrl);
        inner.setFlag(false);
        inner.open();
    }

    /**
     * Request code 101 is matched in onActivityResult, which passes this screen's result data on
     * to the caller.
     */
    private void openSetPwd() {
        Intent intent = new Intent(this, SetPwdActivity.class);
        startActivityForResult(intent, 101);
    }

    private void initView() {
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        hideLoading();
        leftBtn = (TextView) findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn);
        leftBtn.setOnClickListener(this);
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.b11, 0, 0, 0);
        rightBtn = (TextView) findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn);
        rightBtn.setOnClickListener(this);
        mobileTipView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ac3);
        // Fills the c0u format string with the code and the display number, separated by a space.
        CharSequence mobileStr = StringUtils.formatString(getString(com.ixvavan.kuaiya.R.string.c0u), mbCode + " " + mobileF);
        mobileTipView.setText(mobileStr);
        TextView mobileTipView2 = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ey);
        resendBtn = (Button) findViewById(com.ixvavan.kuaiya.R.id.dkd);
        resendBtn.setOnClickListener(this);
        codeInputView = (VerificationCodeInputView) findViewById(com.ixvavan.kuaiya.R.id.dkb);

        // A login request is sent only once the input view reports a complete code. Partial edits
        // do nothing.
        codeInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInputComplete(String code) {
                requestLogin(code);
            }

            @Override
            public void onInputChanged() {
            }
        });
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after each successful finish: it refreshes BlackManager and starts push initialization.
     */
    private void clearLoginState() {
        BlackManager.getInstance().refresh();
        PushInitManager.getInstance().initPush();
    }

    /**
     * Removes any pending tick first, so a queued message cannot lower the restored 60. Then it
     * re-enables resend with its normal label.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        countdown = 60;
        resendBtn.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.c0v));
        resendBtn.setEnabled(true);
    }

    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pending ticks are removed first so two tick chains never run at once. The button shows 60,
     * the first tick a second later shows 59, and the 60th tick reaches 0 and calls
     * resetCountdown, so resend stays disabled for about 60 seconds.
     */
    private void startCountdown() {
        countdown = 60;
        handler.removeMessages(0);
        resendBtn.setEnabled(false);
        resendBtn.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.c0w, countdown));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Each tick posts the next one until the count reaches 0. For example, a count of 1 becomes 0,
     * and resetCountdown ends the chain.
     */
    @Override
    public void handleMessage(Message msg) {
        countdown--;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            resendBtn.setEnabled(false);
            resendBtn.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.c0w, countdown));
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the set-password screen that the no-password dialog opened. Its data is
        // forwarded before this screen closes.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            clearLoginState();
        }
    }

    /**
     * No result is set here, so the caller gets Android's default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixvavan.kuaiya.R.id.dkd:
                EventAgentWrapper.onEvent(this, "resend_auth_code_click");
                resendCode();
                break;
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                EventAgentWrapper.onEvent(this, "help_click_register");
                openHelp();
                break;
            default:
                break;
        }
    }

    /**
     * Each extra is read only if present, so the field defaults survive. If the intent is null,
     * the exception is swallowed and the defaults remain. initView has to run before
     * startCountdown, because the countdown writes to resendBtn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("mobile")) {
                mobile = intent.getStringExtra("mobile");
            }
            if (intent.hasExtra("mobileF")) {
                mobileF = intent.getStringExtra("mobileF");
            }
            if (intent.hasExtra("mbregion")) {
                mbRegion = intent.getStringExtra("mbregion");
            }
            if (intent.hasExtra("mbcode")) {
                mbCode = intent.getStringExtra("mbcode");
            }
            loginType = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {

        }
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(com.ixvavan.kuaiya.R.layout.f6);
        UserUtils.getInstance();
        initView();
        stub();
        startCountdown();
    }

    /**
     * cancelCountdown drops any queued tick so no countdown message is handled after destruction.
     */
    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
        cancelCountdown();
    }

    /**
     * Ignored once finishing. Type 1 checks skipEvents before hideLoading, while type 30 hides the
     * loading view before that check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if (isFinishing()) {
            return;
        }
        switch (user.type) {
            case 1: {
                if (skipEvents) return;
                hideLoading();
                if (user.errno == 0) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "success_log_in_new_bralefen", "from", "yanzhengma");
                } else {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fail_log_in_new_bralefen", "from", "yanzhengma");
                }
                if (user.errno == 0) {
                    EventAgentWrapper.onEvent(ReceiveSmsCodeActivity.this, "sms_login_success");
                    // Accounts with a password finish at once. Otherwise a dialog offers to set
                    // one: OK opens SetPwdActivity and leaves this screen open, while cancel
                    // finishes with RESULT_OK anyway.
                    if (UserUtils.isHasPass()) {
                        setResult(RESULT_OK);
                        finish();
                        clearLoginState();
                    } else {
                        CustomDialogNew mCustomDialogNew = new CustomDialogNew(ReceiveSmsCodeActivity.this);
                        mCustomDialogNew.setTitleText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cp2));
                        mCustomDialogNew.setContentText(StringUtils.getString(com.ixvavan.kuaiya.R.string.coc));
                        mCustomDialogNew.setCancelText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cnt));
                        mCustomDialogNew.setConfirmText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cni));
                        mCustomDialogNew.show();
                        mCustomDialogNew
                                .setDismissListener(new CustomDialogNew.DismissListener() {
                                    @Override
                                    public void Trigger(Object result) {
                                    }

                                    @Override
                                    public void onCLickOk() {
                                        openSetPwd();
                                    }

                                    @Override
                                    public void onClickCancel() {
                                        setResult(RESULT_OK);
                                        finish();
                                        clearLoginState();
                                    }
                                });
                    }
                } else if (user.errno == 1105) { // 封号了
                    // The ban screen is opened only when logged in and not already on top, so
                    // repeated events do not stack copies of it.
                    if (!UserUtilsLite.isLogin()) { // 如果是未登录的状态时，不需要处理
                        break;
                    }
                    String topName = Utils.getTopActivityName(this);
                    if (TextUtils.equals(topName, BannedActivity.class.getName())) {
                        break;
                    }
                    BannedActivity.start(this, user);
                } else if (user.errno == 1147) {
                    // Started with request code 1147, whose result only reaches the superclass
                    // handler.
                    Intent intent = new Intent(this, DoUnsuspendActivity.class);
                    intent.putExtra("mobile", "login");
                    startActivityForResult(intent, 1147);
                } else {
                    // For login types 1 and 3 the error goes back to the caller as errorMsg and
                    // errorno with RESULT_CANCELED. Other types stay on this screen, show a toast,
                    // and clear the code input when errno is 1109.
                    if (loginType == 1 || loginType == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("errorMsg", user.errmsg);
                        intent.putExtra("errorno", user.errno);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else {
                        if (user.errno == 1109) {
                            codeInputView.clear();
                        }
                        String errMsg = TextUtils.isEmpty(user.errmsg) ? getString(com.ixvavan.kuaiya.R.string.b54) : user.errmsg;
                        ToastUtils.showToast(this, errMsg);
                    }
                }
                break;
            }
            // A successful resend shows a toast and keeps the countdown running. A failure shows
            // the error and re-enables resend at once through resetCountdown.
            case 30: {
                hideLoading();
                if (skipEvents) return;
                if (user.errno == 0) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.ccw));
                } else {
                    String errMsg = TextUtils.isEmpty(user.errmsg) ? getString(com.ixvavan.kuaiya.R.string.ccv) : user.errmsg;
                    ToastUtils.showToast(this, errMsg);
                    resetCountdown();
                }
                break;
            }
        }
    }

    /**
     * Paired with FragmentTracer.onResume in onResume so the tracer sees both pause and resume for
     * this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.onPause(this, getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentTracer.onResume(this, getClass());

    }

    private void stub() {
    }
}
