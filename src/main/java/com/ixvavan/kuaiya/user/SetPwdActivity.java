/*
 * Activity where the user enters a new password and submits it. A text watcher copies each edit
 * into the password field and then refreshes the tip text, the submit button and the clear button.
 * On submit, an MD5 hash of the password goes out through UserNetHelper, and the reply comes back
 * as a UserBean event on the main thread. After a successful reply the activity opens the nickname
 * screen if no nickname is stored, or otherwise finishes with RESULT_OK. The activity registers on
 * the event bus in onCreate and onResume and unregisters in onStop.
 */
package com.ixvavan.kuaiya.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetPwdActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * The update methods and submitPassword read this copy rather than the view, so it must stay
     * in step with the edit text.
     */
    private String password = "";
    private EditText passwordEdit;
    private TopBarView topBar;
    private TextView tipView;
    private Button submitButton;
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The copy is made before the three refreshes because each of them reads the password
        // field.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            password = s.toString();
            updateTipView();
            updateSubmitState();
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Any non-empty password enables the button, even one that fails the length rule;
     * submitPassword applies that rule on click.
     */
    private void updateSubmitState() {
        if(!TextUtils.isEmpty(password)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void togglePasswordVisibility() {
        // This compares by identity with the shared masking instance: a masked field switches to
        // plain text, and anything else gets masked again.
        if(passwordEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the caret back at the end of the text after the switch.
            passwordEdit.setSelection(passwordEdit.length());
            toggleView.setBackgroundResource(R.drawable.a0h);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.length());
            toggleView.setBackgroundResource(R.drawable.a0g);
        }
    }

    /**
     * The network and length checks each show a toast and return before the loading view appears,
     * so a rejected submit leaves the screen idle.
     */
    private void submitPassword() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        if (!ValidateUtils.isPasswordLengthValid(password)) {
            ToastUtils.showToast(this, getString(R.string.br8));
            return;
        }
        showLoading();
        // The flag is "N" when the password counts as strong and "Y" otherwise.
        String isSetPasswd = ValidateUtils.isPasswordStrong(password).booleanValue() ? "N" : "Y";
        // Only the MD5 hash is sent. Loading stays visible until onEventMainThread receives the
        // type 18 reply.
        UserNetHelper.setPassword(MD5Util.md5(password),isSetPasswd,null);
    }

    /**
     * hideLoading and showLoading do nothing while this is null.
     */
    private View loadingView;
    private void hideLoading() {
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private TextView clearButton;
    private void updateClearButton() {
        if (TextUtils.isEmpty(password)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty password and a strong one get the same left-aligned tip. Only a non-empty weak
     * password switches to the other text and colour, centred. For example, "" leads to the left
     * tip, while a weak entry leads to the centred warning.
     */
    private void updateTipView() {
        if (TextUtils.isEmpty(password)) {
            tipView.setText(getString(R.string.bct));
            tipView.setTextColor(getResources().getColor(R.color.a0h));
            tipView.setGravity(Gravity.LEFT);
        } else if (!ValidateUtils.isPasswordStrong(password)) {
            tipView.setText(getString(R.string.bgk));
            tipView.setTextColor(getResources().getColor(R.color.a0d));
            tipView.setGravity(Gravity.CENTER);
        } else {
            tipView.setText(getString(R.string.bct));
            tipView.setTextColor(getResources().getColor(R.color.a0h));
            tipView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * The update methods use views that are only assigned here, so they depend on initView having
     * run. The loading view is hidden before any submit can show it.
     */
    private void initView() {
        loadingView = findViewById(R.id.bjl);
        hideLoading();
        topBar = (TopBarView) findViewById(R.id.d6n);
        topBar.titleView.setText(getString(R.string.c84));
        topBar.titleView.setVisibility(View.VISIBLE);
        topBar.backButton.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.ca4);
        passwordEdit.addTextChangedListener(passwordWatcher);
        tipView = (TextView) findViewById(R.id.ca6);
        submitButton = (Button) findViewById(R.id.a1m);
        submitButton.setOnClickListener(this);
        clearButton = (TextView) findViewById(R.id.a06);
        clearButton.setOnClickListener(this);
        toggleView = (TextView) findViewById(R.id.ca7);
        toggleView.setOnClickListener(this);
    }

    private TextView toggleView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 is the nickname screen opened after a successful set. Its OK result is
        // passed on to this screen's caller, and this screen closes.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {//修改昵称成功
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller, the same code a completed set returns.
        this.setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.ca7:
                togglePasswordVisibility();
                break;
            case R.id.a1m:
                submitPassword();
                break;
            case R.id.a06:
                // Clearing the text fires the watcher, which empties the password, hides the clear
                // button and disables submit.
                passwordEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is guarded because onResume registers too, and the first onResume follows
        // onCreate.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.ef);
        UserUtils.init();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event){
        // Events that arrive while finishing are dropped, and only type 18 replies are handled.
        if (isFinishing()) {
            return;
        }
        if(event.type  == 18){
            hideLoading();
            if(event.errno == 0){
                ToastUtils.showToast(this, getString(R.string.c19));
                if(TextUtils.isEmpty(UserUtilsLite.getNickname())){
                    startActivityForResult(new Intent(SetPwdActivity.this,SetNickNameActivity.class),102);
                }else{
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }else{
                // Shows the server message, or falls back to a resource string when that message
                // is empty.
                ToastUtils.showToast(this, TextUtils.isEmpty(event.errmsg)?getString(R.string.c18):event.errmsg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because onResume registers again, events posted while the activity is stopped are not
        // delivered here.
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
