/*
 * Collects a mobile number, a password and an SMS code, then either registers a new account or,
 * when the "type" extra is 1, binds the mobile to the current account with no password. Text
 * watchers copy each field into a string field and recompute the enabled state of the get-code and
 * submit buttons. Code and submit requests pass no callback; their replies come back as UserBean
 * events on the main thread, and onEventMainThread branches on bean.type. A 60-second resend
 * countdown runs on WeakHandler messages. EventBus registration in onCreate has to come before any
 * request, and onDestroy unregisters it and drops the pending countdown tick.
 */
package com.ixvavan.kuaiya.user;

import android.app.Dialog;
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
import com.bralefen.blacklist.BlackManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.AgreementTextUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.ValidateDialogManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestRegisterParams;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WeakHandler delivers the countdown ticks back through the IHandler callback.
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private EditText mobileInput;
    private EditText passwordEdit;
    private EditText captchaEdit;
    private TextView regionView;
    private TextView agreementView;
    private TextView clearView;
    private TextView titleView;
    private TextView closeView;
    private TextView skipView;
    private TextView passwordToggleView;
    private TextView getCodeView;
    private TextView passwordErrorView;
    private Button submitButton;
    private View loadingView;
    private View passwordLayout;

    //国家码 和 地区
    private String mbRegion = StringUtilsLite.getDefaultMobileRegion();
    /**
     * The region picker result replaces both values, and getFullMobile prepends this code to
     * numbers that do not start with "+".
     */
    private String mbCodeValue = StringUtilsLite.getDefaultMobileCode();
    /**
     * This comes from the "type" extra. A value of 1 hides the password and agreement, makes
     * get-code send "bind", and makes submit call bind instead of register. A value of 3 only
     * changes how a failed register reply (type 14) is returned to the caller.
     */
    private int registerType = 0;
    private String mobile;
    private String passwordText;
    private String codeText;
    /**
     * This is "Y" or "N", set by updatePasswordError and sent with both the register and the bind
     * request.
     */
    private String weak = "N";
    /**
     * It starts true, so the submit button is not blocked when the agreement view is hidden.
     */
    private boolean agreed = true;
    private boolean skipEnabled;
    /**
     * Seconds left before a code can be requested again. startCountdown and resetCountdown both
     * set it back to 60.
     */
    private int countdown = 60;
    /**
     * While this is true, updateGetCodeState keeps get-code disabled even if a mobile number is
     * entered.
     */
    private boolean counting = false;
    private ValidateDialogManager validateDialogManager;
    private int fromSource = 0;
    private WeakHandler handler = new WeakHandler(this);
    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mobile = s.toString();
            // Editing the number can enable submit and get-code and can show or hide the clear
            // button.
            updateSubmitState();
            updateGetCodeState();
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordText = s.toString();
            // This runs before updateSubmitState so weak is current by the time submit can be
            // pressed.
            updatePasswordError();
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            codeText = s.toString();
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because greenrobot EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        try {
            // A missing extra keeps its default (0, false or 0), which means register mode with no
            // skip.
            if (getIntent() != null) {
                registerType = getIntent().getIntExtra("type", 0);
                skipEnabled = getIntent().getBooleanExtra("skip", false);
                fromSource = getIntent().getIntExtra("from", 0);
            }
        } catch (Exception ignored) {
        }
        UserUtils.onRegisterPageCreated();
        setContentView(R.layout.e2);
        // initView reads registerType and skipEnabled, so the extras must be read before it runs.
        initView();
        // This has to come after initView, because regionView is only assigned there.
        showRegionCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Removing the pending tick stops handleMessage from touching views after the page is
        // destroyed.
        cancelCountdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code openRegionPicker uses. The returned bean's zh and codes fields
        // replace the region and the code.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            PhoneNumberBean bean = data.getParcelableExtra("bean");
            if (bean != null) {
                mbRegion = bean.zh;
                mbCodeValue = bean.codes;
                showRegionCode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In bind mode with skip enabled, leaving the page still reports RESULT_OK to the caller.
        if (registerType == 1 && skipEnabled) {
            setResult(RESULT_OK);
        }
        if(registerType == 1 && fromSource == 1){
            ToastUtils.showToast(BaseApplication.getContext(),StringUtils.getString(R.string.ca_,new Object[0] ) );
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip and close both go through onBackPressed, so they set the same result and show
            // the same toast.
            case R.id.d5w:
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.bpu:
                openRegionPicker();
                break;
            case R.id.ct_:
                if (registerType == 1) {
                    bindMobile();
                } else {
                    requestRegisterCode();
                }
                break;
            case R.id.a04:
                mobileInput.setText("");
                break;
            case R.id.buj:
                submitRegister();
                break;
            case R.id.ca7:
                togglePasswordVisibility();
                break;
            case R.id.cdy:
                // Toggling the agreement updates the view's selected state and re-checks whether
                // submit is allowed.
                agreed = !agreed;
                agreementView.setSelected(agreed);
                updateSubmitState();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each tick lowers the count and schedules the next one a second later. Starting from 60,
        // the button shows 59 after the first second, and the 60th tick reaches 0 and resets it to
        // a clickable get-code button.
        countdown--;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            getCodeView.setEnabled(false);
            getCodeView.setText(StringUtils.getString(R.string.cc_, String.valueOf(countdown)));
            handler.sendEmptyMessageDelayed(0, 1000);
            counting = true;
        }
        updateGetCodeState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            // A successful reply with a non-empty captcha opens the captcha dialog or refreshes
            // it. A successful reply with an empty captcha changes nothing.
            case 16:
                hideLoading();
                if (bean.errno == 0) {
                    if (!TextUtils.isEmpty(bean.captcha)) {
                        showCaptchaDialog(bean.captcha);
                    }
                } else {
                    ToastUtils.showToast(this, bean.errmsg);
                }
                break;
            case 30:
                // The dialog manager is read once here. It is null if no captcha dialog was ever
                // shown.
                ValidateDialogManager dialogManager = this.validateDialogManager;
                hideLoading();
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.c4a));
                    if (dialogManager != null) dialogManager.dismiss();
                } else if (bean.errno == 1122 || bean.errno == 1120 || bean.errno == 1010) {
                    ToastUtils.showToast(this, bean.errmsg);
                    if (bean.errno == 1120) {
                        if (dialogManager != null) dialogManager.clearInput();
                    }
                    resetCountdown();
                    requestCaptcha();
                } else {
                    // Any other failure frees the get-code button so the user can try again at
                    // once.
                    resetCountdown();
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.c4_) : bean.errmsg);
                }
                break;
            case 20:
                hideLoading();
                // A successful bind returns the number as typed, without the country prefix, under
                // "mobile".
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.b9a));
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToast(this, getString(R.string.bce));
                    } else {
                        // Errors 1115 to 1117 open a bind-failure dialog in which both buttons
                        // only dismiss it.
                        if (bean.errno == 1115 || bean.errno == 1116 || bean.errno == 1117) {

                            final BindDialogManager dialog = new BindDialogManager(this);
                            dialog.show(BindDialogManager.BindType.BindFail, getString(R.string.b9_), bean.errmsg, new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onNegativeClick() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onPositiveClick() {
                                    dialog.dismiss();
                                }
                            });
                        } else if (bean.errno == 1112) {
                            ToastUtils.showToast(this, StringUtils.getString(R.string.ca_, new Object[0]));
                        } else {
                            ToastUtils.showToast(this, bean.errmsg);
                        }
                    }
                }
                break;
            case 14:
                hideLoading();
                // On success the new-registration flag is set before the page finishes.
                if (bean.errno == 0) {
                    PreferenceManager.setNewRegistered(true);
                    finishWithSuccess();
                } else if (bean.errno == 1112) {
                    final BindDialogManager bindDialogManager = new BindDialogManager(this);
                    bindDialogManager.show(BindDialogManager.BindType.RegisterFail, "", bean.errmsg, new BindDialogManager.ButtonClickListener() {
                        @Override
                        public void onNegativeClick() {
                            bindDialogManager.dismiss();
                        }

                        @Override
                        public void onPositiveClick() {
                            bindDialogManager.dismiss();
                            // Result code 101 tells the caller that the user chose the positive
                            // action on the register-failure dialog.
                            setResult(101);
                            finish();
                        }

                    });
                } else {
                    // When type is 3, the failure is not shown here. The message and error number
                    // go back to the caller with RESULT_CANCELED.
                    if (registerType == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("errorMsg", bean.errmsg);
                        intent.putExtra("errorno", bean.errno);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else {
                        if (bean.errno == 1109) {
                            // Error 1109 also empties the code field, which turns submit off again
                            // through captchaWatcher.
                            captchaEdit.setText(null);
                        }
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.bvf) : bean.errmsg);
                    }
                }
                break;
        }
    }

    private void initView() {
        loadingView = findViewById(R.id.bjl);
        hideLoading();
        titleView = (TextView) findViewById(R.id.d40);
        closeView = (TextView) findViewById(R.id.d5t);
        closeView.setOnClickListener(this);
        skipView = (TextView) findViewById(R.id.d5w);
        skipView.setOnClickListener(this);
        // Skip starts hidden and is shown further down only when skipEnabled is set.
        skipView.setVisibility(View.GONE);
        if (registerType == 1) {
            titleView.setText(getString(R.string.c7w));
        } else {
            titleView.setText(StringUtils.getString(R.string.cc6, new Object[0]));
        }
        regionView = (TextView) findViewById(R.id.bpu);
        regionView.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.bpt);
        getCodeView = (TextView) findViewById(R.id.ct_);
        getCodeView.setOnClickListener(this);
        passwordLayout = findViewById(R.id.ca5);
        passwordEdit = (EditText) findViewById(R.id.ca4);
        if (registerType == 1) {
            // Bind mode hides the password row, and updateSubmitState no longer requires a
            // password.
            passwordLayout.setVisibility(View.GONE);
        }
        mobileInput.addTextChangedListener(mobileWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        captchaEdit = (EditText) findViewById(R.id.ct9);
        captchaEdit.addTextChangedListener(captchaWatcher);
        passwordErrorView = (TextView) findViewById(R.id.a5w);
        clearView = (TextView) findViewById(R.id.a04);
        clearView.setOnClickListener(this);
        passwordToggleView = (TextView) findViewById(R.id.ca7);
        passwordToggleView.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.buj);
        submitButton.setOnClickListener(this);
        agreementView = (TextView) findViewById(R.id.cdy);
        if (PrivacyConfig.INSTANCE.shouldHideAgreement()) {
            // INVISIBLE keeps the layout space. Because agreed starts true, a hidden agreement
            // does not block submit.
            agreementView.setVisibility(View.INVISIBLE);
        }
        AgreementTextUtils.setAgreementText(this, agreementView, StringUtils.getString(R.string.b57, new Object[0]), getResources().getColor(R.color.a2_));
        agreementView.setSelected(agreed);
        agreementView.setOnClickListener(this);
        if (registerType == 1) {
            // Bind mode removes the agreement entirely, and agreed stays true, so the check still
            // passes.
            agreementView.setVisibility(View.GONE);
            submitButton.setText(StringUtils.getString(R.string.ca7, new Object[0]));
        } else {
            submitButton.setText(StringUtils.getString(R.string.cap, new Object[0]));
        }
        if (skipEnabled) {
            skipView.setText(StringUtils.getString(R.string.ccq, new Object[0]));
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(this);
        } else {
            skipView.setVisibility(View.GONE);
        }
    }

    private void showCaptchaDialog(String captcha) {
        // The manager is created on first use and kept, so later captcha replies can reach the
        // same dialog.
        if (validateDialogManager == null) {
            validateDialogManager = new ValidateDialogManager(this);
        }
        Dialog dialog = validateDialogManager.dialog;
        // If the dialog is already showing, only its captcha is replaced; otherwise it is shown
        // with new listeners.
        if (dialog != null && dialog.isShowing()) {
            validateDialogManager.updateCaptcha(captcha);
        } else {
            validateDialogManager.show(captcha, new ValidateDialogManager.ButtonClickListener() {
                @Override
                public void onResend() {
                    requestCaptcha();
                }

                @Override
                public void onConfirm(String str) {
                    // The typed text is sent with the code request, using "bind" or "reg"
                    // depending on the mode. The countdown then starts without waiting for the
                    // reply.
                    if (registerType == 1) {
                        UserNetHelper.sendVerifyCode(getFullMobile(), "bind", str, mbRegion, mbCodeValue, null);
                    } else {
                        UserNetHelper.sendVerifyCode(getFullMobile(), "reg", str, mbRegion, mbCodeValue, null);
                    }
                    startCountdown();
                }
            });
        }
    }

    private void showRegionCode() {
        regionView.setText(mbCodeValue);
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

    private void updateClearButton() {
        if (TextUtils.isEmpty(mobile)) {
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePasswordError() {
        // An empty password hides the error but leaves weak unchanged. For example, a weak entry
        // sets "Y", and deleting it all still leaves "Y".
        if (TextUtils.isEmpty(passwordText)) {
            passwordErrorView.setVisibility(View.INVISIBLE);
        } else {
            if (!ValidateUtils.isPasswordStrong(passwordText)) {
                passwordErrorView.setVisibility(View.VISIBLE);
                weak = "Y";
            } else {
                passwordErrorView.setVisibility(View.INVISIBLE);
                weak = "N";
            }
        }
    }

    private void updateSubmitState() {
        // For example, in bind mode a number plus a code plus agreement enables submit with no
        // password. In register mode the password must be filled in as well.
        boolean enabled = !TextUtils.isEmpty(mobile) && (registerType == 1 || !TextUtils.isEmpty(passwordText)) && !TextUtils.isEmpty(codeText) && agreed;
        submitButton.setEnabled(enabled);
    }

    private void updateGetCodeState() {
        // The disabled look uses 16sp text and the enabled look uses 12sp, as in startCountdown
        // and resetCountdown.
        if (counting) {
            getCodeView.setEnabled(false);
            getCodeView.setTextSize(16F);
        } else if (!TextUtils.isEmpty(mobile)) {
            getCodeView.setEnabled(true);
            getCodeView.setTextSize(12F);
        } else {
            getCodeView.setEnabled(false);
            getCodeView.setTextSize(16F);
        }
    }

    private void startCountdown() {
        countdown = 60;
        counting = true;
        // Clearing queued ticks first stops repeated clicks from stacking messages, which would
        // make the count fall twice per second.
        handler.removeMessages(0);
        getCodeView.setEnabled(false);
        getCodeView.setTextSize(16F);
        getCodeView.setText(StringUtils.getString(R.string.cc_, String.valueOf(countdown)));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void resetCountdown() {
        handler.removeMessages(0);
        counting = false;
        countdown = 60;
        // The button stays enabled even if the mobile field is empty, until the next
        // updateGetCodeState call.
        getCodeView.setText(StringUtils.getString(R.string.cch, new Object[0]));
        getCodeView.setEnabled(true);
        getCodeView.setTextSize(12F);
    }

    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    private void finishWithSuccess() {
        // The result is set before finish. The black list load and push setup then run after
        // finish.
        setResult(RESULT_OK);
        finish();
        BlackManager.getInstance().loadBlackList();
        PushInitManager.getInstance().initPush();
    }

    // Prefixes the selected country code unless the number already carries one
    private String getFullMobile() {
        // For example, "+123" is sent as typed, while "456" with the code "C" becomes "C456".
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        }
        String prefix = TextUtils.isEmpty(mbCodeValue) ? "" : mbCodeValue;
        return prefix + mobile;
    }

    private void openRegionPicker() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        startActivityForResult(intent, 102);
    }

    private void togglePasswordVisibility() {
        // The check compares against the shared singleton. A field that starts with any other
        // transformation becomes masked on the first tap.
        if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.length());
            passwordToggleView.setBackgroundResource(R.drawable.b64);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.length());
            passwordToggleView.setBackgroundResource(R.drawable.b41);
        }
    }

    private void submitRegister() {
        // Without a network connection a toast is shown and no request is made, so the loading
        // view never appears.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        // The length check applies only when type is 0. Types 1 and 3 skip it.
        if (registerType == 0 && !ValidateUtils.isPasswordLengthValid(passwordText)) {
            ToastUtils.showToast(this, getString(R.string.br8));
            return;
        }
        // Loading is hidden again when the reply arrives (type 20 for bind, type 14 for register).
        showLoading();
        if (registerType == 1) {
            sendMobileCode();
        } else {
            registerUser();
        }
    }

    private void bindMobile() {
        // An empty captcha argument is sent. If a captcha is needed, the reply path leads to
        // showCaptchaDialog.
        UserNetHelper.sendVerifyCode(getFullMobile(), "bind", "", mbRegion, mbCodeValue, null);
        startCountdown();
    }

    private void requestCaptcha() {
        UserNetHelper.getCaptcha(getFullMobile(), mbRegion, mbCodeValue, null);
    }

    private void requestRegisterCode() {
        UserNetHelper.sendVerifyCode(getFullMobile(), "reg", "", mbRegion, mbCodeValue, null);
        startCountdown();
    }

    private void sendMobileCode() {
        // The bind request carries the SMS code and the weak flag, which stays at its initial "N"
        // while the password is hidden.
        UserHttpManager.getInstance().bind(getFullMobile(), "mobile", codeText, "", weak, mbRegion, mbCodeValue, null);
    }

    private void registerUser() {
        String pwd = passwordText;
        UserRequestRegisterParams param = new UserRequestRegisterParams();
        param.mobile = getFullMobile();
        // Only the MD5 hash of the password is placed in the request. The raw text stays in
        // passwordText.
        param.password = MD5Util.md5(pwd);
        param.code = codeText;
        param.mbregion = mbRegion;
        param.mbcode = mbCodeValue;
        param.weak = weak;
        param.registerType = registerType;
        param.touristNickName = OptimizeService.getTouristNickName();
        param.liveUserId = OptimizeService.getLiveUserId();
        UserNetHelper.register(param, null);
    }
}
