/*
 * Screen where the user types a password and submits its MD5 hash through
 * UserNetHelper.setPassword. A single TextWatcher updates the stored password, the strength hint,
 * the submit button's enabled state and the clear button on each edit. The outcome arrives as a
 * UserBean of type 18 on the EventBus. On success the screen either finishes with RESULT_OK, or,
 * when UserUtilsLite reports no nickname, opens SetNickNameActivity with request code 102 and
 * finishes after that screen returns RESULT_OK. Bus registration happens in onCreate and onResume
 * and is removed in onStop.
 */
package com.bralefen.user;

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
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TopBarView topBar;
	private EditText passwordEdit;
	private View loadingView;
	private TextView hintText;
	private Button submitButton;
	private TextView clearButton;
	private TextView visibilityToggle;
	/**
	 * Starts empty and then follows the field's text. The hint, submit and clear controls are not
	 * refreshed until the first edit, so their initial look comes from the layout.
	 */
	private String password = "";

	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			password = s.toString();
			updateHint();
			updateSubmitEnabled();
			updateClearButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable str) {
		}
	};

	private void updateSubmitEnabled(){
		if(!TextUtils.isEmpty(password)){
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	private void togglePasswordVisibility(){
		// Compares against the shared PasswordTransformationMethod instance: masked text is
		// revealed, and any other state, including no method at all, is masked. The cursor is
		// moved to the end after each switch.
		if(passwordEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordEdit.setSelection(passwordEdit.length());
			visibilityToggle.setBackgroundResource(R.drawable.a4s);
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordEdit.setSelection(passwordEdit.length());
			visibilityToggle.setBackgroundResource(R.drawable.a4r);
		}
	}

	private void submitPassword(){
		// The network is checked first, so no loading view appears when offline. A failed length
		// check also shows only a toast and sends no request.
		if(!HttpUtilsLite.isNetworkAvailable(SetPwdActivity.this)) {
			ToastUtils.showToast(SetPwdActivity.this, getString(com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (!ValidateUtils.isPasswordLengthValid(password)) {
			ToastUtils.showToast(SetPwdActivity.this, getString(R.string.c06));
		} else {
			showLoading();
			// The second argument is "N" for a strong password and "Y" otherwise. Only the MD5 of
			// the password is passed to this call, not the plain text.
			String setNickname=ValidateUtils.isPasswordStrong(password) ? "N" : "Y";
			UserNetHelper.setPassword(MD5Util.md5(password), setNickname, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		setContentView(R.layout.ez);
		UserUtils.getInstance();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
		hideLoading();

		topBar = (TopBarView) findViewById(R.id.e05);
		topBar.titleView.setText(getString(com.qihoo.qchatkit.R.string.title_set_pwd_text));
		topBar.titleView.setVisibility(View.VISIBLE);
		topBar.leftButton.setOnClickListener(this);

		passwordEdit = (EditText) findViewById(R.id.cy8);
		passwordEdit.addTextChangedListener(passwordWatcher);
		hintText = (TextView) findViewById(R.id.cy_);
		submitButton = (Button) findViewById(R.id.a80);
		submitButton.setOnClickListener(this);
		clearButton = (TextView) findViewById(R.id.a6a);
		clearButton.setOnClickListener(this);
		visibilityToggle = (TextView) findViewById(R.id.cya);
		visibilityToggle.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// Every back press, whether from the key or from the top bar's left button, reports
		// RESULT_OK before closing.
		setResult(Activity.RESULT_OK);
				super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.qihoo.qchatkit.R.id.top_bar_left_btn:
				onBackPressed();
				break;
			case R.id.a80:
				submitPassword();
				break;
			case R.id.a6a:
				// Clearing the text fires the watcher, which resets password, hides the clear
				// button and disables submit.
				passwordEdit.setText("");
				break;
			case R.id.cya:
				togglePasswordVisibility();
				break;
			default:
				break;
		}
	}

	private void updateClearButton(){
		if(TextUtils.isEmpty(password)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty and strong passwords share the default hint, left-aligned in color a94. Only a
	 * non-empty weak password shows the centered warning text in color a91.
	 */
	private void updateHint(){
		if (TextUtils.isEmpty(password)) {
			hintText.setText(getString(R.string.bkp));
			hintText.setTextColor(getResources().getColor(R.color.a94));
			hintText.setGravity(Gravity.LEFT);
		}else if(!ValidateUtils.isPasswordStrong(password)) {
			hintText.setText(getString(R.string.bov));
			hintText.setTextColor(getResources().getColor(R.color.a91));
			hintText.setGravity(Gravity.CENTER);
		}else {
			hintText.setText(getString(R.string.bkp));
			hintText.setTextColor(getResources().getColor(R.color.a94));
			hintText.setGravity(Gravity.LEFT);
		}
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
	 * On errno 0, the nickname check decides the next step. On failure, the server's errmsg is
	 * shown, or a local default text when errmsg is empty.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		if (this.isFinishing()) {
			return;
		}
		switch (bean.type) {
			case 18:
				hideLoading();
				if (bean.errno == 0) {
					ToastUtils.showToast(this, getString(R.string.c_q));
					if(TextUtils.isEmpty(UserUtilsLite.getNickname())){
						Intent intent=new Intent(this, SetNickNameActivity.class);
						startActivityForResult(intent, 102);
					}else{
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg)? getString(R.string.c_p) : bean.errmsg);
				}
				break;
			default:
				break;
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
	 * Because the screen unregisters in onStop, events posted while it is stopped, for example
	 * while SetNickNameActivity covers it, are not delivered here. onResume registers it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * Only a RESULT_OK from the nickname screen (request 102) closes this screen. Any other result
	 * leaves the user on the password screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==102&&resultCode== Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}

	}
}
