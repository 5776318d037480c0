/*
 * Runs one screen for three flows chosen by the intent's "type" extra: resetting a forgotten
 * password, binding a phone number, or changing the phone number. Three text watchers copy the
 * phone, password and captcha fields into string fields and re-evaluate which buttons are enabled.
 * Tapping the get-code button sends a verification-code request through UserNetHelper and starts a
 * 60-second countdown that the WeakHandler drives with message 0, once per second. Every request
 * passes a null callback, so replies arrive as UserBean events on the main thread and
 * onEventMainThread dispatches them by bean.type. The activity registers with EventBus in onCreate
 * and onResume and unregisters in onStop. The region picker is reached with request code 102 and
 * answers through onActivityResult.
 */
package com.ixvavan.kuaiya.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.live.LiveChannelManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.ValidateDialogManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WangjimimaActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private View loadingView;
    private TextView titleText;
    private TextView tipText;
    private TextView backButton;

    private View optionLayout;

    private TextView getCodeButton;
    private Button submitButton;
    private TextView passwordToggle;
    private TextView clearAccountButton;

    private TextView regionText;
    private TextView passwordErrorView;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText captchaInput;

    /**
     * Both region values start from defaults, but onCreate overwrites them from intent extras and
     * then falls back to the values stored in UserUtils when an extra is empty.
     */
    private String countryCode = StringUtilsLite.getDefaultMobileCode();
    private String regionName = StringUtilsLite.getDefaultMobileRegion();
    private String phoneNumber = "";
    private String password = "";
    private String captcha = "";

    /**
     * Seconds left on the get-code countdown; counting is true while ticks are pending and
     * overrides the phone-based enabling of the get-code button.
     */
    private int countdownSeconds = 60;
    private boolean counting = false;

    /**
     * Number handed in by the caller; it prefills the account field in mode 0, fills the tip text
     * in mode 1, and is compared with the typed number before a code is requested.
     */
    private String mobile;
    private int mode = 0;//0 忘记密码，1 是绑定手机号，2 更换手机号
    /**
     * Caller tag checked after a successful password reset to choose between returning RESULT_OK
     * and logging the user out.
     */
    private String from;
    private WeakHandler handler = new WeakHandler(this);
    private UserUtils userUtils;
    private ValidateDialogManager validateDialogManager;

    /**
     * Called once per second for message 0. Starting from 60, the first tick shows 59, the 59th
     * shows 1, and the 60th reaches 0 and resets the button, so the label counts down for about a
     * minute.
     */
    @Override
    public void handleMessage(Message msg) {
        countdownSeconds--;
        if (countdownSeconds <= 0) {
            resetCountdown();
        } else {
            getCodeButton.setText(StringUtils.getString(R.string.cc_, String.valueOf(countdownSeconds)));
            handler.sendEmptyMessageDelayed(0, 1000);
            counting = true;
        }
        updateCodeButtonState();
    }

    /**
     * During the countdown the button is disabled and drawn at text size 16; otherwise it is
     * enabled at size 12.
     */
    private void updateCodeButtonState() {
        if (counting) {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextSize(16);
        } else {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextSize(12);
        }
    }

    /**
     * Keeps the password field in sync for submit and validation, and shows or hides the strength
     * warning on every edit.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            password = s.toString();
            updatePasswordError();
            updateSubmitState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A phone edit can change three things: whether submit is allowed, whether a code can be
     * requested, and whether the clear button is shown.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phoneNumber = s.toString();
            updateSubmitState();
            updateCodeButtonByPhone();
            updateClearButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            captcha = s.toString();
            updateSubmitState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 检测是否能提交
     */
    private void updateSubmitState() {
        // Mode 1 does not require a password. For example, in mode 1 a filled phone and captcha
        // with an empty password enable submit, while in modes 0 and 2 the same input leaves it
        // disabled.
        if (TextUtils.isEmpty(phoneNumber) || (mode != 1 && TextUtils.isEmpty(password)) || TextUtils.isEmpty(captcha)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void togglePasswordVisibility() {
        // Compares against the shared PasswordTransformationMethod instance to tell whether the
        // text is currently masked.
        if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the display mode changes.
            passwordInput.setSelection(passwordInput.length());
            passwordToggle.setBackgroundResource(R.drawable.b64);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
            passwordToggle.setBackgroundResource(R.drawable.b41);
        }
    }

    private void updateCodeButtonByPhone() {
        // A running countdown takes precedence, so typing a number cannot re-enable the button
        // before the timer ends.
        if (counting) {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextSize(16);
            return;
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextSize(12);
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextSize(16);
        }
    }

    /**
     * Sends the final request. The loading view stays up until a type 17 or type 23 event hides
     * it.
     */
    private void submitResetPassword() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        // The password length rule is skipped in mode 1, which does not submit a password.
        if (!(mode == 1)) {
            if (!ValidateUtils.isPasswordLengthValid(password)) {
                ToastUtils.showToast(this, getString(R.string.br8));
                return;
            }
        }
        String md5;
        showLoading();
        // The value named md5 holds a flag, not a hash: "N" when the password passes the strength
        // check and "Y" when it fails. The hashed password itself is produced by MD5Util.md5 in
        // the reset call.
        md5 = ValidateUtils.isPasswordStrong(password) ? "N" : "Y";

        // Mode 1 goes to changeMobile. Modes 0 and 2 both go to resetPassword, which also receives
        // the mode value.
        if (mode == 1) {
            UserNetHelper.changeMobile(getFullPhoneNumber(), captcha, regionName, countryCode, null);
        } else {
            UserNetHelper.resetPassword(getFullPhoneNumber(), MD5Util.md5(password), captcha, md5, regionName, countryCode, mode, null);
        }
    }

    /**
     * Requests a new image captcha for the current number; the challenge comes back as a type 16
     * event.
     */
    private void resendCaptcha() {
        UserNetHelper.getCaptcha(getFullPhoneNumber(), regionName, countryCode, null);
    }

    /**
     * A number that already starts with "+" is used as typed. Otherwise the country code is
     * prepended, so countryCode "+1" and phone "5550100" give "+15550100". An empty or null code
     * adds nothing.
     */
    private String getFullPhoneNumber() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
            return phoneNumber;
        }
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + phoneNumber;
    }

    private void sendVerifyCode() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        // In mode 2 the typed number must equal the one passed in by the caller before a code is
        // requested.
        if (mode == 2 && !TextUtils.equals(mobile, phoneNumber)) {//更换手机时拿原手机号合法验证码时的手机号和这次填入的手机号不同
            ToastUtils.showToast(this, StringUtils.getString(R.string.ccy));
            return;
        }
        // In mode 1, binding the number the account already has is refused.
        if (mode == 1 && TextUtils.equals(mobile, phoneNumber)) {
            ToastUtils.showToast(this, getString(R.string.b9c));
            return;
        }

        // Each mode sends its own purpose string. Mode 0 uses the newer call with an empty
        // captcha, and the captcha dialog repeats that call with the text the user enters.
        if (mode == 1) {
            UserNetHelper.getMobileCode(getFullPhoneNumber(), "bind", regionName, countryCode, null);
        } else if (mode == 0) {
            UserNetHelper.getMobileCodeNew(getFullPhoneNumber(), "forgot", "", regionName, countryCode, null);
        } else if (mode == 2) {
            UserNetHelper.getMobileCode(getFullPhoneNumber(), "forgot", regionName, countryCode, null);
        }
        // The countdown starts as soon as the request is sent, without waiting for a reply. An
        // error reply in a type 30 or type 5 event resets it.
        startCountdown();
    }

    private void openPhoneNumberList() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        // Request code 102 must match the check in onActivityResult.
        startActivityForResult(intent, 102);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops pending ticks, restores the 60-second budget and returns the button to its idle label,
     * enabled and at size 12.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        counting = false;
        countdownSeconds = 60;
        getCodeButton.setText(StringUtils.getString(R.string.cch));
        getCodeButton.setEnabled(true);
        getCodeButton.setTextSize(12);
    }

    /**
     * Only removes pending ticks without touching any views, which suits teardown in onDestroy.
     */
    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    private void showRegion() {
        // The region label displays the dialing code, not the region name.
        regionText.setText(countryCode);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearButton() {
        if (TextUtils.isEmpty(phoneNumber)) {
            clearAccountButton.setVisibility(View.GONE);
        } else {
            clearAccountButton.setVisibility(View.VISIBLE);
        }
    }

    private void updatePasswordError() {
        if (TextUtils.isEmpty(password)) {
            passwordErrorView.setVisibility(View.GONE);
            return;
        }
        if (!ValidateUtils.isPasswordStrong(password)) {
            passwordErrorView.setVisibility(View.VISIBLE);
        } else {
            passwordErrorView.setVisibility(View.GONE);
        }
    }

    private void startCountdown() {
        countdownSeconds = 60;
        handler.removeMessages(0);
        counting = true;
        getCodeButton.setEnabled(false);
        getCodeButton.setText(StringUtils.getString(R.string.cc_, String.valueOf(countdownSeconds)));
        getCodeButton.setTextSize(16);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Both setup steps that branch on mode and mobile depend on onCreate reading the intent extras
     * before calling this method.
     */
    private void initView() {
        loadingView = findViewById(R.id.bjl);
        // The loading view starts hidden and is shown only while a submit is in flight.
        hideLoading();

        titleText = (TextView) findViewById(R.id.d40);
        tipText = (TextView) findViewById(R.id.a5w);

        backButton = (TextView) findViewById(R.id.d5t);
        backButton.setOnClickListener(this);

        if (mode == 1) {
            titleText.setText(getString(R.string.c7x));
        } else {
            titleText.setText(getString(R.string.c81));
        }

        regionText = (TextView) findViewById(R.id.bpu);
        regionText.setOnClickListener(this);

        accountInput = (EditText) findViewById(R.id.bpt);
        accountInput.addTextChangedListener(phoneWatcher);

        passwordInput = (EditText) findViewById(R.id.ca4);
        passwordInput.addTextChangedListener(passwordWatcher);

        captchaInput = (EditText) findViewById(R.id.ct9);
        captchaInput.addTextChangedListener(captchaWatcher);

        optionLayout = findViewById(R.id.ca5);

        clearAccountButton = (TextView) findViewById(R.id.a04);
        clearAccountButton.setOnClickListener(this);

        passwordToggle = (TextView) findViewById(R.id.ca7);
        passwordToggle.setOnClickListener(this);

        passwordErrorView = (TextView) findViewById(R.id.ca6);

        // Bind mode hides the option block, puts the caller's number into the tip, and relabels
        // the second field.
        if (mode == 1) {
            optionLayout.setVisibility(View.GONE);
            accountInput.setHint(StringUtils.getString(R.string.cb_));
            tipText.setText(String.format(getString(R.string.bcu), mobile));

            passwordInput.setHint(StringUtils.getString(R.string.cb8));
        } else {
            tipText.setText(getString(R.string.bct));
        }
        getCodeButton = (TextView) findViewById(R.id.ct_);
        getCodeButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.a1m);
        submitButton.setOnClickListener(this);

        // The prefill must come after the get-code, submit and clear buttons are looked up,
        // because setText fires phoneWatcher, which updates all three.
        if (mode == 0) {
            if (!TextUtils.isEmpty(mobile)) {
                accountInput.setText(mobile);
                accountInput.setSelection(accountInput.getText().length());
            }
        }
    }

    /**
     * The dialog manager is created on first use. If its dialog is already showing, only the
     * captcha is reloaded, so a second dialog never opens over the first.
     */
    private void showCaptchaDialog(String message) {
        if (validateDialogManager == null) {
            validateDialogManager = new ValidateDialogManager(this);
        }
        if (validateDialogManager.dialog != null && validateDialogManager.dialog.isShowing()) {
            validateDialogManager.reloadCaptcha(message);
        } else {
            validateDialogManager.show(message, new ValidateDialogManager.ButtonClickListener() {
                @Override
                public void onResend() {
                    resendCaptcha();
                }

                @Override
                public void onConfirm(String captchaInput) {
                    // Repeats the forgot-password code request, this time carrying the captcha the
                    // user typed.
                    UserNetHelper.getMobileCodeNew(getFullPhoneNumber(), "forgot", captchaInput, regionName, countryCode, null);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the current region unchanged.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            PhoneNumberBean bean = data.getParcelableExtra("bean");
            if (bean != null) {
                // Field names zh and codes are used as they stand; the picked region and code are
                // then shown.
                regionName = bean.zh;
                countryCode = bean.codes;
                showRegion();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.bpu:
                openPhoneNumberList();
                break;
            case R.id.a04:
                accountInput.setText("");
                break;
            case R.id.ca7:
                togglePasswordVisibility();
                break;
            case R.id.ct_:
                sendVerifyCode();
                break;
            case R.id.a1m:
                submitResetPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids registering twice, because onResume performs the same
        // registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        setContentView(R.layout.bn);
        // If reading the extras throws, the fields keep whatever values they held before the
        // exception.
        try {
            if (getIntent() != null) {
                mode = getIntent().getIntExtra("type", 0);
                mobile = getIntent().getStringExtra("mobile");
                from = getIntent().getStringExtra("from");
                regionName = getIntent().getStringExtra("mbregion");
                countryCode = getIntent().getStringExtra("mbcode");
            }
        } catch (Exception e) {
        }

        userUtils = UserUtils.getInstance();
        initView();

        // Extras that are missing or empty fall back to the stored values. showRegion runs after
        // this fallback, since initView ran before the values were final.
        if (TextUtils.isEmpty(regionName)) {
            regionName = userUtils.getMbRegion();
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = userUtils.getMbCode();
        }

        showRegion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none are handled after the screen is destroyed.
        cancelCountdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            // Reply to a verification-code request. On success the captcha dialog, if one exists,
            // is dismissed.
            case 30:
                int errno = bean.errno;
                if (errno == 0) {
                    ToastUtils.showToast(WangjimimaActivity.this, getString(R.string.c4a));
                    if (validateDialogManager != null) {
                        validateDialogManager.dismiss();
                    }
                } else if (errno == 1122
                        || errno == 1120
                        || errno == 1010) {
                    ToastUtils.showToast(WangjimimaActivity.this, bean.errmsg);
                    if (bean.errno == 1120) {
                        if (validateDialogManager != null) {
                            validateDialogManager.clearInput();
                        }
                    }
                    resendCaptcha();
                } else {
                    // Any other failure stops the countdown so the user can request a code again
                    // right away.
                    resetCountdown();
                    ToastUtils.showToast(WangjimimaActivity.this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.c4_) : bean.errmsg);
                }
                break;
            // Same handling as type 30, but with no captcha dialog involved.
            case 5:
                if (bean.errno == 0) {
                    ToastUtils.showToast(WangjimimaActivity.this, getString(R.string.c4a));
                } else {
                    resetCountdown();
                    ToastUtils.showToast(WangjimimaActivity.this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.c4_) : bean.errmsg);
                }
                break;
            // Password reset result. Either outcome hides the loading view.
            case 17:
                hideLoading();
                if (bean.errno == 0) {
                    EventAgentWrapper.onEvent(WangjimimaActivity.this, "reset_pwd_success");
                    // Callers tagged "modpass" or "switchaccount" only get RESULT_OK. Any other
                    // caller triggers a logout, a live-channel reset and push re-initialisation
                    // before the screen closes.
                    if (TextUtils.equals(from, "modpass") || TextUtils.equals(from, "switchaccount")) { // from modpass 改密码页面
                        setResult(RESULT_OK);
                    } else {
                        UserHttpManager.getInstance().logout(0);
                        LiveChannelManager.getInstance().reset();
                        PushInitManager.getInstance().reInitPush();
                    }
                    ToastUtils.showToast(WangjimimaActivity.this, getString(R.string.br9));
                    finish();
                } else {
                    // Error 1109 clears the captcha field, so submit becomes disabled until a new
                    // code is typed.
                    if (bean.errno == 1109) {
                        captchaInput.setText(null);
                    }
                    ToastUtils.showToast(WangjimimaActivity.this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.bwd) : bean.errmsg);
                }
                break;
            // Captcha challenge. The dialog opens only when the reply carries captcha data; an
            // error shows the server message.
            case 16:
                if (bean.errno == 0) {
                    if (!TextUtils.isEmpty(bean.captcha)) {
                        showCaptchaDialog(bean.captcha);
                    }
                } else {
                    ToastUtils.showToast(WangjimimaActivity.this, bean.errmsg);
                }
                break;
            // Change-mobile result. On success the typed number is returned to the caller under
            // "mobile" and the screen closes.
            case 23:
                hideLoading();
                if (bean.errno == 0) {
                    Intent aintent = new Intent();
                    aintent.putExtra("mobile", phoneNumber);
                    setResult(RESULT_OK, aintent);
                    finish();
                } else if (bean.errno == 1112) {
                    ToastUtils.showToast(WangjimimaActivity.this, StringUtils.getString(R.string.ccz));
                } else {
                    if (bean.errno == 1109) {
                        captchaInput.setText(null);
                    }
                    ToastUtils.showToast(WangjimimaActivity.this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.j3) : bean.errmsg);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.tracePause(this, WangjimimaActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode 0 analytics event is logged on every resume, not just on first entry.
        if (mode == 0) {
            EventAgentWrapper.onEvent(WangjimimaActivity.this, "enter_forget_pwd_activity");
        }
        // Registration happens again here because onStop unregisters, so events resume after the
        // screen comes back.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        FragmentTracer.traceResume(this, WangjimimaActivity.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here means replies that arrive while the screen is stopped are not
        // delivered to it.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
