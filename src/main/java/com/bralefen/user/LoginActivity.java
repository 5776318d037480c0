/*
 * A sign-in screen for a phone number and password. Text watchers copy each field into the mobile,
 * password and captcha strings, and the mobile and password strings also drive the login and clear
 * buttons. doLogin checks the network, the password length and any visible captcha, then sends a
 * request with an MD5 hash of the password through UserNetHelper with no callback. Results come
 * back later as UserBean events on EventBus, which onEventMainThread handles by type and errno.
 * Other screens are opened with request codes 100, 101 and 102, and onActivityResult handles their
 * results.
 */
package com.bralefen.user;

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
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.CustomDialogConfirmV2;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.BannedActivity;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestLoginParams;
import com.ixvavan.kuaiya.user.safety.DoUnsuspendActivity;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ValidateUtils;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.ixvavan.kuaiya.user.WangjimimaActivity;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText mobileEdit;
	private EditText passwordEdit;
	private TextView clearButton;
	private TextView togglePasswordButton;
	private EditText captchaEdit;
	private LinearLayout captchaLayout;
	private SimpleDraweeView captchaView;
	private TextView regionText;
	private ImageView refreshCaptchaButton;
	private Button loginButton;
	private TextView forgetPasswordView;
	private TextView registerView;
	private TextView agreementView;

	/**
	 * These strings mirror the EditText contents through the watchers, and the rest of the class
	 * reads them instead of the views, so a field that bypasses its watcher would go unseen.
	 */
	private String mobile = "";
	private String password = "";
	private String captcha = "";
	/**
	 * These start from the defaults and can be replaced by intent extras in onCreate or by the
	 * entry picked from the number list (request 102); refreshRegionText shows mbcode.
	 */
	private String mbcode = StringUtilsLite.getDefaultMobileCode();
	private String mbregion = StringUtilsLite.getDefaultMobileRegion();

	/**
	 * Set from the "login_type" extra. Values 1 and 3 change the register and forget-password
	 * extras, skip the weak-password screen and hand unhandled login errors back to the caller
	 * instead of showing a toast.
	 */
	private int loginType = 0;
	private View loadingView;
	private TextView backButton;

	private Animation rotateAnimation;

	private TextWatcher mobileWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mobile = s.toString();
			updateLoginButton();
			updateClearButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The button needs only a non-empty mobile and password; password length and captcha are
	 * checked later in doLogin.
	 */
	private void updateLoginButton() {
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}

	
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			password = s.toString();
			updateLoginButton();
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
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The check compares against the shared PasswordTransformationMethod instance, so any other
	 * method counts as visible. Both branches move the cursor after the last character.
	 */
	private void togglePasswordVisibility() {
		if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordEdit.setSelection(passwordEdit.length());
			togglePasswordButton.setBackgroundResource(R.drawable.bhh);
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordEdit.setSelection(passwordEdit.length());
			togglePasswordButton.setBackgroundResource(R.drawable.bew);
		}
	}

	/**
	 * Must run after setContentView. The loading view starts hidden. A hidden agreement uses
	 * INVISIBLE, so it still takes up its layout space.
	 */
	private void initView() {
		loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
		hideLoading();

		backButton = (TextView) findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn);
		backButton.setOnClickListener(this);

		regionText = (TextView) findViewById(R.id.c_g);
		regionText.setOnClickListener(this);

		mobileEdit = (EditText) findViewById(R.id.c_e);
		mobileEdit.addTextChangedListener(mobileWatcher);

		passwordEdit = (EditText) findViewById(R.id.cy8);
		passwordEdit.addTextChangedListener(passwordWatcher);
		
		captchaEdit = (EditText) findViewById(R.id.a6u);
		captchaEdit.addTextChangedListener(captchaWatcher);

		clearButton = (TextView) findViewById(R.id.a69);
		clearButton.setOnClickListener(this);

		togglePasswordButton = (TextView) findViewById(R.id.cya);
		togglePasswordButton.setOnClickListener(this);

		captchaLayout = (LinearLayout) findViewById(R.id.a6w);
		captchaView = (SimpleDraweeView) findViewById(R.id.a6v);
		refreshCaptchaButton = (ImageView) findViewById(R.id.d2j);

		agreementView = (TextView) findViewById(R.id.ey);
		if (PrivacyConfig.instance.shouldHideAgreement()) {
			agreementView.setVisibility(View.INVISIBLE);
		}
		AgreementTextUtils.applyAgreementText(this, agreementView, getResources().getColor(R.color.a_z));

		// This rotation spins the refresh button while a captcha request is pending; the captcha
		// event (type 16) clears it.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.cp);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

		refreshCaptchaButton.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.c41);
		loginButton.setOnClickListener(this);

		forgetPasswordView = (TextView) findViewById(R.id.asa);
		forgetPasswordView.setOnClickListener(this);

		registerView = (TextView) findViewById(R.id.aya);
		registerView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.qihoo.qchatkit.R.id.top_bar_left_btn:
				onBackPressed();
				break;
			case R.id.c_g:
				openPhoneNumberList();
				break;
			// Each tap sends a new request; loading is shown inside doLogin only after validation
			// passes.
			case R.id.c41:
				EventAgentWrapper.onEvent(this, "login_click_phone");
				doLogin();
				break;
			case R.id.a69:
				mobileEdit.setText("");
				break;
			case R.id.aya:
				// When registration is closed, a notice appears and no screen opens. Otherwise
				// loginType 1 maps to extra type 2 and 3 to type 3, and any other value sends no
				// type.
				if(PreferenceManagerLite.isRegisterClosed()){
					showRegisterClosedDialog();
					return;
				}
				Intent registerIntent = new Intent(this, RegisterActivity.class);
				if (loginType == 1) {
					registerIntent.putExtra("type", 2);
				} else if (loginType == 3) {
					registerIntent.putExtra("type", 3);
				}
				startActivityForResult(registerIntent, 101);
				break;
			case R.id.asa:
				openForgetPassword();
				break;
			case R.id.d2j:
				// A captcha needs a number, so with an empty mobile only a toast appears and the
				// button does not spin.
				if (TextUtils.isEmpty(mobile)) {
					ToastUtils.showToast(LoginActivity.this, (getString(R.string.bfu)));
				} else {
					refreshCaptchaButton.startAnimation(rotateAnimation);
					requestCaptcha();
				}
				break;
			case R.id.cya:
				togglePasswordVisibility();
				break;
		}
	}

	/**
	 * The null callback means the image URL arrives only as a type 16 UserBean event.
	 */
	private void requestCaptcha() {
		UserNetHelper.getCaptcha(buildMobileNumber(), mbregion, mbcode, null);
	}

	/**
	 * A number that already starts with "+" is sent unchanged. Otherwise mbcode is put in front:
	 * with mbcode "86" and mobile "123" the result is "86123"; an empty mbcode gives "123".
	 */
	private String buildMobileNumber() {
		if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
			return mobile;
		}

		String prefix = TextUtils.isEmpty(mbcode) ? "" : mbcode;
		return prefix + mobile;
	}

	private void openForgetPassword(){
		Intent forgetIntent = new Intent(this, WangjimimaActivity.class);
		// The trimmed-length check leaves out a mobile that holds only spaces.
		if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
			forgetIntent.putExtra("mobile", mobile);
		}
		if (!TextUtils.isEmpty(mbregion)) {
			forgetIntent.putExtra("mbregion", mbregion);
		}
		if (!TextUtils.isEmpty(mbcode)) {
			forgetIntent.putExtra("mbcode", mbcode);
		}
		if(loginType==3 ||loginType==1 ){
			forgetIntent.putExtra("from", "switchaccount");
		}
		startActivity(forgetIntent);
	}

	private void openPhoneNumberList() {
		Intent selectLocationIntent = new Intent(this, PhoneNumberListActivity.class);
		this.startActivityForResult(selectLocationIntent, 102);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 100 is the password-change screen and 101 the register screen; an OK from either
		// completes sign-in. A cancel from 101 closes this screen too and passes on the register
		// screen's data when it has any.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				onLoginSuccess();
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				onLoginSuccess();
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					setResult(RESULT_CANCELED, data);
				}
				finish();
			}
		} else if (requestCode == 102) {
			// 102 is the number list; the picked bean replaces both region and code, and a missing
			// bean keeps the old values.
			if (resultCode == RESULT_OK && data != null) {
				PhoneNumberBean bean = data.getParcelableExtra("bean");
				if (bean != null) {
					mbregion = bean.zh;
					mbcode = bean.codes;
					refreshRegionText();
				}
			}
		}
	}

	/**
	 * Clears the auth flag, runs the shared after-login step, then returns RESULT_OK to whoever
	 * started this screen.
	 */
	private void onLoginSuccess() {
		UserBean.needAuth = false;
		Utils.afterLogin(this);
		setResult(RESULT_OK);
		finish();
	}

	private void doLogin() {
		boolean isNetEnable = HttpUtilsLite.isNetworkAvailable(LoginActivity.this);
		if(!isNetEnable){
			ToastUtils.showToast(LoginActivity.this, (getString(com.qihoo.qchat.R.string.network_disabled)));
			return;
		}

		// Checks run in a fixed order: network, then password length, then captcha, but the
		// captcha only when its layout is on screen. That layout is shown only after certain login
		// errors.
		if (!ValidateUtils.isPasswordLengthValid(password)) {
			ToastUtils.showToast(LoginActivity.this, (getString(R.string.c06)));
			return;
		}
		if (captchaLayout.isShown() && TextUtils.isEmpty(captcha)) {
			ToastUtils.showToast(LoginActivity.this, (getString(R.string.crk)));
			return;
		}

		showLoading();

		UserRequestLoginParams params = new UserRequestLoginParams();
		params.mobile = buildMobileNumber();
		// Only the MD5 hash of the password goes into the params, never the typed text; the
		// captcha is sent as typed, and may be empty.
		params.password = MD5Util.md5(password);
		params.captcha = captcha;
		params.mbregion = mbregion;
		params.mbcode = mbcode;
		params.loginType = loginType;
		params.touristNickName = OptimizeService.getTouristNickName();
		params.liveUserId = OptimizeService.getLiveUserId();
		// The null callback means the result arrives as a type 15 event, and that handler hides
		// the loading view shown above.
		UserNetHelper.login(params, null);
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

	private void refreshRegionText() {
		regionText.setText(mbcode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or unreadable extra leaves the field defaults in place; any exception here is
		// ignored.
		try {
			Intent intent = getIntent();
			if (intent.hasExtra("mobile")) {
				this.mobile = intent.getStringExtra("mobile");
			}
			if (intent.hasExtra("mbregion")) {
				this.mbregion = intent.getStringExtra("mbregion");
			}
			if (intent.hasExtra("mbcode")) {
				this.mbcode = intent.getStringExtra("mbcode");
			}
		} catch (Exception e) {
		}


		// Registering before the layout exists is fine because events are handled on the main
		// thread, which is busy with onCreate until it returns.
		if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().register(this);
		}
		setContentView(R.layout.d9);
		if(getIntent().hasExtra("login_type"))
			loginType=getIntent().getIntExtra("login_type",0);
		UserUtils.getInstance();
		initView();
		refreshRegionText();

		// setText fires mobileWatcher, which touches loginButton and clearButton, so this must
		// come after initView.
		if (!TextUtils.isEmpty(mobile)) {
			mobileEdit.setText(mobile);
			mobileEdit.setSelection(mobileEdit.getText().length());
		}
	}

	@Override
	protected void onDestroy() {
		if (EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Both handled types return early while the activity is finishing or the destroyed flag is
	 * set, so views are not touched after teardown.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean user) {
		if (this.isFinishing())
			return;

		switch (user.type) {
			// captcha image result
			case 16:
				if(destroyed){
					return;
				}
				refreshCaptchaButton.clearAnimation();

				// A rand query parameter set to the uptime is added so each refresh gets a
				// different URL. With "…/img?id=1" it appends "&rand=…", and with "…/img" it
				// appends "?rand=…".
				if (user.errno == 0 && !TextUtils.isEmpty(user.captcha)) {
					if (user.captcha.contains("?")) {
						user.captcha = user.captcha + "&rand=" + SystemClock.uptimeMillis();
					} else {
						user.captcha = user.captcha + "?rand=" + SystemClock.uptimeMillis();
					}
					FrescoImageLoader.getInstance().loadImage(captchaView, user.captcha, "captcha");

				}
				break;
			// login result
			case 15:
				if(destroyed){
					return;
				}
				
				hideLoading();
				// Loading is hidden before any branch, so each outcome below leaves the screen
				// usable.
				if (user.errno == 0) {
					// A weak password with loginType other than 1 and 3 opens the password-change
					// screen under request 100; sign-in completes only when that screen returns
					// OK.
					if (user.anchorBean != null && user.anchorBean.weak && (loginType != 1 && loginType != 3)) {
						Intent intent = new Intent(this, ModifyPwdActivity.class);
						if (!TextUtils.isEmpty(mobile)) {
							intent.putExtra("mobile", mobile);
						}
						startActivityForResult(intent, 100);
					} else {
						onLoginSuccess();
					}
				}else if (user.errno == 1122
					|| user.errno == 1120
					|| user.errno == 1010) {

					// Errnos 1122, 1120 and 1010 show the captcha row and fetch a new image. Errno
					// 1120 also clears the typed captcha, and since doLogin then finds the captcha
					// empty, a new one must be typed.
					if ( user.errno == 1120) {
						captchaEdit.setText(null);
					}
					ToastUtils.showToast(LoginActivity.this, user.errmsg);
					captchaLayout.setVisibility(View.VISIBLE);
					requestCaptcha();
				} else if (user.errno == 1142) {
					// For errno 1142, the screen stays open until this dialog is dismissed, and
					// then it ends with result code 200. Touches outside the dialog do not dismiss
					// it.
					final CustomDialog dialog = new CustomDialog(LoginActivity.this, com.qihoo.qchatkit.R.style.CustomDialog, com.qihoo.qchatkit.R.layout.dialog_account_locked);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setDismissListener(new CustomDialog.DismissListener() {
						@Override
						public void onDismiss() {
							dialog.dismiss();
							finishWithResult(true);
						}

						@Override
						public void onTrigger(Object o) {

						}

						@Override
						public void onCancel() {

						}
					});
					dialog.show();
				} else if (user.errno == 1143) {
					// Errno 1143 hides the captcha row and ends at once with result code 200, with
					// no dialog.
					if (captchaLayout != null && captchaLayout.isShown()) {
						captchaLayout.setVisibility(View.GONE);
					}
					finishWithResult(true);
				} else if(user.errno == 1147){

					// Errno 1147 opens the unsuspend screen on top and leaves this screen open.
					Intent activity = new Intent(LoginActivity.this,DoUnsuspendActivity.class);
					activity.putExtra("mobile","login");
					startActivity(activity);

				}else if(user.errno == 1105){
					// Errno 1105 checks the top activity name so a second BannedActivity is not
					// stacked on one already shown. The early return skips the break, with the
					// same effect.
					if (LoginManager.isBanNoticeEnabled()) {
						if(!TextUtils.equals(Utils.getTopActivityName(this), "com.bralefen.me.BannedActivity")){
							BannedActivity.start(this, user);
						}
					}
					return;
				} else {
					// Any other errno returns errorMsg and errorno to the caller as
					// RESULT_CANCELED for loginType 1 or 3. Otherwise it shows errmsg, or a
					// generic string when errmsg is empty.
					if(loginType == 1 || loginType == 3){
						Intent intent = new Intent();
						intent.putExtra("errorMsg", user.errmsg);
						intent.putExtra("errorno", user.errno);
						setResult(RESULT_CANCELED, intent);
						finish();
					}else{
						ToastUtils.showToast(LoginActivity.this, TextUtils.isEmpty(user.errmsg) ? getString(R.string.b54) : user.errmsg);
					}

				}
				break;
			// Type 45 closes the screen without setting a result.
			case 45:
				finish();
				break;
			default:
				break;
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
	 * Uses result code 200, which is neither RESULT_OK nor RESULT_CANCELED, so callers must test
	 * for 200. Blank values are left out, as in openForgetPassword. Every caller here passes true,
	 * so type 1 is always set.
	 */
	private void finishWithResult(boolean merged) {
		Intent data = new Intent();
		if (merged) {
			data.putExtra("type", 1);
		}
		if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
			data.putExtra("mobile", mobile);
		}
		if (!TextUtils.isEmpty(mbregion)) {
			data.putExtra("mbregion", mbregion);
		}
		if (!TextUtils.isEmpty(mbcode)) {
			data.putExtra("mbcode", mbcode);
		}
		data.putExtra("login_type", loginType);
		setResult(200, data);
		finish();
	}

	/**
	 * A fixed notice with one confirm button; the screen stays open so another sign-in method can
	 * be chosen.
	 */
	private void showRegisterClosedDialog() {
		CustomDialogConfirmV2 dialog = new CustomDialogConfirmV2(this);
		dialog.setTitleText("温馨提示");
		dialog.setContentText("非常抱歉，因为系统维护，目前暂时不支持新账号注册。请您使用微信、手机号等登录。");
		dialog.setConfirmText("知道了");
		dialog.show();
	}
}
