/*
 * Drives a phone-number form that either registers a new account (type 0, the default) or binds a
 * phone to an account (type 1), chosen by the "type" Intent extra read in onCreate before initView
 * builds the form. Text watchers copy each field into phoneNumber, password and verifyCode and
 * recompute which buttons are enabled. The get-code button starts a 60-second countdown paced by
 * WeakHandler messages with what 0. Network calls pass a null callback, and onEventMainThread
 * reacts to UserBean events from the bus by type code, hiding the loading view and then finishing,
 * toasting or showing dialogs.
 */
package com.bralefen.user;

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

import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestRegisterParams;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WeakHandler.IHandler so the countdown ticks posted on handler arrive in handleMessage
 * on this activity.
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private TextView rightButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView passwordToggle;
    private Button submitButton;
    private TextView clearButton;
    private TextView agreementView;
    private TextView leftButton;
    private TextView titleView;
    private TextView regionView;
    private TextView passwordError;
    private ValidateDialogManager validateDialogManager;
    /**
     * Prefixed to the typed number by getFullPhone and sent separately on each request; both codes
     * are replaced by the phone-number picker result.
     */
    private String countryCode = StringUtilsLite.getDefaultCountryCode();
    private String regionCode = StringUtilsLite.getDefaultRegion();
    private View loadingView;

    private String phoneNumber;
    private String password;
    private String verifyCode;
    /**
     * Starts true, so in bind mode, where the agreement view is hidden, the submit check still
     * passes.
     */
    private boolean agreementChecked = true;
    /**
     * 0 registers, 1 binds; 3 also goes through requestRegister but hands a failed result back to
     * the caller instead of toasting it.
     */
    private int registerType = 0;
    /**
     * Set to "Y" or "N" by validatePassword and sent with both register and bind requests.
     */
    private String weakFlag = "N";
    private View passwordContainer;  //绑定手机号无密码功能


    //countdown
    private int countdown = 60;
    private boolean counting = false;
    /**
     * From the "skip" extra; shows the right top-bar button, and in bind mode makes back report
     * RESULT_OK.
     */
    private boolean skipFlag;
    /**
     * From the "from" extra; value 1 in bind mode shows a toast when leaving with back.
     */
    private int fromSource = 0;

    private WeakHandler handler = new WeakHandler(this);

    /**
     * Each keystroke refreshes submit, get-code and clear-button state from the new phone text.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phoneNumber = s.toString();
            updateSubmitState();  //提交按钮是否可用
            updateGetCodeState();  //获取验证码按钮状态
            updateClearButton();   //是否展示清除图标
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * validatePassword runs first so weakFlag matches the current text before the submit check.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            password = s.toString();
            validatePassword();
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            verifyCode = s.toString();
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Cancels any pending tick and restores the idle label and size 12; it enables the button even
     * when the phone is empty, so callers that care follow with updateGetCodeState.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        counting = false;
        countdown = 60;
        getCodeButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.coy));
        getCodeButton.setEnabled(true);
        getCodeButton.setTextSize(12);
    }


    /**
     * Builds the register request from the current field values; the password is sent as an MD5
     * hash, and the phone carries the country code unless it already starts with "+".
     */
    private void requestRegister() {
        UserRequestRegisterParams params = new UserRequestRegisterParams();
        params.mobile = getFullPhone();
        params.password = MD5Util.md5(password);
        params.code = verifyCode;
        params.mbregion = regionCode;
        params.mbcode = countryCode;
        params.weak = weakFlag;
        params.registerType = registerType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();
        UserNetHelper.register(params, null);
    }


    /**
     * One tick per second: startCountdown shows 60, the first tick shows 59, and on the 60th tick
     * countdown reaches 0 and resetCountdown restores the button.
     */
    @Override
    public void handleMessage(Message msg) {
        countdown--;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.coq, String.valueOf(countdown)));
            handler.sendEmptyMessageDelayed(0, 1000);
            // The flag is set from the start and on each tick, so updateGetCodeState keeps the
            // button disabled while the phone text changes.
            counting = true;
        }
        // After a reset this disables the button again if the phone field is empty.
        updateGetCodeState();
    }

    /**
     * Only drops queued ticks without touching countdown or counting; onDestroy uses it so no tick
     * reaches views after the activity is gone.
     */
    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    private void updateRegion() {
        regionView.setText(countryCode);
    }


    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearButton() {
        if (TextUtils.isEmpty(phoneNumber)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty password hides the error and leaves weakFlag at its last value, so clearing a weak
     * password keeps "Y" until new text is typed.
     */
    private void validatePassword() {
        if (TextUtils.isEmpty(password)) {
            passwordError.setVisibility(View.INVISIBLE);
            return;
        }
        if (!ValidateUtils.isPasswordStrong(password)) {
            passwordError.setVisibility(View.VISIBLE);
            weakFlag = "Y";
        } else {
            passwordError.setVisibility(View.INVISIBLE);
            weakFlag = "N";
        }

    }

    /**
     * Creates the dialog manager lazily; if its dialog is already showing, a new captcha reloads
     * that dialog instead of opening a second one.
     */
    private void showCaptchaDialog(String captcha) {
        if (validateDialogManager == null) {
            validateDialogManager = new ValidateDialogManager(this);
        }

        if (validateDialogManager.dialog != null && validateDialogManager.dialog.isShowing()) {
            validateDialogManager.reloadCaptcha(captcha);
        } else {
            validateDialogManager.show(captcha, new ValidateDialogManager.ButtonClickListener() {

                @Override
                public void onConfirm(String code) {
                    // Any type other than 1, including 3, asks for a "reg" code; the countdown
                    // starts at once without waiting for the response.
                    if (registerType == 1) {
                        UserNetHelper.getMobileCodeNew(getFullPhone(), "bind", code, regionCode, countryCode, null);
                    } else {
                        UserNetHelper.getMobileCodeNew(getFullPhone(), "reg", code, regionCode, countryCode, null);
                    }
                    startCountdown();
                }

                @Override
                public void onResend() {
                    requestCaptcha();
                }
            });
        }

    }

    /**
     * Pending ticks are removed before a new one is queued; otherwise two taps would leave two
     * tick chains and the label would drop two seconds each second.
     */
    private void startCountdown() {
        countdown = 60;
        counting = true;
        handler.removeMessages(0);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextSize(16);
        getCodeButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.coq, String.valueOf(countdown)));
        handler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Depends on registerType and skipFlag, so it must run after onCreate reads the Intent extras
     * and after setContentView.
     */
    private void initView() {
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        // The loading view starts hidden and is shown only by submitForm.
        hideLoading();
        titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.dx0);
        leftButton = findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        if (registerType == 1) {   //绑定
            titleView.setText(getString(com.ixvavan.kuaiya.R.string.cgx));
        } else {
            titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.col));
        }
        regionView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.c_g);
        regionView.setOnClickListener(this);
        phoneInput = (EditText) findViewById(com.ixvavan.kuaiya.R.id.c_e);
        getCodeButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.dkc);
        getCodeButton.setOnClickListener(this);
        passwordContainer = findViewById(com.ixvavan.kuaiya.R.id.cy9);
        passwordInput = (EditText) findViewById(com.ixvavan.kuaiya.R.id.cy8);

        // Bind mode hides the password row, and updateSubmitState drops the password requirement
        // to match.
        if (registerType == 1) {  //绑定，隐藏密码
            passwordContainer.setVisibility(View.GONE);
        }

        phoneInput.addTextChangedListener(phoneWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        codeInput = (EditText) findViewById(com.ixvavan.kuaiya.R.id.dka);
        codeInput.addTextChangedListener(codeWatcher);

        passwordError = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ac3);

        clearButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.a69);
        clearButton.setOnClickListener(this);

        passwordToggle = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cya);
        passwordToggle.setOnClickListener(this);

        submitButton = (Button) findViewById(com.ixvavan.kuaiya.R.id.cfv);
        submitButton.setOnClickListener(this);

        agreementView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.d2l);
        // Hiding the agreement this way keeps it in the layout and leaves agreementChecked at
        // true.
        if (PrivacyConfig.instance.isAgreementHidden()) {
            agreementView.setVisibility(View.INVISIBLE);
        }
        AgreementTextUtils.setAgreementText(this, agreementView, StringUtils.getString(com.ixvavan.kuaiya.R.string.bbh),
                getResources().getColor(com.ixvavan.kuaiya.R.color.a_z));
        agreementView.setSelected(agreementChecked);
        agreementView.setOnClickListener(this);

        // Bind mode removes the agreement view entirely and relabels the submit button.
        if (registerType == 1) {//绑定
            agreementView.setVisibility(View.GONE);
            submitButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cmj));
        } else {
            submitButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cn2));
        }
        // The right button, when shown, routes through onClick to onBackPressed like the left one.
        if (skipFlag) {
            rightButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cp7));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Used only by submitForm in bind mode; sends the full phone, the entered code and weakFlag
     * through UserHttpManager.
     */
    private void sendVerifyCode() {
        UserHttpManager.getInstance().bindMobile(getFullPhone(), "mobile", verifyCode, "", weakFlag, regionCode, countryCode, null);
    }

    /**
     * Enabled only when phone, code and agreement are all present, plus a password outside bind
     * mode; for example bind mode with phone "123" and code "45" enables it while the password is
     * empty.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(phoneNumber)
                || (registerType != 1 && TextUtils.isEmpty(password))  //绑定不验证密码
                || TextUtils.isEmpty(verifyCode)
                || !agreementChecked) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Compares by identity against the shared PasswordTransformationMethod instance to tell
     * whether the text is masked, then swaps the method and the toggle's background.
     */
    private void togglePasswordVisible() {
        if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Places the cursor at the end of the text after the switch.
            passwordInput.setSelection(passwordInput.length());
            passwordToggle.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.bhh);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.length());
            passwordToggle.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.bew);
        }
    }

    /**
     * A running countdown always wins; otherwise the button is enabled only when a phone number
     * has been typed, with size 12 for enabled and 16 for disabled.
     */
    private void updateGetCodeState() {
        if (counting) {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextSize(16);
        } else {
            if (!TextUtils.isEmpty(phoneNumber)) {
                getCodeButton.setEnabled(true);
                getCodeButton.setTextSize(12);
            } else {
                getCodeButton.setEnabled(false);
                getCodeButton.setTextSize(16);
            }
        }
    }

    /**
     * Checks the network before anything else; the password length rule applies only to type 0, so
     * type 3 goes straight to requestRegister.
     */
    private void submitForm() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        if (registerType == 0) {
            if (!ValidateUtils.isPasswordLengthValid(password)) {
                ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.c06));
                return;
            }
        }
        showLoading();
        if (registerType == 1) { //绑定
            sendVerifyCode();
        } else {
            requestRegister();
        }
    }


    private void requestCaptcha() {
        UserNetHelper.getCaptcha(getFullPhone(), regionCode, countryCode, null);
    }

    /**
     * Example: countryCode "+1" and phone "5550100" give "+15550100"; phone "+445550100" is
     * returned as typed; an empty countryCode leaves just the phone.
     */
    private String getFullPhone() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
            return phoneNumber;
        }
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + phoneNumber;
    }



    /**
     * Asks for a bind code without a captcha and starts the countdown immediately.
     */
    private void requestBindCode() {
        UserNetHelper.getMobileCodeNew(getFullPhone(), "bind", "", regionCode, countryCode, null);
        startCountdown();
    }

    /**
     * Same as requestBindCode with the "reg" purpose, used for every type other than 1.
     */
    private void requestRegCode() {
        UserNetHelper.getMobileCodeNew(getFullPhone(), "reg", "", regionCode, countryCode, null);
        startCountdown();
    }

    /**
     * Request code 102 is the one onActivityResult checks for the picker result.
     */
    private void openPhoneNumberList() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        startActivityForResult(intent, 102);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * finish only schedules the close, so the black-list load and push setup below still run in
     * this call.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
        BlackManager.getInstance().loadBlackList();
        PushInitManager.getInstance().initPush();


    }

    /**
     * Takes the picker's "bean" extra, storing its zh field as regionCode and codes as
     * countryCode, then shows the new code; a cancel or missing extra keeps the old values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK) {
            if (data != null) {
                PhoneNumberBean bean = data.getParcelableExtra("bean");
                if (bean != null) {
                    regionCode = bean.zh;
                    countryCode = bean.codes;
                    updateRegion();
                }
            }
        }
    }

    /**
     * In bind mode, skipFlag makes leaving count as success for the caller, and fromSource 1 adds
     * a toast; both run before the default back handling finishes.
     */
    @Override
    public void onBackPressed() {
        if (registerType == 1 && skipFlag) {
            setResult(RESULT_OK);
        }
        if ((registerType == 1) && (fromSource == 1)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cmm));
        }
        super.onBackPressed();
    }

    /**
     * Both top-bar buttons go through onBackPressed so the result and toast rules above also apply
     * to them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                onBackPressed();
                break;
            case com.ixvavan.kuaiya.R.id.c_g:
                openPhoneNumberList();
                break;
            case com.ixvavan.kuaiya.R.id.a69:
                // Clearing the text fires the phone watcher, which hides this button and disables
                // the dependent buttons.
                phoneInput.setText("");
                break;
            case com.ixvavan.kuaiya.R.id.dkc:
                if (registerType == 1) {
                    requestBindCode();
                } else {
                    requestRegCode();
                }
                break;
            case com.ixvavan.kuaiya.R.id.cya:
                togglePasswordVisible();
                break;
            case com.ixvavan.kuaiya.R.id.cfv:
                submitForm();
                break;
            case com.ixvavan.kuaiya.R.id.d2l:
                // Flips the agreement state, mirrors it in the view's selected state and rechecks
                // submit.
                agreementChecked = !agreementChecked;
                agreementView.setSelected(agreementChecked);
                updateSubmitState();
                break;
        }
    }

    /**
     * Registers with the event bus only once, guarding against a second registration of the same
     * instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        // Any exception while reading extras is ignored, leaving the field defaults (type 0, no
        // skip, from 0).
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                registerType = intent.getIntExtra("type", 0);
                skipFlag = intent.getBooleanExtra("skip", false);
                fromSource = intent.getIntExtra("from", 0);
            }
        } catch (Exception e) {
        }
        UserUtils.prepareRegister();
        setContentView(com.ixvavan.kuaiya.R.layout.el);
        initView();
        updateRegion();
    }

    /**
     * Unregisters from the bus so no further UserBean events reach this instance, then drops any
     * pending tick.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        cancelCountdown();
    }

    /**
     * Events that arrive while the activity is finishing are dropped so no dialogs or toasts
     * appear on a closing screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {

            // Success marks the user registered and finishes with RESULT_OK; errno 1112 offers a
            // dialog whose confirm finishes with result 101; type 3 passes errmsg and errno back
            // with RESULT_CANCELED; otherwise a toast, with errno 1109 also clearing the code
            // field.
            case 14:
                hideLoading();
                if (bean.errno == 0) {
                    PreferenceManager.setRegistered(true);
                    finishWithSuccess();
                } else {
                    if (bean.errno == 1112) {
                        final BindDialogManager bindDialog = new BindDialogManager(this);
                        bindDialog.showDialog(BindDialogManager.BindType.RegisterFail, "", bean.errmsg, new BindDialogManager.ButtonClickListener() {
                            @Override
                            public void onCancelClick() {
                                bindDialog.dismissDialog();
                            }

                            @Override
                            public void onConfirmClick() {
                                bindDialog.dismissDialog();
                                setResult(101);
                                finish();
                            }
                        });
                    } else if (registerType == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("errorMsg", bean.errmsg);
                        intent.putExtra("errorno", bean.errno);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else {
                        if (bean.errno == 1109) {
                            codeInput.setText(null);
                        }
                        // Falls back to a fixed message when the server sent no errmsg.
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(com.ixvavan.kuaiya.R.string.c4i) : bean.errmsg);
                    }
                }
                break;
            // Success returns the phone as typed, without the country code prefix, under "mobile"
            // with RESULT_OK; an empty errmsg is shown as the network-disabled message, 1115 to
            // 1117 open a dialog, and 1112 shows a fixed toast.
            case 20:
                hideLoading();
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.bft));
                    Intent intent = new Intent();
                    intent.putExtra("mobile", phoneNumber);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
                    } else if (bean.errno == 1115 || bean.errno == 1116 || bean.errno == 1117) {
                        final BindDialogManager bindDialog = new BindDialogManager(this);
                        bindDialog.showDialog(BindDialogManager.BindType.BindFail, getString(com.ixvavan.kuaiya.R.string.bfs), bean.errmsg, new BindDialogManager.ButtonClickListener() {
                            @Override
                            public void onCancelClick() {
                                bindDialog.dismissDialog();
                            }

                            @Override
                            public void onConfirmClick() {
                                bindDialog.dismissDialog();
                            }
                        });
                    } else if (bean.errno == 1112) {
                        ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.cmm));
                    } else {
                        ToastUtils.showToast(this, bean.errmsg);
                    }
                }
                break;
            // Success opens or reloads the captcha dialog, but only when a captcha value came
            // back; failures just toast.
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
            // Success toasts and closes the captcha dialog; errno 1122, 1120 or 1010 toast, stop
            // the countdown and fetch a fresh captcha, any other error stops the countdown so a
            // new code can be requested.
            case 30:
                hideLoading();
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.ccw));
                    if (validateDialogManager != null) {
                        validateDialogManager.dismiss();
                    }
                } else {
                    if (bean.errno == 1122 || bean.errno == 1120 || bean.errno == 1010) {
                        ToastUtils.showToast(this, bean.errmsg);
                        // Closing the dialog for 1120 means the next captcha opens a fresh dialog
                        // instead of reloading this one.
                        if (bean.errno == 1120) {
                            if (validateDialogManager != null) {
                                validateDialogManager.dismiss();
                            }
                        }
                        resetCountdown();
                        requestCaptcha();
                    } else {
                        resetCountdown();
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(com.ixvavan.kuaiya.R.string.ccv) : bean.errmsg);
                    }
                }
                break;
        }
    }
}
