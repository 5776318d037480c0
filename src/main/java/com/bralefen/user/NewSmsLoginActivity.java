/*
 * Runs a login screen that signs a user in either with an SMS code or with a phone number and
 * password, switching between the two modes on one layout. Text watchers copy the phone, password
 * and captcha input into fields, and updateLoginButtonState re-checks them on each change. The
 * login button then sends either a password login or an SMS code request. Requests go through
 * UserNetHelper with no callback; the screen subscribes on the EventBus for UserBean events and
 * acts on them by type in onEventMainThread, which may show a captcha, switch modes or open
 * follow-up screens. Those screens' results come back through onActivityResult and can finish this
 * screen with a result for its caller. Saved numbers are loaded off the main thread into a
 * dropdown list that can fill the phone field.
 */
package com.bralefen.user;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.BannedActivity;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestLoginParams;
import com.ixvavan.kuaiya.user.safety.DoUnsuspendActivity;
import com.bralefen.user.views.ZpPhoneEditText;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ValidateUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.ixvavan.kuaiya.user.WangjimimaActivity;

public class NewSmsLoginActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Page opened by the right top-bar button while the screen is in SMS mode.
     */
    public static final String HELP_URL = H5UrlConstants.LOGIN_HELP;

    private TextView regionCodeView;
    private TextView clearButton;
    private LinearLayout captchaLayout;
    private TextView switchModeButton;
    private TextView historyButton;
    private View passwordLayout;
    private EditText passwordEdit;
    private ZpPhoneEditText phoneEdit;
    private TextView titleView;
    private TextView tipView;
    private EditText captchaEdit;
    private TextView passwordToggle;
    private SimpleDraweeView captchaImage;
    private ImageView captchaRefresh;
    private TextView loginButton;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Holds the RecyclerView of saved numbers, shown and hidden by the history button and by
     * hideHistory.
     */
    private RecyclerView historyAdapter;
    /**
     * Spin animation on the captcha refresh icon; a refresh click starts it and the type 16 event
     * clears it.
     */
    private Animation refreshAnimation;

    /**
     * Code and region start from the StringUtilsLite defaults. Intent extras, the number picker on
     * request 102 or a 200 result on request 103 can replace them, and refreshState falls back to
     * UserUtils if either ends up empty.
     */
    private String mobileCode = StringUtilsLite.getDefaultMobileCode();
    private String mobileRegion = StringUtilsLite.getDefaultMobileRegion();
    /**
     * Number read from phoneEdit.getPhoneNumber on each edit; getFullMobile adds the country code
     * unless the number starts with '+'.
     */
    private String mobile = "";
    private String password = "";
    private String captcha = "";

    /**
     * Caller tag from the "from" extra; "level2" changes the theme, the back icon and the close
     * animations.
     */
    private String fromSource;
    /**
     * Read from the "login_type" extra and sent with password logins. Values 1 and 3 send errors
     * back to the caller and skip the weak-password screen.
     */
    private int loginType;
    /**
     * Read from the "type" extra; 1 shows the tip in SMS mode, and resetToAuthCodeMode sets it to
     * 1.
     */
    private int entryType = 0;
    private View loadingView;

    /**
     * Tracks whether the saved-number list is open, so the history button can toggle it and choose
     * its icon.
     */
    private boolean historyExpanded;
    /** Login results are dropped while set; nothing sets it yet, so every result is handled. */
    private boolean ignoreEvents;
    /**
     * False means SMS-code mode, which is how the screen starts; the mode button flips it and
     * resetToAuthCodeMode clears it.
     */
    private boolean passwordMode;
    /**
     * Captcha row visibility kept while SMS mode hides the row and restored on return to password
     * mode. The first updateModeViews call runs in SMS mode, so this is filled from the layout
     * before it is ever applied.
     */
    private int savedCaptchaVisibility;
    private UserUtils userUtils;
    private View overlayView;

    private MobileListAdapter mobileListAdapter;

    /**
     * Close animations read from the level2 theme in onCreate and applied in finish; both stay 0
     * for other callers.
     */
    private int closeEnterAnim;
    private int closeExitAnim;

    /**
     * Callbacks from the saved-number list: a tap fills the phone field, and a delete removes the
     * record and reloads the list.
     */
    private MobileListAdapter.OnItemCallBack itemCallBack = new MobileListAdapter.OnItemCallBack() {
        @Override
        public void onItemClick(LoginUserRecordManager.MobileUserRecord mobileUserRecord) {
            if (mobileUserRecord != null){
                phoneEdit.setText(mobileUserRecord.mobile);
                phoneEdit.setSelection(phoneEdit.getText().length());
            }
            hideHistory();
        }

        @Override
        public void onItemDelete(LoginUserRecordManager.MobileUserRecord mobileUserRecord) {
            LoginUserRecordManager.getInstance().removeRecord(mobileUserRecord);
            hideHistory();
            // Reloads with autoFill false, so deleting a record never overwrites what is in the
            // phone field.
            loadMobileHistory(false);
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Setting the text in code also fires this watcher, so fills from refreshState, the
            // history list and the clear button update mobile, the login button and the clear
            // button as well.
            mobile = phoneEdit.getPhoneNumber();
            updateLoginButtonState();
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The raw password is kept here and is only hashed when loginWithPassword sends it.
            password = charSequence.toString();
            updateLoginButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The captcha text is only stored. It does not affect the login button and is checked
            // in loginWithPassword.
            captcha = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Checks run in this order: network, then password length, then captcha. Each failure shows a
     * toast and returns before the loading view appears. A captcha is required only while its row
     * is shown, which happens after certain error codes in the type 15 branch.
     */
    private void loginWithPassword() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        if (!ValidateUtils.isPasswordLengthValid(password)) {
            ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.c06));
            return;
        }
        if (captchaLayout.isShown() && TextUtils.isEmpty(captcha)) {
            ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.crk));
            return;
        }
        showLoading();
        UserRequestLoginParams params = new UserRequestLoginParams();
        params.mobile = getFullMobile();
        // The password is sent as its MD5 hash, not as typed.
        params.password = MD5Util.md5String(password);
        params.captcha = captcha;
        params.mbregion = mobileRegion;
        params.mbcode = mobileCode;
        params.loginType = loginType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();
        // No callback is passed; the outcome is handled in the type 15 branch of
        // onEventMainThread, which also hides the loading view.
        UserNetHelper.login(params, null);
        EventAgentWrapper.onEvent(AppEnvLite.getContext(),"request_log_in_new_bralefen", "from","mima");
    }

    /**
     * Reapplies the stored state to the views after onCreate and after a 200 result on request
     * 103. Setting the phone text runs phoneWatcher, which re-reads mobile from the field. An
     * empty region or code falls back to UserUtils before the code label and the login button are
     * refreshed.
     */
    private void refreshState() {
        if (entryType == 1) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
        if (TextUtils.isEmpty(mobileRegion)) {
            mobileRegion = userUtils.getMbRegion();
        }
        if (TextUtils.isEmpty(mobileCode)) {
            mobileCode = userUtils.getMbCode();
        }
        updateRegionText();
    }

    /**
     * Called whenever mobileCode changes, because the login button rule depends on whether the
     * code is the default.
     */
    private void updateRegionText() {
        regionCodeView.setText(mobileCode);
        updateLoginButtonState();
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearButton() {
        if (TextUtils.isEmpty(mobile)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when the errno 1142 dialog is confirmed and on errno 1143. Setting entryType to 1 makes
     * updateModeViews show the tip.
     */
    private void resetToAuthCodeMode() {
        passwordMode = false;
        entryType = 1;
        updateModeViews();
    }

    /**
     * Applies passwordMode to the title, the fields and the button texts. Leaving password mode
     * saves the captcha row's visibility before hiding it, and entering restores it. A captcha
     * shown after a failed login is therefore still there when the user switches back.
     */
    private void updateModeViews() {
        if (passwordMode) {
            titleView.setText(getString(com.ixvavan.kuaiya.R.string.bkl));
            passwordLayout.setVisibility(View.VISIBLE);
            captchaLayout.setVisibility(savedCaptchaVisibility);
            switchModeButton.setText(getString(com.ixvavan.kuaiya.R.string.co4));
            rightButton.setText(getString(com.ixvavan.kuaiya.R.string.cn4));
            loginButton.setText(getString(com.ixvavan.kuaiya.R.string.cnv));
            tipView.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(com.ixvavan.kuaiya.R.string.co4));
            passwordLayout.setVisibility(View.GONE);
            savedCaptchaVisibility = captchaLayout.getVisibility();
            captchaLayout.setVisibility(View.GONE);
            switchModeButton.setText(getString(com.ixvavan.kuaiya.R.string.bkl));
            rightButton.setText(getString(com.ixvavan.kuaiya.R.string.bkk));
            loginButton.setText(getString(com.ixvavan.kuaiya.R.string.a_1));
            if (entryType == 1) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }

        // The right button opens the forgotten-password screen in password mode and the help page
        // otherwise. It is always shown in password mode, and in SMS mode only when the help
        // preference is on.
        if(PreferenceManager.isShowLoginHelp()||passwordMode){
            rightButton.setVisibility(View.VISIBLE);
        }else {
            rightButton.setVisibility(View.GONE);
        }

        updateLoginButtonState();
    }

    /**
     * Binds views and listeners, then loads saved numbers with autoFill true and applies the
     * starting mode. onCreate calls this after setContentView and before refreshState.
     */
    private void initView() {
        overlayView = findViewById(com.ixvavan.kuaiya.R.id.d9w);
        overlayView.setOnClickListener(this);
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        leftButton = (TextView) findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn);
        leftButton.setOnClickListener(this);
        // Callers tagged level2 get a different back icon, matching their theme and close
        // animation.
        if (TextUtils.equals(fromSource, "level2")) {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.b11, 0, 0, 0);
        }
        rightButton = (TextView) findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn);
        rightButton.setOnClickListener(this);

        titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.dx0);
        tipView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ac3);
        TextView phoneLabel = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ey);
        regionCodeView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.c_g);
        regionCodeView.setOnClickListener(this);
        phoneEdit = (ZpPhoneEditText) findViewById(com.ixvavan.kuaiya.R.id.c_e);
        // The hint gets an absolute 16dp size (the true flag means dip), independent of the
        // field's own text size.
        SpannableString ss = new SpannableString(getString(com.ixvavan.kuaiya.R.string.cnr));
        ss.setSpan(new AbsoluteSizeSpan(16, true), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ssr = new SpannedString(ss);
        phoneEdit.setHint(ssr);
        phoneEdit.addTextChangedListener(phoneWatcher);
        clearButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.a69);
        clearButton.setOnClickListener(this);
        historyButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ajz);
        historyButton.setOnClickListener(this);

        passwordLayout = findViewById(com.ixvavan.kuaiya.R.id.cy9);
        passwordEdit = (EditText) findViewById(com.ixvavan.kuaiya.R.id.cy8);
        passwordEdit.addTextChangedListener(passwordWatcher);
        captchaEdit = (EditText) findViewById(com.ixvavan.kuaiya.R.id.a6u);
        captchaEdit.addTextChangedListener(captchaWatcher);
        passwordToggle = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cya);
        passwordToggle.setOnClickListener(this);
        captchaLayout = (LinearLayout) findViewById(com.ixvavan.kuaiya.R.id.a6w);
        captchaImage = (SimpleDraweeView) findViewById(com.ixvavan.kuaiya.R.id.a6v);
        captchaRefresh = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.d2j);
        // A linear interpolator keeps the spin speed even instead of easing in and out.
        refreshAnimation = AnimationUtils.loadAnimation(this, com.ixvavan.kuaiya.R.anim.cp);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnimation.setInterpolator(lin);
        captchaRefresh.setOnClickListener(this);
        loginButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.dkd);
        loginButton.setOnClickListener(this);

        switchModeButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.c_h);
        switchModeButton.setOnClickListener(this);

        historyAdapter = findViewById(com.ixvavan.kuaiya.R.id.c_f);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        historyAdapter.setLayoutManager(linearLayoutManager);
        mobileListAdapter = new  MobileListAdapter(itemCallBack);
        historyAdapter.setAdapter(mobileListAdapter);
        // The list loads asynchronously, so the first record may fill the phone field after
        // refreshState has run; this happens only if mobile is still empty.
        loadMobileHistory(true);
        // Runs in SMS mode because passwordMode starts false, and this also records the captcha
        // row's layout visibility.
        updateModeViews();
    }

    /**
     * Enables the button only when a number is present, and in password mode also a non-empty
     * password. With the default code: 10 digits gives disabled; 11 digits gives enabled in SMS
     * mode, and in password mode only once a password is typed. With any other code, a single
     * digit is enough.
     */
    private void updateLoginButtonState() {
        boolean enabled;
        if (!TextUtils.isEmpty(mobile)){
            // numbers with the default country code need the full 11 digits
            if (TextUtils.equals(mobileCode,StringUtilsLite.getDefaultMobileCode())){
                if (mobile.length() >= 11){
                    if (passwordMode && TextUtils.isEmpty(password)) {
                        enabled = false;
                    }else {
                        enabled = true;
                    }
                }else {
                    enabled = false;
                }
            }else {
                if (passwordMode && TextUtils.isEmpty(password)) {
                    enabled = false;
                }else {
                    enabled = true;
                }
            }
        }else {
            enabled = false;
        }
        loginButton.setEnabled(enabled);
    }

    private void togglePasswordVisibility() {
        // Compares against the shared singleton to tell whether the field is currently masked,
        // then switches it and swaps the toggle icon to match.
        if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod
                .getInstance()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            // Puts the cursor back at the end of the text after the transformation changes.
            passwordEdit.setSelection(passwordEdit.length());
            passwordToggle.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.coc);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            passwordEdit.setSelection(passwordEdit.length());
            passwordToggle.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.cod);
        }
    }

    /**
     * Asks for a new captcha image for the full number; the image is shown by the type 16 branch.
     */
    private void requestCaptcha() {
        UserNetHelper.getCaptcha(getFullMobile(), mobileRegion, mobileCode, null);
    }

    /**
     * A number that starts with '+' is used as is. Otherwise the code is put in front: with
     * mobileCode "+1" and mobile "5551234567", the result is "+15551234567". An empty code leaves
     * just the number.
     */
    private String getFullMobile() {
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        }
        return ((TextUtils.isEmpty(mobileCode)) ? "" : mobileCode) + mobile;
    }

    /**
     * Only the network is checked here, because the login button stays disabled until
     * updateLoginButtonState accepts the number. On success, the type 30 branch opens the
     * code-entry screen.
     */
    private void sendLoginSms() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }
        showLoading();
        UserNetHelper.getMobileCodeNew(getFullMobile(), "login", "", mobileRegion, mobileCode, null);
    }

    /**
     * Extras are added only when non-empty, and login types 1 and 3 also add from=switchaccount.
     * The screen is started without waiting for a result.
     */
    private void openForgetPassword() {
        Intent intent = new Intent(this, WangjimimaActivity.class);
        // The trimmed-length check also skips a number made only of whitespace.
        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", this.mobile);
        }
        if (!TextUtils.isEmpty(mobileRegion)) {
            intent.putExtra("mbregion", this.mobileRegion);
        }
        if (!TextUtils.isEmpty(mobileCode)) {
            intent.putExtra("mbcode", this.mobileCode);
        }
        if(this.loginType==3||this.loginType==1){
            intent.putExtra("from", "switchaccount");
        }
        startActivity(intent);
    }

    private void openHelpPage() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(HELP_URL);
        inner.setShowTitleBar(false);
        inner.start();
    }

    /**
     * Passes both the parsed number ("mobile") and the raw field text ("mobileF"), plus the login
     * type. It waits on request 101, whose result can finish this screen.
     */
    private void openReceiveSmsCode() {
        Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", this.mobile);
        }
        String mobileF = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(mobileF)) {
            intent.putExtra("mobileF", mobileF);
        }
        if (!TextUtils.isEmpty(mobileRegion)) {
            intent.putExtra("mbregion", this.mobileRegion);
        }
        if (!TextUtils.isEmpty(mobileCode)) {
            intent.putExtra("mbcode", this.mobileCode);
        }
        intent.putExtra("login_type", this.loginType);
        startActivityForResult(intent, 101);
    }

    /**
     * The picked number prefix returns on request 102 as a PhoneNumberBean in the "bean" extra.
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
     * Collapses the list and resets the arrow icon. Most click handlers call this first, so the
     * dropdown does not stay open over another action.
     */
    private void hideHistory() {
        historyExpanded = false;
        historyButton.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.cog);
        historyAdapter.setVisibility(View.GONE);
    }

    /**
     * Records are read on an IO thread and applied on completion. That code returns early if the
     * activity is finishing, because views may be gone. When autoFill is true and no number is
     * set, the first record fills the phone field. With no records, both the history button and
     * the list are hidden.
     */
    private void loadMobileHistory(final boolean autoFill) {
        JobWorker.submit_IO(new JobWorker.Task<ArrayList<LoginUserRecordManager.MobileUserRecord>>() {
            @Override
            public ArrayList<LoginUserRecordManager.MobileUserRecord> doInBackground() {
                return LoginUserRecordManager.getInstance().getRecords();
            }

            @Override
            public void onComplete(ArrayList<LoginUserRecordManager.MobileUserRecord> mobileUserRecords) {
                super.onComplete(mobileUserRecords);
                if (NewSmsLoginActivity.this.isFinishing()) {
                    return;
                }
                boolean hasRecords=mobileUserRecords != null && !mobileUserRecords.isEmpty();
                if (historyButton != null) {
                    historyButton.setVisibility(hasRecords ? View.VISIBLE : View.GONE);
                }
                if (hasRecords){
                    // Only the first record is used for autofill, and only when no number has been
                    // entered yet.
                    if (autoFill && TextUtils.isEmpty(mobile) && mobileUserRecords.get(0) != null && phoneEdit != null) {
                        phoneEdit.setText(mobileUserRecords.get(0).mobile);
                        phoneEdit.setSelection(phoneEdit.getText().length());
                    }
                    if (mobileListAdapter != null) {
                        mobileListAdapter.setRecords(mobileUserRecords);
                    }
                }else {
                    // An empty result also closes a list that is open, for example after the last
                    // record is deleted.
                    historyAdapter.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Common end of a successful password login, reached directly or after the weak-password
     * screen returns RESULT_OK on request 100. Clears UserBean.needAuth before notifying Utils and
     * returning RESULT_OK.
     */
    private void finishLoginSuccess() {
        UserBean.needAuth = false;
        Utils.onLoginSucceeded(NewSmsLoginActivity.this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every exit, including onBackPressed, goes through here, so the close animation is chosen in
     * one place. Level2 callers get their theme's close animations; others get no enter animation
     * and a fixed exit animation. overridePendingTransition follows super.finish so that it
     * applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        if (TextUtils.equals(fromSource, "level2")) {
            overridePendingTransition(closeEnterAnim, closeExitAnim);
        } else {
            overridePendingTransition(0, com.ixvavan.kuaiya.R.anim.n);
        }
    }

    /**
     * Request codes: 100 is the weak-password screen, 101 is the SMS code entry, 102 is the number
     * picker, and 103 is handled like 101 with an extra result code 200.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                finishLoginSuccess();
            }
        } else if (requestCode == 102) {
            // A picked prefix replaces both region and code, then the label and the login button
            // are refreshed.
            if (resultCode == RESULT_OK && data != null) {
                PhoneNumberBean numberBean = data.getParcelableExtra("bean");
                if (numberBean != null) {
                    mobileRegion = numberBean.zh;
                    mobileCode = numberBean.codes;
                    updateRegionText();
                }
            }
        } else if (requestCode == 101) {
            // RESULT_OK passes success up the chain. RESULT_CANCELED with data forwards that data
            // as the error for the caller, and a cancel without data keeps this screen open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED && data != null) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        } else if(requestCode == 103){
            // Same handling as request 101 for RESULT_OK and RESULT_CANCELED.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }else if (resultCode==RESULT_CANCELED){
                if (data!=null){
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
            }else if(resultCode == 200){
                // Result code 200 carries changed values; each extra is copied only if present,
                // any exception is ignored, and refreshState still applies whatever was read.
                try {
                    if (data.hasExtra("mobile")){
                        this.mobile = data.getStringExtra("mobile");
                    }
                    if (data.hasExtra("mbregion")){
                        this.mobileRegion = data.getStringExtra("mbregion");
                    }
                    if (data.hasExtra("mbcode")){
                        this.mobileCode = data.getStringExtra("mbcode");
                    }
                    if (data.hasExtra("login_type")) {
                        loginType = data.getIntExtra("login_type", 0);
                    }
                }catch (Exception e){

                }
                refreshState();
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Calls finish directly, so back uses the custom close animation and sets no result unless
        // one was already set.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
                EventAgentWrapper.onEvent(this, "shut_down_register_click");
                onBackPressed();
                break;
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                hideHistory();
                if (passwordMode) {
                    EventAgentWrapper.onEvent(this, "forget_account_password_register");
                    openForgetPassword();
                } else {
                    EventAgentWrapper.onEvent(this, "help_click_register");
                    openHelpPage();
                }
                break;
            case com.ixvavan.kuaiya.R.id.c_g:
                hideHistory();
                openPhoneNumberList();
                break;
            case com.ixvavan.kuaiya.R.id.a69:
                hideHistory();
                phoneEdit.setText("");
                break;
            case com.ixvavan.kuaiya.R.id.ajz:
                // The tracking event fires only when the list is being opened, not when it is
                // closed.
                if (!historyExpanded) {
                    EventAgentWrapper.onEvent(this, "request_history_id_click");
                }
                historyExpanded = !historyExpanded;
                historyButton.setBackgroundResource(historyExpanded ? com.ixvavan.kuaiya.R.drawable.coh : com.ixvavan.kuaiya.R.drawable.cog);
                historyAdapter.setVisibility(historyExpanded ? View.VISIBLE : View.GONE);
                break;
            case com.ixvavan.kuaiya.R.id.cya:
                hideHistory();
                togglePasswordVisibility();
                break;
            case com.ixvavan.kuaiya.R.id.d2j:
                hideHistory();
                // The captcha is requested for the full number, so an empty number is rejected
                // with a toast. The return also skips the spin animation.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.bfu));
                    return;
                }
                captchaRefresh.startAnimation(refreshAnimation);
                requestCaptcha();
                break;
            case com.ixvavan.kuaiya.R.id.dkd:
                hideHistory();
                // The same button sends a password login or requests an SMS code, depending on the
                // current mode.
                if (passwordMode) {
                    EventAgentWrapper.onEvent(this, "account_password_log_in_register");
                    loginWithPassword();
                } else {
                    EventAgentWrapper.onEvent(this, "request_auth_code_click");
                    sendLoginSms();
                }
                break;
            case com.ixvavan.kuaiya.R.id.c_h:
                hideHistory();
                // The event logged is named after the mode being switched to, so it is chosen
                // before passwordMode flips.
                if (passwordMode) {
                    EventAgentWrapper.onEvent(this, "request_auth_code_log_in_register");
                } else {
                    EventAgentWrapper.onEvent(this, "request_account_password_log_in_register");
                }
                passwordMode = !passwordMode;
                updateModeViews();
                break;
            case com.ixvavan.kuaiya.R.id.d9w:
                hideHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Extras are read first because the level2 theme has to be set before super.onCreate. Any
     * exception while reading them is swallowed and the field defaults stay. The activity then
     * registers on the EventBus, inflates the layout, binds the views and applies the state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("mobile")) {
                mobile = intent.getStringExtra("mobile");
            }
            if (intent.hasExtra("mbregion")) {
                mobileRegion = intent.getStringExtra("mbregion");
            }
            if (intent.hasExtra("mbcode")) {
                mobileCode = intent.getStringExtra("mbcode");
            }
            fromSource = intent.getStringExtra("from");
            entryType = intent.getIntExtra("type", 0);
            loginType = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {
        }

        if (TextUtils.equals(fromSource, "level2")) {
            super.setTheme(com.ixvavan.kuaiya.R.style.wj);
            // Reads the theme's window animation style, then from it the activity close enter and
            // exit animations used by finish; a missing attribute yields 0.
            TypedArray windowStyle = getTheme().obtainStyledAttributes(new int[] {
                    android.R.attr.windowAnimationStyle });
            int windowAnimationStyleResId = windowStyle.getResourceId(0, 0);
            windowStyle.recycle();
            TypedArray animStyle = getTheme().obtainStyledAttributes(
                    windowAnimationStyleResId, new int[] {
                            android.R.attr.activityCloseEnterAnimation,
                            android.R.attr.activityCloseExitAnimation });
            closeEnterAnim = animStyle.getResourceId(0, 0);
            closeExitAnim = animStyle.getResourceId(1, 0);
            animStyle.recycle();
        }
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(com.ixvavan.kuaiya.R.layout.f5);
        userUtils = UserUtils.getInstance();
        initView();
        refreshState();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the destroyed activity from receiving further login events.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread for each UserBean event and branches on type; events that arrive
     * while the screen is finishing are dropped. Types 15, 16 and 30 also respect ignoreEvents,
     * and type 45 always finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserBean baseBean) {
        if (isFinishing()) {
            return;
        }
        switch (baseBean.type) {
            // password login result
            case 15:
                // Loading is hidden only after the ignoreEvents check, then the result is logged
                // as success or failure.
                if (ignoreEvents) {
                    return;
                }
                hideLoading();
                if (baseBean.errno == 0) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "success_log_in_new_bralefen","from","mima");
                }else {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "fail_log_in_new_bralefen","from","mima");
                }
                if (baseBean.errno == 0) {
                    AuchorMeBean anchorBean = baseBean.anchorBean;
                    // A success flagged as weak sends users outside login types 1 and 3 to change
                    // the password first. The login completes only when that screen returns
                    // RESULT_OK on request 100.
                    if (anchorBean != null && anchorBean.weak) {
                        if (loginType != 1 && loginType != 3) {
                            Intent intent = new Intent(this, ModifyPwdActivity.class);
                            if (!TextUtils.isEmpty(mobile)) {
                                intent.putExtra("mobile", mobile);
                            }
                            startActivityForResult(intent, 100);
                            return;
                        }
                    }
                    finishLoginSuccess();
                } else {
                    // These three codes show the captcha row and fetch a fresh image; 1120 also
                    // clears the captcha the user typed.
                    if(baseBean.errno==1122||baseBean.errno==1120||baseBean.errno==1010){
                        if(baseBean.errno==1120){
                            captchaEdit.setText(null);
                        }
                        ToastUtils.showToast(this, baseBean.errmsg);
                        captchaLayout.setVisibility(View.VISIBLE);
                        requestCaptcha();
                    }else if (baseBean.errno == 1142) {
                        // The dialog ignores taps outside it; confirming it dismisses the dialog
                        // and switches to SMS mode.
                        final CustomDialog dialog = new CustomDialog(this, com.qihoo.qchatkit.R.style.CustomDialog, com.qihoo.qchatkit.R.layout.dialog_account_locked);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setDismissListener(new CustomDialog.DismissListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                resetToAuthCodeMode();
                            }

                            @Override
                            public void onResult(Object obj) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    } else if (baseBean.errno == 1105) {
                        // BannedActivity opens only if UserUtilsLite reports a logged-in user and
                        // that screen is not already on top, so repeated events do not stack it.
                        if (!UserUtilsLite.isLogin()) {
                            return;
                        }
                        if (TextUtils.equals(Utils.getTopActivityName(this), "com.bralefen.me.BannedActivity")) {
                            return;
                        }
                        BannedActivity.start(this, baseBean);
                    } else if (baseBean.errno == 1143) {
                        // The captcha row is hidden before switching modes. updateModeViews then
                        // saves it as GONE, so a later return to password mode keeps it hidden.
                        if (captchaLayout != null && captchaLayout.isShown()) {
                            captchaLayout.setVisibility(View.GONE);
                        }
                        resetToAuthCodeMode();
                    } else if (baseBean.errno == 1147) {
                        // Opens DoUnsuspendActivity without waiting for a result, and this screen
                        // stays open underneath.
                        Intent intent = new Intent(this, DoUnsuspendActivity.class);
                        intent.putExtra("mobile","login");
                        startActivity(intent);
                    } else {
                        // For login types 1 and 3, any other error ends this screen with
                        // RESULT_CANCELED, carrying the message and code as extras. Otherwise a
                        // toast shows the message, or a fallback string if it is empty.
                        if (loginType == 1 || loginType == 3) {
                            Intent intent = new Intent();
                            intent.putExtra("errorMsg", baseBean.errmsg);
                            intent.putExtra("errorno", baseBean.errno);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            return;
                        }
                        ToastUtils.showToast(this, TextUtils.isEmpty(baseBean.errmsg) ? getString(com.ixvavan.kuaiya.R.string.b54) : baseBean.errmsg);
                    }
                }
                break;
            // captcha image result
            case 16:
                if (ignoreEvents) {
                    return;
                }
                // The spin stops whether or not a new image arrived.
                captchaRefresh.clearAnimation();
                // A query parameter is appended so each image URL is unique and the loader cannot
                // show a cached captcha. For example, "…/c?id=1" becomes "…/c?id=1&rand=<uptime>",
                // while "…/c" becomes "…/c?rand=<uptime>".
                if (baseBean.errno == 0 && !TextUtils.isEmpty(baseBean.captcha)) {
                    if (baseBean.captcha.contains("?")) {
                        baseBean.captcha += "&rand=" + SystemClock.uptimeMillis();
                    } else {
                        baseBean.captcha += "?rand=" + SystemClock.uptimeMillis();
                    }
                    FrescoImageLoader.getInstance().displayImage(captchaImage, baseBean.captcha, "captcha");
                }
                break;
            // SMS code request result
            case 30:
                // Unlike type 15, loading is hidden before the ignoreEvents check, so the spinner
                // started by sendLoginSms is always cleared.
                hideLoading();
                if (ignoreEvents) {
                    return;
                }
                if (baseBean.errno == 0) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.ccw));
                    // On success, the code-entry screen opens with the current number, region and
                    // code.
                    openReceiveSmsCode();
                } else {
                    ToastUtils.showToast(this, TextUtils.isEmpty(baseBean.errmsg) ? getString(com.ixvavan.kuaiya.R.string.ccv) : baseBean.errmsg);
                }
                break;
            // Type 45 closes the screen whatever its state.
            case 45:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call for page tracking under this class.
        FragmentTracer.onPause(this, getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentTracer.onResume(this, getClass());
    }
}
