/*
 * Runs the screen where the user types an SMS code sent to a mobile number and submits it for one
 * of three flows chosen by the "type" extra: register (0), bind (1) or submit verified info (2).
 * onCreate reads the extras, closes the screen if no mobile is known, builds the views and starts
 * a 60 second resend countdown driven by messages to the WeakHandler. Requests are sent with null
 * callbacks, and the screen reacts to UserBean events on the main thread, where onEventMainThread
 * branches on the event type and errno. The event bus registration is added in onCreate and
 * onResume and removed in onStop and onDestroy, so events are handled only while registered.
 */
package com.ixvavan.kuaiya.user;

import android.app.Activity;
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
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.ValidateDialogManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestRegisterParams;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ValidateCodeActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Request code for LoginActivity, opened from the register-fail and bind-fail dialogs; an OK
     * result for it finishes this screen with RESULT_OK.
     */
    private static final int REQUEST_FOR_LOGIN = 101;

    /**
     * The only message this handler posts; each delivery is one countdown tick.
     */
    private static final int MSG_UPDATE = 0;

    /**
     * Taken from the "mobile" extra, then replaced by verifiedInfo.mobile whenever that bean is
     * present; onCreate closes the screen if it ends up empty.
     */
    private String mobile;
    /**
     * Mirrors the code input's text through codeWatcher; the submit button is enabled only while
     * it is non-empty.
     */
    private String code;
    /**
     * Plain text from the "password" extra; register and bind send only its MD5Util hash.
     */
    private String password;
    private TextView mobileView;
    private TextView tipView;
    private TextView hintView;
    private TextView titleView;
    private TextView sendCodeButton;
    private EditText codeInput;
    private Button submitButton;
    private TopBarView topBar;
    private View loadingView;

    // 0: register, 1: bind, 2: verify
    private int type = 0;
    /**
     * Seconds left before a resend is allowed; startCountdown and resetSendCodeButton both put it
     * back to 60.
     */
    private int countdown = 60;
    /**
     * Drives the styling in updateSendCodeButtonState; each tick sets it true and only
     * resetSendCodeButton sets it false.
     */
    private boolean counting = true;

    /**
     * Built with this activity as its WeakHandler.IHandler, whose handleMessage receives the
     * ticks.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Created on the first captcha and kept, so later captchas update the open dialog instead of
     * opening another.
     */
    private ValidateDialogManager dialogManager;

    /**
     * From the "verifiedInfoBean" extra; type 2 submits refuse to run while it is null.
     */
    private VerifiedInfoBean verifiedInfo;
    // "Y" when the given password is a weak one
    private String passwordValidFlag = "N";

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copied on every edit so the submit methods use the latest text without reading the
            // EditText.
            code = s.toString();
            updateSubmitButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * One tick per second. Trace: startCountdown shows 60 and posts the first tick; ticks show 59
     * down to 1; the tick that takes countdown to 0 calls resetSendCodeButton and posts nothing
     * more, about 60 seconds after the start.
     */
    @Override
    public void handleMessage(Message msg) {
        countdown--;
        if (countdown <= 0) {
            resetSendCodeButton();
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(StringUtils.getString(R.string.cc_, countdown));
            // Each tick posts the next; the chain ends at zero or when startCountdown,
            // resetSendCodeButton or stopCountdown removes the pending message.
            handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
            counting = true;
        }
        // Runs on both branches, so after a reset the button is restyled as enabled because
        // counting is now false.
        updateSendCodeButtonState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FOR_LOGIN) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == 102) {
                finishWithSuccess();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d5t:
                onBackPressed();
                break;

            case R.id.ct_:
                requestSmsCode();
                break;

            case R.id.aoe:
                submitByType();
                break;
            default:
                break;
        }
    }

    /**
     * Takes a View and is public, the shape used for a layout onClick handler; it opens the
     * service protocol page in-app with sharing hidden.
     */
    public void onClickAgreenListener(View view) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.PROTOCOL_SERVICE);
        inner.setShowShare(false);
        inner.start();
    }

    /**
     * The extras must be read before setContentView because initView reads type and mobile; the
     * countdown starts at once, so the resend button begins disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second registration, since onResume registers as well.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        try {
            if (getIntent() != null) {
                mobile = getIntent().getStringExtra("mobile");
                password = getIntent().getStringExtra("password");
                type = getIntent().getIntExtra("type", 0);
                verifiedInfo = getIntent().getParcelableExtra("verifiedInfoBean");
                // The bean's mobile wins even if it is empty, in which case the check below closes
                // the screen.
                if (verifiedInfo != null) {
                    mobile = verifiedInfo.mobile;
                }
                String avatar = getIntent().getStringExtra("avatar");
                String nickName = getIntent().getStringExtra("nickname");
                // The flag stays "N" when no password was passed. It becomes "Y" only when a
                // non-empty password fails the weak-password check, and it is sent as "weak" with
                // the bind and register requests.
                if (!TextUtils.isEmpty(password)) {
                    boolean tooEasy = ValidateUtils.isWeakPassword(password);
                    if (tooEasy) {
                        passwordValidFlag = "Y";
                    } else {
                        passwordValidFlag = "N";
                    }
                }
            }

        } catch (Exception e) {
        }
        // Also covers extras that threw while being read: the screen finishes before any layout is
        // set, so no view fields are touched.
        if (TextUtils.isEmpty(mobile)) {
            finish();
            return;
        }
        UserUtils.getInstance();
        setContentView(R.layout.f3);
        initView();
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Events that arrive while the screen is finishing are dropped; otherwise the branch is picked
     * by type, then by errno.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFinishing()) {
            return;
        }
        // Register outcome, the only branch that sets the registered flag. Error 1112 offers a
        // dialog whose right button opens login for result; other errors toast errmsg, or a
        // default string when it is empty.
        if (userBean.type == 14) {
            hideLoading();
            if (userBean.errno == 0) {
                PreferenceManager.setMobileRegistered(true);
                finishWithSuccess();
            } else if (userBean.errno == 1112) {
                final BindDialogManager bindDialog = new BindDialogManager(this);
                bindDialog.showDialog(BindDialogManager.BindType.RegisterFail, "", userBean.errmsg, new BindDialogManager.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        bindDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        bindDialog.dismiss();
                        startActivityForResult(new Intent(ValidateCodeActivity.this, LoginActivity.class), REQUEST_FOR_LOGIN);
                    }
                });
            } else {
                String errorMsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.bvf) : userBean.errmsg;
                ToastUtils.showToast(ValidateCodeActivity.this, errorMsg);
            }
        } else if (userBean.type == 20) {
            hideLoading();
            if (userBean.errno == 0) {
                ToastUtils.showToast(this, getString(R.string.b9a));
                Intent intent = new Intent();
                intent.putExtra("mobile", mobile);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                if (TextUtils.isEmpty(userBean.errmsg)) {
                    ToastUtils.showToast(this, getString(R.string.bce));
                } else if (userBean.errno == 1115 || userBean.errno == 1116 || userBean.errno == 1117) {
                    final BindDialogManager bindDialog = new BindDialogManager(this);
                    bindDialog.showDialog(BindDialogManager.BindType.BindFail, getString(R.string.b9_), userBean.errmsg, new BindDialogManager.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                            bindDialog.dismiss();
                        }

                        @Override
                        public void onRightClick() {
                            openLoginForResult();
                        }
                    });
                } else {
                    ToastUtils.showToast(this, userBean.errmsg);
                }
            }
        } else if (userBean.type == 16) {
            // A successful event with an empty captcha does nothing; a non-empty one opens or
            // refreshes the captcha dialog.
            if (userBean.errno == 0) {
                if (!TextUtils.isEmpty(userBean.captcha)) {
                    showCaptchaDialog(userBean.captcha);
                }
            } else {
                ToastUtils.showToast(this, userBean.errmsg);
            }
        } else if (userBean.type == 5) {
            if (userBean.errno == 0) {
                ToastUtils.showToast(ValidateCodeActivity.this, getString(R.string.c4a));
            } else {
                resetSendCodeButton();
                String errMsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.c4_) : userBean.errmsg;
                ToastUtils.showToast(ValidateCodeActivity.this, errMsg);
            }
        } else if (userBean.type == 30) {
            if (userBean.errno == 0) {
                ToastUtils.showToast(ValidateCodeActivity.this, getString(R.string.c4a));
                if (dialogManager != null) {
                    dialogManager.dismiss();
                }
            } else if (userBean.errno == 1122 || userBean.errno == 1120 || userBean.errno == 1010) {
                ToastUtils.showToast(ValidateCodeActivity.this, userBean.errmsg);
                if (userBean.errno == 1120) {
                    if (dialogManager != null) {
                        dialogManager.clearCaptchaInput();
                    }
                }
                refreshCaptcha();
            } else {
                resetSendCodeButton();
                String errMsg = TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.c4_) : userBean.errmsg;
                ToastUtils.showToast(ValidateCodeActivity.this, errMsg);
            }
        } else if (userBean.type == 25) {
            hideLoading();
            if (userBean.errno == 0) {
                final BindDialogManager bindDialog = new BindDialogManager(this);
                bindDialog.showDialog(BindDialogManager.BindType.BindFail, StringUtils.getString(R.string.cah), "", new BindDialogManager.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        bindDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                    }
                });
                // The listener is set after showDialog, on the dialog that call exposes.
                bindDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            } else {
                if (userBean.errno == 1109) {
                    codeInput.setText(null);
                }
                ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.b9h) : userBean.errmsg);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.onPause(this, ValidateCodeActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventAgentWrapper.onEvent(this, "enter_validate_code_activity");
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        FragmentTracer.onResume(this, ValidateCodeActivity.class);
    }

    /**
     * While stopped the screen is off the bus, so events posted in that time are not handled here;
     * onResume registers again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Styles from counting alone; the text is left to handleMessage, startCountdown and
     * resetSendCodeButton.
     */
    private void updateSendCodeButtonState() {
        if (counting) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.a7v);
            sendCodeButton.setTextColor(getResources().getColor(R.color.a0d));
        } else {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.a7x);
            sendCodeButton.setTextColor(getResources().getColorStateList(R.color.z_));
        }
    }

    private void updateSubmitButtonState() {
        if (!TextUtils.isEmpty(code)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Removing the pending tick first keeps a resend during a running count from starting a second
     * chain that would tick twice a second. counting is not set here; the first tick sets it.
     */
    private void startCountdown() {
        countdown = 60;
        handler.removeMessages(MSG_UPDATE);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundResource(R.drawable.a7v);
        sendCodeButton.setText(StringUtils.getString(R.string.cc_, countdown));
        sendCodeButton.setTextColor(getResources().getColor(R.color.a0d));
        handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
    }

    /**
     * Puts the button back to its enabled send state and cancels any pending tick, so a countdown
     * cut short by a failed send does not keep running.
     */
    private void resetSendCodeButton() {
        handler.removeMessages(MSG_UPDATE);
        counting = false;
        countdown = 60;
        sendCodeButton.setText(StringUtils.getString(R.string.cch));
        sendCodeButton.setEnabled(true);
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.z_));
        sendCodeButton.setBackgroundResource(R.drawable.a7x);
    }

    private void stopCountdown() {
        handler.removeMessages(MSG_UPDATE);
    }

    /**
     * Any type other than 0, 1 or 2 makes submit do nothing.
     */
    private void submitByType() {
        if (type == 0) {
            submitRegister();
        } else if (type == 1) {
            submitBindWithPassword();
        } else if (type == 2) {
            submitVerifiedInfo();
        }
    }

    /**
     * Registers the mobile with the typed code; the result comes back as a type 14 event.
     */
    private void submitRegister() {
        showLoading();
        UserRequestRegisterParams params = new UserRequestRegisterParams();
        params.mobile = mobile;
        params.password = MD5Util.md5(password);
        params.code = code;
        params.mbregion = UserUtils.getInstance().getMbRegion();
        params.mbcode = UserUtils.getInstance().getMbCode();
        // Sends the weak-password flag worked out in onCreate.
        params.weak = passwordValidFlag;
        UserNetHelper.register(params, null);
    }

    /**
     * The network check comes before showLoading, so the loading view is never shown without a
     * request; the current uid and token go with the bind.
     */
    private void submitBindWithPassword() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        showLoading();
        UserHttpManager.getInstance().bindMobile(mobile, "mobile", code, MD5Util.md5(password), passwordValidFlag,
                UserUtils.getInstance().getUid(), UserUtils.getInstance().getToken(), null);
    }

    /**
     * finish only schedules the close, so the blacklist load and push setup still run after it.
     */
    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
        BlackManager.getInstance().loadBlackList();
        PushInitManager.getInstance().initPush();
    }

    private void openLoginForResult() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_FOR_LOGIN);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the bean's fields with the typed code, passing nulls in the other slots; a missing
     * bean gets a toast and no loading view.
     */
    private void submitVerifiedInfo() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        if (verifiedInfo == null) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.c_z));
            return;
        }
        showLoading();
        UserHttpManager manager = UserHttpManager.getInstance();
        manager.submitVerifiedInfo(verifiedInfo.nickname, verifiedInfo.signature, verifiedInfo.realname, null,
                verifiedInfo.credentials, null, verifiedInfo.mobile, code, true, null);
    }

    /**
     * The purpose string sent depends on type, and register goes through the captcha variant with
     * an empty captcha value. The countdown restarts right after sending whatever the result, and
     * a failed type 5 or type 30 event resets it.
     */
    private void requestSmsCode() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        if (type == 0) {
            UserNetHelper.sendSmsCodeWithCaptcha(mobile, "reg", "", UserUtils.getInstance().getUid(), UserUtils.getInstance().getToken(), null);
        } else if (type == 1) {
            UserNetHelper.sendSmsCode(mobile, "bind", UserUtils.getInstance().getUid(), UserUtils.getInstance().getToken(), null);
        } else if (type == 2) {
            UserNetHelper.sendSmsCode(mobile, "verify", UserUtils.getInstance().getUid(), UserUtils.getInstance().getToken(), null);
        }
        startCountdown();
    }

    /**
     * The loading view starts hidden; type picks the submit label, and type 2 also hides the hint
     * and replaces the tip text.
     */
    private void initView() {
        loadingView = findViewById(R.id.bjl);
        hideLoading();
        titleView = (TextView) findViewById(R.id.d40);
        topBar = (TopBarView) findViewById(R.id.d6n);
        titleView.setText(getString(R.string.c80));
        topBar.rightButton.setVisibility(View.GONE);
        topBar.backButton.setOnClickListener(this);
        mobileView = (TextView) findViewById(R.id.bpv);
        codeInput = (EditText) findViewById(R.id.a0k);
        codeInput.addTextChangedListener(codeWatcher);
        sendCodeButton = (TextView) findViewById(R.id.ct_);
        sendCodeButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.aoe);
        submitButton.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.en);
        hintView = (TextView) findViewById(R.id.eo);
        if (type == 1) {
            submitButton.setText(getString(R.string.ns));
        } else if (type == 0) {
            submitButton.setText(getString(R.string.a9g));
        } else if (type == 2) {
            submitButton.setText(getString(R.string.nt));
            hintView.setVisibility(View.GONE);
            tipView.setText(getString(R.string.ajk));
        }
        mobileView.setText(mobile);
    }

    /**
     * Reuses the open dialog by swapping its captcha; otherwise it shows the dialog with listeners
     * that fetch a new captcha or resend with the typed value.
     */
    private void showCaptchaDialog(String captchaUrl) {
        if (dialogManager == null) {
            dialogManager = new ValidateDialogManager(this);
        }
        if (dialogManager.dialog != null && dialogManager.dialog.isShowing()) {
            dialogManager.updateCaptcha(captchaUrl);
        } else {
            dialogManager.showDialog(captchaUrl, new ValidateDialogManager.ButtonClickListener() {
                @Override
                public void onResend() {
                    refreshCaptcha();
                }

                @Override
                public void onConfirm(String value) {
                    // Always sends with purpose "reg", whatever this screen's type is.
                    UserNetHelper.sendSmsCodeWithCaptcha(mobile, "reg", value, UserUtils.getInstance().getUid(), UserUtils.getInstance().getToken(), null);
                }
            });
        }
    }

    /**
     * Asks for a new captcha for the current mobile with the other arguments null.
     */
    private void refreshCaptcha() {
        UserNetHelper.requestCaptcha(mobile, null, null, null);
    }

}
