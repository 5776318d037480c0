/*
 * Runs the screen where the user types an SMS code for a mobile number and submits it, together
 * with a VerifiedInfoBean, through UserHttpManager.updateProfile. onCreate reads the number from
 * the intent, preferring the bean's mobile, and finishes at once when there is none. Otherwise it
 * locks the send button for 60 seconds, driven by one-second WeakHandler messages. Request results
 * are handled in onEventMainThread, which receives UserBean events from the EventBus and routes
 * them by type to toasts, dialogs, countdown resets or finishing with a result. When a type 16
 * result carries a captcha, a ValidateDialogManager dialog collects the captcha text and uses it
 * to ask for a code. The activity is subscribed between onCreate or onResume and onStop, so
 * results that arrive while it is stopped are not seen.
 */
package com.bralefen.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带图形验证码的验证码输入页面
 */
public class ValidateCodeActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private ValidateDialogManager captchaDialogManager;
    private VerifiedInfoBean verifiedInfo;
    private String mobile;
    private String password;
    private View loadingView;
    private EditText codeInput;
    private Button nextButton;
    private TextView sendCodeButton;
    private TextView mobileText;
    private TextView titleView;
    private TextView hintText, extraText;
    private String inputCode;
    /**
     * Seconds left before the send button is enabled again. startCountdown and resetCountdown set
     * it back to 60, and each handler tick lowers it by one.
     */
    private int countdown = 60;
    /**
     * Chooses the style refreshSendButton applies. Only resetCountdown sets it false, and the next
     * tick sets it back to true.
     */
    private boolean countingDown = true;
    /**
     * Created in the constructor, so it already exists when onCreate calls startCountdown. Ticks
     * use message code 0, the only code this class posts or removes.
     */
    private Handler handler;

    private TopBarView topBar;

    /**
     * Keeps inputCode equal to the field's text on every change, so submitVerifiedInfo sends what
     * is currently typed and the next button follows it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            inputCode = s.toString();
            refreshNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    public ValidateCodeActivity() {
        handler = new WeakHandler(this);
    }

    /**
     * Reapplies the enabled state, background and text colour from countingDown alone. The
     * countdown text itself is set by startCountdown, handleMessage and resetCountdown.
     */
    private void refreshSendButton() {
        if (countingDown) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.aek);
            sendCodeButton.setTextColor(getResources().getColor(R.color.a91));
        } else {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.aem);
            sendCodeButton.setTextColor(getResources().getColorStateList(R.color.a7s));
        }

    }

    /**
     * Any non-empty text enables the next button, whitespace included; no length or digit check is
     * made here.
     */
    private void refreshNextButton() {
        if (!TextUtils.isEmpty(inputCode)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * 重新获取图形验证码
     */
    private void resendCode() {
        // Asks for a fresh captcha for the current mobile, with the other arguments left null. It
        // is used when the captcha image is tapped and after some captcha errors in the type 30
        // branch.
        UserNetHelper.getCaptchaNew(mobile, null, null, null);
    }

    /**
     * Must run after setContentView because it looks up every view. hideLoading runs first so the
     * overlay starts hidden. The top bar's right button is hidden, and its left button goes
     * through onClick to onBackPressed.
     */
    private void initView() {

        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        hideLoading();

        titleView = (TextView) findViewById(R.id.dx0);
        topBar = (TopBarView) findViewById(R.id.e05);
        titleView.setText(getString(R.string.ch1));
        topBar.rightButton.setVisibility(View.GONE);
        topBar.leftButton.setOnClickListener(this);

        mobileText = (TextView) findViewById(R.id.c_i);
        codeInput = (EditText) findViewById(R.id.a6u);
        codeInput.addTextChangedListener(inputWatcher);
        sendCodeButton = (TextView) findViewById(R.id.dkc);
        sendCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.ay6);
        nextButton.setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.et);
        extraText = (TextView) findViewById(R.id.eu);
        nextButton.setText(getString(R.string.qg));
        extraText.setVisibility(View.GONE);

        hintText.setText(getString(R.string.apu));

        mobileText.setText(mobile);
    }

    /**
     * 启动登录界面
     */
    private void startLogin() {
        // Request code 101 makes onActivityResult finish this screen with RESULT_OK once login
        // returns RESULT_OK.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * 隐藏Loading ProgressBar
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 完成后设置成功结果并关闭页面
     */
    private void finishWithSuccess() {
        // setResult must come before finish for the caller to receive RESULT_OK. The blacklist
        // refresh and push init still run, because finish only schedules the close.
        setResult(RESULT_OK);
        finish();
        BlackManager.getInstance().refresh();
        PushInitManager.getInstance().initPush();
    }

    /**
     * 提交资料
     */
    private void submitVerifiedInfo() {
        // The checks run in order: no network shows one toast, a missing bean shows another. Only
        // then is the loading view shown and the request sent with the typed code. The type 14, 20
        // and 25 branches of onEventMainThread hide the loading view again.
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }

        if (verifiedInfo == null) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cmb));
            return;
        }

        showLoading();

        UserHttpManager.getInstance().updateProfile(verifiedInfo.nickname, verifiedInfo.signature,
                verifiedInfo.realname, null, verifiedInfo.credentials, null, verifiedInfo.mobile,
                this.inputCode, true, null);
    }

    /**
     * Checks connectivity, then starts the countdown at once without waiting for the result. A
     * failed type 5 result calls resetCountdown to unlock the button early.
     */
    private void requestVerifyCode() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }

        UserNetHelper.getMobileCode(mobile, "verify", UserUtils.getInstance().getMbRegion(),
                UserUtils.getInstance().getMbCode(), null);

        startCountdown();
    }

    /**
     * Stops pending ticks first so no queued message lowers the fresh 60, then restores the
     * default label and the enabled style.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        countingDown = false;
        countdown = 60;
        sendCodeButton.setText(StringUtils.getString(R.string.coy));
        sendCodeButton.setEnabled(true);
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.a7s));
        sendCodeButton.setBackgroundResource(R.drawable.aem);
    }

    /**
     * Called from onDestroy so that no posted tick reaches handleMessage and touches views after
     * the activity is gone.
     */
    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the dialog manager once and reuses it. When its dialog is already showing, only the
     * image is reloaded. Otherwise a new dialog is shown: confirming sends the typed captcha text
     * with the mobile to request a code, and tapping the image calls resendCode.
     */
    private void showCaptchaDialog(String captcha) {
        if (captchaDialogManager == null) {
            captchaDialogManager = new ValidateDialogManager(this);
        }
        if (captchaDialogManager.dialog != null && captchaDialogManager.dialog.isShowing()) {
            captchaDialogManager.reloadCaptcha(captcha);
            return;
        }

        captchaDialogManager.show(captcha, new ValidateDialogManager.ButtonClickListener() {
            @Override
            public void onConfirm(String captchaText) {
                UserNetHelper.getMobileCodeNew(mobile, "reg", captchaText,
                        UserUtils.getInstance().getMbRegion(), UserUtils.getInstance().getMbCode(),
                        null);
            }

            @Override
            public void onResend() {
                resendCode();
            }
        });


    }

    /**
     * Removing pending code-0 messages first keeps a single tick chain, so repeated calls cannot
     * make the count fall twice per second. countingDown is not changed here; after resetCountdown
     * it stays false until the first tick, one second later, sets it true.
     */
    private void startCountdown() {
        countdown = 60;
        handler.removeMessages(0);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundResource(R.drawable.aek);
        sendCodeButton.setText(StringUtils.getString(R.string.coq, countdown));
        sendCodeButton.setTextColor(getResources().getColor(R.color.a91));

        handler.sendEmptyMessageDelayed(0, 1000);
    }


    @Override
    public void handleMessage(Message msg) {

        countdown--;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(StringUtils.getString(R.string.coq, countdown));
            handler.sendEmptyMessageDelayed(0, 1000);
            countingDown = true;
        }
        refreshSendButton();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 102) {
                setResult(RESULT_OK);
                finish();
                BlackManager.getInstance().refresh();
                PushInitManager.getInstance().initPush();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The next button submits, the send button asks for a new code, and the top bar's left
        // button acts like back.
        switch (v.getId()) {
            case R.id.ay6:
                submitVerifiedInfo();
                break;
            case R.id.dkc:
                requestVerifyCode();
                break;
            case R.id.top_bar_left_btn: {
                onBackPressed();
            }
            break;

            default:
                break;
        }
    }

    public void onClickAgreenListener(View view) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.AGREEMENT);
        inner.setOption(false);
        inner.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribes before anything else so no event is missed while views are built. Here and in
        // onResume the call is guarded by isRegistered, since EventBus rejects registering the
        // same subscriber twice.
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        // Any exception while reading extras is swallowed, leaving whatever fields were read so
        // far. A missing mobile is then caught by the check below.
        try {
            if (getIntent() != null) {
                mobile = getIntent().getStringExtra("mobile");

                password = getIntent().getStringExtra("password");
                verifiedInfo = getIntent().getParcelableExtra("verifiedInfoBean");
                // When a bean was passed, its mobile replaces the mobile extra even if the bean's
                // value is empty.
                if (verifiedInfo != null) {
                    mobile = verifiedInfo.mobile;
                }

                String avatar = getIntent().getStringExtra("avatar");
                String nickname = getIntent().getStringExtra("nickname");

                if (!TextUtils.isEmpty(password)) {
                    // 校验密码强度
                    boolean validate = ValidateUtils.isPasswordStrong(password);
                }
            }
        } catch (Exception e) {
        }

        // Without a mobile the screen closes before setContentView, so initView never runs and the
        // countdown never starts.
        if (TextUtils.isEmpty(mobile)) {
            finish();
            return;
        }
        UserUtils.getInstance();
        setContentView(R.layout.fu);
        initView();

        // The screen opens with the send button locked for 60 seconds.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Events delivered after finish has been called are dropped, so no toast or dialog appears
        // on a closing screen.
        if (isFinishing()) {
            return;
        }

        // The event type picks the branch, and types not listed are ignored. In every branch errno
        // 0 is the success path and other values select error handling.
        switch (userBean.type) {
            case 14: {
                hideLoading();
                if (userBean.errno == 0) {
                    // On success the just-registered flag is set before finishWithSuccess closes
                    // the screen.
                    PreferenceManager.setJustRegistered(true);
                    finishWithSuccess();
                } else if (userBean.errno == 1112) {

                    // For errno 1112 the dialog shows the server message. Confirming opens
                    // LoginActivity with code 101, and its RESULT_OK closes this screen.
                    BindDialogManager bindDialog = new BindDialogManager(this);
                    bindDialog.showDialog(
                            BindDialogManager.BindType.RegisterFail,
                            "",
                            userBean.errmsg, new BindDialogManager.ButtonClickListener() {

                                @Override
                                public void onConfirmClick() {
                                    bindDialog.dismissDialog();
                                    startActivityForResult(new Intent(
                                            ValidateCodeActivity.this, LoginActivity.class), 101);
                                }

                                @Override
                                public void onCancelClick() {
                                    bindDialog.dismissDialog();
                                }
                            });

                } else {
                    // Falls back to a local string when the server sent no message.
                    String errmsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.c4i) : userBean.errmsg;
                    ToastUtils.showToast(ValidateCodeActivity.this, errmsg);
                }
            }
            break;
            case 20: {
                hideLoading();
                if (userBean.errno == 0) {

                    ToastUtils.showToast(this, getString(R.string.bft));

                    // On success the mobile is returned to the caller in the result intent.
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // An empty message is reported as a network problem. errno 1115, 1116 and 1117
                    // get a dialog whose confirm opens login, and any other message is shown as a
                    // toast.
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
                    } else {
                        if (userBean.errno == 1115 || userBean.errno == 1116 || userBean.errno == 1117) {
                            BindDialogManager bindDialog = new BindDialogManager(this);
                            bindDialog.showDialog(
                                    BindDialogManager.BindType.BindFail,
                                    getString(R.string.bfs),
                                    userBean.errmsg, new BindDialogManager.ButtonClickListener() {

                                        @Override
                                        public void onConfirmClick() {
                                            startLogin();
                                        }

                                        @Override
                                        public void onCancelClick() {
                                            bindDialog.dismissDialog();
                                        }

                                    });
                        } else {
                            ToastUtils.showToast(this, userBean.errmsg);
                        }
                    }
                }
            }
            break;
            case 25: {
                hideLoading();
                if (userBean.errno == 0) {
                    // On success a dialog is shown, and the screen finishes with RESULT_OK only
                    // when that dialog is dismissed.
                    BindDialogManager bindDialog = new BindDialogManager(this);
                    bindDialog.showDialog(
                            BindDialogManager.BindType.BindFail,
                            StringUtils.getString(R.string.cmu),
                            "", new BindDialogManager.ButtonClickListener() {

                                @Override
                                public void onConfirmClick() {
                                }

                                @Override
                                public void onCancelClick() {
                                    bindDialog.dismissDialog();
                                }

                            });
                    // 对话框关闭后结束页面
                    bindDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // errno 1109 empties the code field, which through the watcher also disables
                    // the next button.
                    if (userBean.errno == 1109) {
                        codeInput.setText(null);
                    }

                    String errmsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.bg0) : userBean.errmsg;
                    ToastUtils.showToast(ValidateCodeActivity.this, errmsg);
                }
            }
            break;
            case 5: {

                if (userBean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.ccw));
                } else {
                    // A failed code request unlocks the send button at once, so the user can retry
                    // without waiting out the 60 seconds.
                    resetCountdown();
                    String errmsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.ccv) : userBean.errmsg;
                    ToastUtils.showToast(ValidateCodeActivity.this, errmsg);
                }
            }
            break;
            case 30: {
                if (userBean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.ccw));
                    if (captchaDialogManager != null) {
                        captchaDialogManager.dismiss();
                    }
                } else {
                    // For errno 1122, 1120 and 1010 the server message is shown and a new captcha
                    // is requested; 1120 also clears the typed captcha. Other errors end the
                    // countdown as in type 5.
                    if (userBean.errno == 1122 || userBean.errno == 1120 || userBean.errno == 1010) {

                        ToastUtils.showToast(this, userBean.errmsg);

                        if (userBean.errno == 1120 && captchaDialogManager != null) {
                            captchaDialogManager.clearInput();
                        }
                        resendCode();

                    } else {
                        resetCountdown();
                        String errmsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.ccv) : userBean.errmsg;
                        ToastUtils.showToast(ValidateCodeActivity.this, errmsg);
                    }
                }
            }
            break;
            case 16: {
                if (userBean.errno == 0) {
                    // Only a non-empty captcha opens or refreshes the dialog; a success without
                    // one does nothing.
                    if (!TextUtils.isEmpty(userBean.captcha)) {
                        // 展示图形验证码dialog
                        showCaptchaDialog(userBean.captcha);
                    }
                } else {
                    ToastUtils.showToast(this, userBean.errmsg);
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.onPause(this, getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only the first.
        EventAgentWrapper.onEvent(this, "enter_validate_code_activity");
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        FragmentTracer.onResume(this, getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing here means events are missed while another screen, such as LoginActivity,
        // covers this one. onResume subscribes again.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }
}
