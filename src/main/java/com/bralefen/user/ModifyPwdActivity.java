/*
 * Lets a user change the password by typing the old password, a new one and a confirmation. A text
 * watcher on each field copies its text into a field, and the submit button is enabled only while
 * all three are non-empty. Submit checks the network, that the two new values match and the length
 * rule, then shows a loading view and sends MD5 hashes of both passwords with a weak flag. The
 * reply is handled as a type 19 UserBean event: errno 0 finishes with RESULT_OK, and anything else
 * shows an error toast. A forgot-password link opens WangjimimaActivity, and a RESULT_OK from it
 * closes this screen too.
 */
package com.bralefen.user;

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
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.qihoo.qchat.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.ixvavan.kuaiya.user.WangjimimaActivity;

public class ModifyPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView titleView, pwdTipView, forgetPwdView, forgetLink;
    private TopBarView topBar;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private Button submitBtn;
    private View loadingView;
    /**
     * These copies, not the EditTexts, are what submit validates and sends. They start empty and
     * change only in the watchers' onTextChanged.
     */
    private String oldPwd = "", newPwd = "", confirmPwd = "";
    /**
     * Read from the "type" extra, default 0. The value 2 hides the forget-password view and the
     * top bar's right button, and the value is passed on to the forgot-password screen.
     */
    private int loginType = 0;
    /**
     * Can become null when the intent has no "mobile" extra. openForgetPwd uses TextUtils.isEmpty,
     * which treats null as empty.
     */
    private String mobile = "";

    private TextWatcher oldPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            oldPwd = s.toString();
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Unlike the other two watchers, this one also refreshes the strength tip on every change.
     */
    private TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newPwd = s.toString();
            updateTipView();
            updateSubmitState();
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
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Checks only that the fields are non-empty. Whether the two new values match is checked
     * later, in submit.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
                || TextUtils.isEmpty(confirmPwd)) {
            submitBtn.setEnabled(false);
        } else {
            submitBtn.setEnabled(true);
        }
    }

    /**
     * Each failing check shows a toast and returns before showLoading, so the loading view never
     * stays visible after a rejected attempt.
     */
    private void submit() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.ckm));
            return;
        }
        if (!ValidateUtils.isPasswordLengthValid(newPwd)) {
            ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.c06));
            return;
        }
        showLoading();
        // "N" is sent for a password ValidateUtils rates strong and "Y" for a weak one. Weak
        // passwords are still submitted.
        String weak = ValidateUtils.isPasswordStrong(newPwd) ? "N" : "Y";
        LivingLog.logDebug("http", "weak=" + weak);
        // Only MD5 hashes leave the screen. No callback is passed, and the type 19 branch of
        // onEventMainThread hides the loading view and handles the outcome.
        UserNetHelper.modifyPassword(MD5Util.md5String(oldPwd), MD5Util.md5String(newPwd), weak, null);
    }

    /**
     * Request code 101 is the one onActivityResult looks for. The mobile extra is added only when
     * non-empty, and "from" tells the next screen where it was opened from.
     */
    private void openForgetPwd() {
        Intent intent = new Intent(this, WangjimimaActivity.class);
        intent.putExtra("type", loginType);
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        intent.putExtra("from", "modpass");
        startActivityForResult(intent, 101);
    }

    /**
     * The loading view is hidden before the other views are set up. loginType must already be read
     * from the intent, because it decides which views are visible here.
     */
    private void initView() {
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        hideLoading();
        titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.dx0);
        forgetPwdView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.aak);
        topBar = (TopBarView) findViewById(com.ixvavan.kuaiya.R.id.e05);
        titleView.setText(getString(com.qihoo.qchatkit.R.string.modify_pwd));
        topBar.centerView.setVisibility(View.GONE);
        topBar.leftButton.setOnClickListener(this);
        topBar.rightButton.setOnClickListener(this);
        if (loginType == 2) {
            forgetPwdView.setVisibility(View.GONE);
            topBar.rightButton.setVisibility(View.GONE);
        } else {
            forgetPwdView.setVisibility(View.VISIBLE);
            topBar.rightButton.setVisibility(View.VISIBLE);
            topBar.rightButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cp7));
        }
        oldPwdEdit = (EditText) findViewById(com.ixvavan.kuaiya.R.id.cy8);
        oldPwdEdit.addTextChangedListener(oldPwdWatcher);
        newPwdEdit = (EditText) findViewById(com.ixvavan.kuaiya.R.id.cfj);
        newPwdEdit.addTextChangedListener(newPwdWatcher);
        confirmPwdEdit = (EditText) findViewById(com.ixvavan.kuaiya.R.id.eq);
        confirmPwdEdit.addTextChangedListener(confirmPwdWatcher);
        pwdTipView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cy_);
        submitBtn = (Button) findViewById(com.ixvavan.kuaiya.R.id.a80);
        submitBtn.setOnClickListener(this);
        forgetLink = (TextView) findViewById(com.ixvavan.kuaiya.R.id.asa);
        forgetLink.setOnClickListener(this);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty password and a strong password get the same left-aligned hint. Only a weak password
     * switches to the centered warning text and its own color.
     */
    private void updateTipView() {
        if (TextUtils.isEmpty(newPwd)) {
            pwdTipView.setText(getString(com.ixvavan.kuaiya.R.string.bkp));
            pwdTipView.setTextColor(getResources().getColor(com.ixvavan.kuaiya.R.color.a94));
            pwdTipView.setGravity(Gravity.LEFT);
            return;
        }
        boolean isStrong = ValidateUtils.isPasswordStrong(newPwd);
        if (!isStrong) { // 弱密码
            pwdTipView.setText(getString(com.ixvavan.kuaiya.R.string.bov));
            pwdTipView.setTextColor(getResources().getColor(com.ixvavan.kuaiya.R.color.aa8));
            pwdTipView.setGravity(Gravity.CENTER);
        } else {
            pwdTipView.setText(getString(com.ixvavan.kuaiya.R.string.bkp));
            pwdTipView.setTextColor(getResources().getColor(com.ixvavan.kuaiya.R.color.a94));
            pwdTipView.setGravity(Gravity.LEFT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reset through the forgot-password screen also ends this screen, and
        // RESULT_OK is passed on to the caller.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * RESULT_OK is set before every back exit, so the result code alone does not show that the
     * password was changed.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixvavan.kuaiya.R.id.a80:
                submit();
                break;
            case com.ixvavan.kuaiya.R.id.asa:
                openForgetPwd();
                break;
            // Both top bar buttons close the screen the same way, through onBackPressed.
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Views must exist before initView finds them, so setContentView comes first. If reading the
     * extras throws, the exception is swallowed and loginType and mobile keep their defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen registers in both onCreate and onResume and unregisters in onDestroy; the
        // isRegistered checks stop it from registering twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        try {
            if (getIntent() != null) {
                loginType = getIntent().getIntExtra("type", 0);
                mobile = getIntent().getStringExtra("mobile");
            }
        } catch (Exception e) {

        }
        setContentView(com.ixvavan.kuaiya.R.layout.dj);
        UserUtils.getInstance();
        initView();
    }

    /**
     * Ignored once the activity is finishing. Only type 19 is handled; other UserBean types on the
     * shared bus fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if (isFinishing()) {
            return;
        }
        switch (user.type) {
            case 19: {
                hideLoading();
                if (user.errno == 0) {
                    ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.bfz));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A fallback message is shown when the server sends no errmsg.
                    String errmsgStr = TextUtils.isEmpty(user.errmsg) ? getString(com.ixvavan.kuaiya.R.string.bfy) : user.errmsg;
                    ToastUtils.showToast(this, errmsgStr);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    /**
     * Unregistering stops the event bus from holding on to and calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
