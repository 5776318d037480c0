/*
 * Runs a phone-number and password login screen. Text watchers copy each input into the mobile,
 * password and captcha fields, and the login button is enabled only while mobile and password are
 * both non-empty. doLogin checks those fields, sends an asynchronous request through
 * UserNetHelper, and shows a loading view. The result comes back as a UserBean on the EventBus,
 * which is registered in onCreate and unregistered in onDestroy. onEventMainThread then acts on
 * it: for type 15 it finishes with a result, opens a follow-up screen, or asks for a captcha, and
 * for type 16 it shows the captcha image. Sub-screens report back through onActivityResult:
 * request 100 for the password change, 101 for registration and 102 for the region picker.
 */
package com.ixvavan.kuaiya.user;

import com.bralefen.user.RegisterActivity;
import com.bralefen.user.ModifyPwdActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.CustomDialogConfirmV2;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.AgreementTextUtils;
import com.bralefen.user.LoginManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestLoginParams;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ValidateUtils;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.me.BannedActivity;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.ixvavan.kuaiya.user.safety.DoUnsuspendActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView regionText;
    private EditText mobileInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private TextView clearMobileButton;
    private TextView togglePasswordButton;
    private LinearLayout captchaLayout;
    private SimpleDraweeView captchaImage;
    private ImageView refreshButton;
    private TextView agreementText;
    private Button loginButton;
    private TextView forgotPasswordButton;
    private TextView registerButton;

    private View loadingView;
    private Animation refreshAnimation;

    /**
     * Start as the defaults and are replaced by the "mbregion"/"mbcode" launch extras or by the
     * region picker's result; both are sent with login and captcha requests.
     */
    private String regionCode = StringUtilsLite.getDefaultRegionCode();
    private String regionName = StringUtilsLite.getDefaultRegionName();
    /**
     * Mirrors of the input boxes, kept current by the watchers below, so the logic reads these
     * strings rather than the EditTexts.
     */
    private String mobile = "";
    private String password = "";
    private String captcha = "";

    /**
     * Read from the "login_type" extra and defaults to 0. Values 1 and 3 change several branches:
     * weak-password handling, the register "type" extra, the forgot-password "from" extra and how
     * generic errors are reported.
     */
    private int loginType = 0;

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for programmatic changes too, such as the clear button's setText("") or the
            // prefill in onCreate, so the button states always follow the current text.
            mobile = s.toString();
            updateLoginButtonState();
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
            password = s.toString();
            updateLoginButtonState();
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
            // Unlike the other two fields, the captcha does not affect the login button; doLogin
            // checks it only while the captcha row is shown.
            captcha = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Must run after setContentView, because every view is looked up by id here. The loading view
     * is hidden at once so the screen starts idle.
     */
    private void initView() {
        loadingView = findViewById(R.id.bjl);
        hideLoading();
        backButton = (TextView) findViewById(R.id.d5t);
        backButton.setOnClickListener(this);
        regionText = (TextView) findViewById(R.id.bpu);
        regionText.setOnClickListener(this);
        mobileInput = (EditText)findViewById(R.id.bpt);
        mobileInput.addTextChangedListener(mobileWatcher);
        passwordInput = (EditText) findViewById(R.id.ca4);
        passwordInput.addTextChangedListener(passwordWatcher);
        captchaInput = (EditText) findViewById(R.id.a0k);
        captchaInput.addTextChangedListener(captchaWatcher);
        clearMobileButton = (TextView) findViewById(R.id.a04);
        clearMobileButton.setOnClickListener(this);
        togglePasswordButton = (TextView) findViewById(R.id.ca7);
        togglePasswordButton.setOnClickListener(this);
        captchaLayout = (LinearLayout) findViewById(R.id.a0m);
        captchaImage = (SimpleDraweeView) findViewById(R.id.a0l);
        refreshButton = (ImageView)findViewById(R.id.cdw);
        agreementText = (TextView)findViewById(R.id.er);
        // INVISIBLE rather than GONE, so the agreement text still takes its space and the layout
        // does not shift.
        if (PrivacyConfig.Companion.isAgreementHidden()) {
            agreementText.setVisibility(View.INVISIBLE);
        }
        AgreementTextUtils.setupAgreementText(this, agreementText,getResources().getColor(R.color.a2_));
        // A linear interpolator makes the refresh icon turn at a steady speed. The animation is
        // stopped in onEventMainThread when a captcha reply (type 16) arrives.
        refreshAnimation = AnimationUtils.loadAnimation(this,R.anim.ca);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnimation.setInterpolator(lin);
        refreshButton.setOnClickListener(this);
        loginButton = (Button)findViewById(R.id.bkc);
        loginButton.setOnClickListener(this);
        forgotPasswordButton = (TextView)findViewById(R.id.aiy);
        forgotPasswordButton.setOnClickListener(this);
        registerButton = (TextView)findViewById(R.id.aoh);
        registerButton.setOnClickListener(this);
    }

    private void updateClearButton() {
        if (TextUtils.isEmpty(mobile)) {
            clearMobileButton.setVisibility(View.GONE);
        } else {
            clearMobileButton.setVisibility(View.VISIBLE);
        }
    }

    private void showRegion() {
        regionText.setText(regionCode);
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
     * Checks run in order and stop at the first failure with a toast: network, password length,
     * then the captcha when its row is visible. There is no local check on the mobile field, since
     * the button is only enabled when it is non-empty. The hashed password is sent, not the raw
     * text. UserNetHelper.login gets a null callback, so the outcome arrives only as a type-15
     * UserBean event, and that event is what hides the loading view.
     */
    private void doLogin() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.bce));
            return;
        }
        if (!ValidateUtils.isPasswordLengthValid(password)) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.br8));
            return;
        }
        if(captchaLayout.isShown() && TextUtils.isEmpty(captcha)){
            ToastUtils.showToast(LoginActivity.this,getString(R.string.cez));
            return;
        }
        showLoading();
        UserRequestLoginParams params = new UserRequestLoginParams();
        params.mobile = getFullMobile();
        params.password = MD5Util.md5(password);
        params.captcha = captcha;
        params.mbregion = regionName;
        params.mbcode = regionCode;
        params.loginType = loginType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();
        UserNetHelper.login(params, null);
    }

    /**
     * Numbers typed with a leading "+" are used as typed. Otherwise the region code is prefixed,
     * for example regionCode "+1" and mobile "5550100" give "+15550100". With an empty region code
     * the bare mobile is returned.
     */
    private String getFullMobile() {
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.startsWith("+")) {
                return mobile;
            }
        }
        return (TextUtils.isEmpty(regionCode) ? "" : regionCode) + mobile;
    }

    private void togglePasswordVisibility() {
        // Compares by identity against the shared singleton. Any other transformation, including
        // none, falls through to re-masking the password.
        if (passwordInput.getTransformationMethod() == PasswordTransformationMethod
                .getInstance()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            // Changing the transformation resets the cursor, so it is put back at the end of the
            // text.
            passwordInput.setSelection(passwordInput.length());
            togglePasswordButton.setBackgroundResource(R.drawable.b64);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            passwordInput.setSelection(passwordInput.length());
            togglePasswordButton.setBackgroundResource(R.drawable.b41);
        }
    }

    private void updateLoginButtonState() {
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * Uses the same full number as login. The reply is handled in onEventMainThread as type 16.
     */
    private void requestCaptcha(){
        UserNetHelper.requestCaptcha(getFullMobile(), regionName, regionCode, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d5t: {
                onBackPressed();
            }
            break;
            case R.id.ca7: {
                togglePasswordVisibility();
            }
            break;
            case R.id.a04: {
                mobileInput.setText("");
            }
            break;
            // Needs a mobile number first, because the captcha is requested for getFullMobile().
            // The early return skips both the animation and the request.
            case R.id.cdw: {
                if(TextUtils.isEmpty(mobile)){
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.b9b));
                    return;
                }
                refreshButton.startAnimation(refreshAnimation);
                requestCaptcha();
            }
            break;
            case R.id.bkc: {
                EventAgentWrapper.onEvent(this, "login_click_phone");
                doLogin();
            }
            break;
            case R.id.aiy: {
                openForgotPassword();
            }
            break;
            // When registration is disabled by preference, a notice dialog is shown and
            // RegisterActivity is not opened. Otherwise loginType 1 is sent on as type 2 and
            // loginType 3 as type 3, and any other value sends no "type" extra.
            case R.id.aoh: {
                if (PreferenceManagerLite.isRegisterDisabled()) {
                    showRegisterUnavailableDialog();
                    return;
                }
                Intent intent = new Intent(this, RegisterActivity.class);
                if (loginType == 1) {
                    intent.putExtra("type", 2);
                } else if (loginType == 3) {
                    intent.putExtra("type", 3);
                }
                startActivityForResult(intent,101);
            }
            break;
            case R.id.bpu: {
                openPhoneNumberList();
            }
            break;
            default: {

            }
            break;
        }
    }

    /**
     * Only tells the user; the dialog has just a confirm button and no action is attached to it.
     */
    private void showRegisterUnavailableDialog(){
        CustomDialogConfirmV2 dialog = new CustomDialogConfirmV2(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("非常抱歉，因为系统维护，目前暂时不支持新账号注册。请您使用微信、手机号等登录。");
        dialog.setConfirmText("知道了");
        dialog.show();
    }

    /**
     * Hands the entered mobile and region back to the caller with result code 200 rather than
     * RESULT_OK. Both callers in this class pass true, so "type" is 1 in practice.
     */
    private void finishWithResult(boolean isRegister){
        Intent intent = new Intent();
        if(isRegister){
            intent.putExtra("type",1);
        }
        // The trimmed-length check skips whitespace-only input, for example "   ", which is not
        // empty but has trimmed length 0.
        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", mobile);
        }
        if (!TextUtils.isEmpty(regionName)) {
            intent.putExtra("mbregion", regionName);
        }
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("mbcode", regionCode);
        }
        intent.putExtra("login_type", loginType);
        setResult(200, intent);
        finish();
    }

    /**
     * Prefills the reset screen with whatever the user typed. loginTypes 1 and 3 are marked with
     * from=switchaccount.
     */
    private void openForgotPassword() {
        Intent intent = new Intent(LoginActivity.this, WangjimimaActivity.class);
        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", mobile);
        }
        if (!TextUtils.isEmpty(regionName)) {
            intent.putExtra("mbregion", regionName);
        }
        if (!TextUtils.isEmpty(regionCode)) {
            intent.putExtra("mbcode", regionCode);
        }
        if(loginType == 3 || loginType == 1){
            intent.putExtra("from", "switchaccount");
        }
        startActivity(intent);
    }

    private void openPhoneNumberList() {
        startActivityForResult(new Intent(this,
                PhoneNumberListActivity.class), 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the forced password change after a weak-password login. Success there counts as a
        // completed login.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            } else if (resultCode == RESULT_CANCELED) {
                if(data != null){
                    setResult(RESULT_CANCELED,data);
                }
                finish();
            }
        } else if (requestCode == 102) {
            // The picker returns a Parcelable "bean". Both region fields are replaced together so
            // the name and code stay consistent.
            if (resultCode == RESULT_OK && data != null) {
                PhoneNumberBean bean = (PhoneNumberBean) data.getParcelableExtra("bean");
                if (bean != null) {
                    regionName = bean.zh;
                    regionCode = bean.codes;
                    showRegion();
                }
            }
        }
    }

    /**
     * Clears the auth-needed flag, hides the keyboard, and reports RESULT_OK to whoever started
     * this screen.
     */
    private void onLoginSuccess() {
        UserBean.needAuth = false;
        Utils.hideSoftInput(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the launch extras is swallowed, leaving the defaults in
        // place.
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("mobile")) {
                mobile = intent.getStringExtra("mobile");
            }
            if (intent.hasExtra("mbregion")) {
                regionName = intent.getStringExtra("mbregion");
            }
            if (intent.hasExtra("mbcode")) {
                regionCode = intent.getStringExtra("mbcode");
            }
        } catch (Exception e) {
        }
        // Registers before any request can be sent, so no login or captcha reply is missed. The
        // isRegistered check avoids a double registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.ct);
        if (getIntent().hasExtra("login_type")) {
            loginType = getIntent().getIntExtra("login_type", 0);
        }
        UserUtils.prepareLoginState();
        initView();
        showRegion();
        // Setting the text fires mobileWatcher. That refreshes the login and clear buttons for the
        // prefilled number, and the cursor is moved to the end.
        if (!TextUtils.isEmpty(mobile)) {
            mobileInput.setText(mobile);
            mobileInput.setSelection(mobileInput.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so events are not delivered to a destroyed
        // activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events can arrive after finish() has been called, for example after case 45 or
        // onLoginSuccess. The guard stops them from touching a closing screen.
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 16: {
                // When ignoreEvents is set, login and captcha replies are dropped before any UI
                // change.
                if (ignoreEvents) {
                    return;
                }
                // The spinner stops whether or not the captcha request succeeded.
                refreshButton.clearAnimation();
                if (bean.errno == 0 && !TextUtils.isEmpty(bean.captcha)) {
                    // Adds a changing rand parameter so the image loader fetches a new picture
                    // instead of reusing its cached one. For example ".../c.png" becomes
                    // ".../c.png?rand=12345", and ".../c?id=7" becomes ".../c?id=7&rand=12345".
                    if (bean.captcha.contains("?")) {
                        bean.captcha = bean.captcha + "&rand=" + SystemClock.uptimeMillis();

                    } else {
                        bean.captcha = bean.captcha + "?rand=" + SystemClock.uptimeMillis();
                    }
                    FrescoImageLoader.getInstance().loadImage(captchaImage,bean.captcha,"captcha");
                }

            }
            break;
            case 15: {
                if (ignoreEvents) {
                    return;
                }
                // Any login reply ends the loading state begun in doLogin, whatever its errno.
                hideLoading();
                if(bean.errno == 0){
                    final AuchorMeBean anchorBean = bean.anchorBean;
                    // For a weak password, loginTypes other than 1 and 3 go to ModifyPwdActivity
                    // under request 100, and login completes only when that screen returns
                    // RESULT_OK. loginTypes 1 and 3 skip this step and succeed at once.
                    if (anchorBean != null && anchorBean.weak) {
                        if (loginType != 1 && loginType != 3) {
                            // 弱密码时跳转修改密码页面
                            Intent intent = new Intent(this, ModifyPwdActivity.class);
                            if (!TextUtils.isEmpty(mobile)) {
                                intent.putExtra("mobile", mobile);
                            }
                            startActivityForResult(intent, 100);
                            return;
                        }
                    }
                    onLoginSuccess();
                } else if (bean.errno == 1122 || bean.errno == 1120 || bean.errno == 1010){
                    if(bean.errno == 1120){
                        captchaInput.setText(null);
                    }
                    ToastUtils.showToast(LoginActivity.this, bean.errmsg);
                    captchaLayout.setVisibility(View.VISIBLE);
                    requestCaptcha();
                } else if (bean.errno == 1142) {
                    // The dialog cannot be dismissed by tapping outside it. Only confirm acts,
                    // returning the entered details through finishWithResult.
                    final CustomDialog dialog = new CustomDialog(this, R.style.ez, R.layout.j_);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setDismissListener(new CustomDialog.DismissListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            finishWithResult(true);
                        }

                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                } else if(bean.errno == 1105){
                    // The banned screen opens only when a user is logged in and that screen is not
                    // already on top, so repeated events do not stack copies of it.
                    if(!LoginManager.isLogin()){
                        return;
                    }
                    if(TextUtils.equals(Utils.getTopActivityName((Context) this),"com.ixvavan.kuaiya.me.BannedActivity")){
                        return;
                    }
                    BannedActivity.start(this, bean);

                }else if (bean.errno == 1143) {
                    // Hides the captcha row before this screen finishes and returns its result.
                    if(captchaLayout != null && captchaLayout.isShown()){
                        captchaLayout.setVisibility(View.GONE);
                    }
                    finishWithResult(true);
                } else if (bean.errno == 1147) {
                    Intent intent = new Intent(this, DoUnsuspendActivity.class);
                    // The "mobile" extra is the fixed value "login", not the phone number.
                    intent.putExtra("mobile","login");
                    startActivity(intent);
                } else {
                    // loginTypes 1 and 3 hand the error code and message back to the caller and
                    // close. Other types stay open and show the server message, or a default
                    // string when the message is empty.
                    if (loginType == 1 || loginType == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("errorMsg",bean.errmsg);
                        intent.putExtra("errorno",bean.errno);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.axx) : bean.errmsg);
                    }
                }
            }
            break;
            // Type 45 closes this screen with no result set.
            case 45: {
                finish();
            }
            break;
        }
    }
}
