/*
 * Runs a change-password screen. Three watchers copy each input into a string field, and the
 * submit button is enabled only while all three fields hold text. Submitting checks the network,
 * that the two new passwords match, and the length, then shows the loading view and sends MD5
 * hashes of the old and new passwords with a weak flag. The reply is handled in onEventMainThread
 * as a UserBean of type 19. A forgot-password link opens WangjimimaActivity with request code 101,
 * and a RESULT_OK from it also closes this screen.
 */
package com.ixvavan.kuaiya.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View loadingView;
    private TextView titleView;
    private TextView forgotPwdTopLink;
    private TopBarView topBar;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private TextView pwdStrengthHint;
    private Button submitButton;
    private TextView forgotPwdLink;

    /**
     * These mirror the three inputs, kept current by the watchers on each edit, and submitModify
     * reads these instead of the EditTexts.
     */
    private String oldPwd = "";
    private String newPwd = "";
    private String confirmPwd = "";
    /**
     * Read from the "type" extra, defaulting to 0. A value of 2 hides the top forgot link and the
     * top bar's right button, and the value is passed on to the forgot-password screen.
     */
    private int type = 0;

    private TextWatcher oldPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged fires after the change is applied, so s already holds the whole
            // current text.
            oldPwd = s.toString();
            updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newPwd = s.toString();
            // The hint is refreshed before enablement, so the hint reflects every keystroke in the
            // new-password field.
            updatePwdStrengthHint();
            updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher confirmPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            confirmPwd = s.toString();
            updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * getStringExtra yields null when the extra is absent, so this can become null after onCreate,
     * and openForgotPwd uses isEmpty, which treats null as empty.
     */
    private String mobile = "";

    /**
     * This only checks for emptiness: old "a", new "b", confirm "c" enables the button, and the
     * mismatch is caught later in submitModify.
     */
    private void updateSubmitEnabled() {
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }

    }

    /**
     * The checks run in order (network, match, length), and the first failure toasts and returns
     * before showLoading, so the loading view appears only when a request is actually sent.
     */
    private void submitModify() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            ToastUtils.showToast(this, getString(R.string.c9e));
            return;
        }
        if (!ValidateUtils.isPasswordLengthValid(newPwd)) {
            ToastUtils.showToast(this, getString(R.string.br8));
            return;
        }
        showLoading();
        // weak flag: "N" for a strong password, "Y" otherwise
        String weak = ValidateUtils.isPasswordStrong(newPwd) ? "N" : "Y";

        LivingLog.d("http", "weak=" + weak);
        // No callback is passed here, and this screen's reply handling is the type-19 branch of
        // onEventMainThread, which also hides the loading view.
        UserNetHelper.modifyPassword(MD5Util.md5(oldPwd), MD5Util.md5(newPwd), weak, null);
    }

    /**
     * Request code 101 must match the check in onActivityResult, and "from" tells the next screen
     * it was opened from here.
     */
    private void openForgotPwd() {
        Intent intent = new Intent(this, WangjimimaActivity.class);
        intent.putExtra("type", type);
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        intent.putExtra("from", "modpass");
        startActivityForResult(intent, 101);
    }

    private void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty password and a strong one get the same left-aligned default text and colour, and
     * only a non-empty weak password switches to the centred warning style.
     */
    private void updatePwdStrengthHint() {
        if (TextUtils.isEmpty(newPwd)) {
            pwdStrengthHint.setText(getString(R.string.bct));
            pwdStrengthHint.setTextColor(getResources().getColor(R.color.a0h));
            pwdStrengthHint.setGravity(Gravity.LEFT);
            return;
        }
        if (!ValidateUtils.isPasswordStrong(newPwd)) {
            pwdStrengthHint.setText(getString(R.string.bgk));
            pwdStrengthHint.setTextColor(getResources().getColor(R.color.a2h));
            pwdStrengthHint.setGravity(Gravity.CENTER);
        } else {
            pwdStrengthHint.setText(getString(R.string.bct));
            pwdStrengthHint.setTextColor(getResources().getColor(R.color.a0h));
            pwdStrengthHint.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Must run after setContentView and after type is read from the intent, since the visibility
     * branch below depends on type.
     */
    private void initView() {
        loadingView = findViewById(R.id.bjl);
        hideLoading();
        titleView = (TextView) findViewById(R.id.d40);
        forgotPwdTopLink = (TextView) findViewById(R.id.a4i);
        topBar = (TopBarView) findViewById(R.id.d6n);
        titleView.setText(getString(R.string.b9e));
        topBar.rightIconView.setVisibility(View.GONE);
        topBar.backButton.setOnClickListener(this);
        topBar.rightButton.setOnClickListener(this);
        if (type == 2) {
            forgotPwdTopLink.setVisibility(View.GONE);
            topBar.rightButton.setVisibility(View.GONE);
        } else {
            forgotPwdTopLink.setVisibility(View.VISIBLE);
            topBar.rightButton.setVisibility(View.VISIBLE);
            topBar.rightButton.setText(StringUtils.getString(R.string.ccq));
        }

        oldPwdInput = (EditText) findViewById(R.id.ca4);
        oldPwdInput.addTextChangedListener(oldPwdWatcher);
        newPwdInput = (EditText) findViewById(R.id.bu9);
        newPwdInput.addTextChangedListener(newPwdWatcher);
        confirmPwdInput = (EditText) findViewById(R.id.el);
        confirmPwdInput.addTextChangedListener(confirmPwdWatcher);
        pwdStrengthHint = (TextView) findViewById(R.id.ca6);
        submitButton = (Button) findViewById(R.id.a1m);
        submitButton.setOnClickListener(this);
        forgotPwdLink = (TextView) findViewById(R.id.aiy);
        forgotPwdLink.setOnClickListener(this);
    }

    /**
     * A successful forgot-password flow closes this screen with RESULT_OK too, while any other
     * result leaves the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Back always reports RESULT_OK to the caller, even if the password was not changed.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a1m:
                submitModify();
                break;
            case R.id.aiy:
                openForgotPwd();
                break;
            case R.id.d5w:
            case R.id.d5t:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if an already registered subscriber registers again, hence the
        // isRegistered guard here and in onResume.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // Extras are read before initView so that type already controls visibility, and if reading
        // fails, type and mobile keep their defaults of 0 and "".
        try {
            if (null != getIntent()) {
                type = getIntent().getIntExtra("type", 0);
                mobile = getIntent().getStringExtra("mobile");
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.d4);
        UserUtils.prepareUser();
        initView();
    }

    /**
     * Delivered on the main thread because it touches views. Events that arrive while finishing
     * are ignored, and only type 19 is handled: errno 0 toasts success and closes with RESULT_OK,
     * otherwise the server's errmsg is shown, or a fallback string when errmsg is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if (isFinishing()) {
            return;
        }
        if (user.type == 19) {
            hideLoading();
            int errno = user.errno;
            if (errno == 0) {
                ToastUtils.showToast(this, getString(R.string.b9g));
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.showToast(this, TextUtils.isEmpty(user.errmsg) ? getString(R.string.b9f) : user.errmsg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration from onCreate lasts until onDestroy, so this normally does nothing.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering events to a destroyed activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
