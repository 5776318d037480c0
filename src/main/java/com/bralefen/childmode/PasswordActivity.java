/*
 * Runs one of three child-mode password flows (set, modify or verify), chosen by the "type" extra,
 * on top of the PayPsdInputView digit field. onCreate gives the field a stored password and one of
 * three listeners. The field calls that listener each time the entry reaches full length, and the
 * listener either moves to the next step or finishes. Each success path returns result code 31323,
 * carrying "success" for verify or "pwd" for set and modify. The back key and the top-bar back
 * button both step back through the flow, using the view's stored password and the modify
 * listener's flag to tell which step is showing.
 */
package com.bralefen.childmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.baseui.R;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;

public class PasswordActivity extends BaseActivity {
	private PayPsdInputView passwordInput;
	/**
	 * Read once in onCreate from the "type" extra; onBackPressed and onActivityResult branch on
	 * it.
	 */
	private Type mode;
	/**
	 * Caller-supplied texts kept so that stepping back can restore the first screen.
	 */
	String titleText;
	String contentText;
	String notifyText;

	public enum Type {
		SetPassword, ModifyPassword, VerifyPassword
	}

	/**
	 * Created at the end of onCreate and shared by the delayed clears; onDestroy drops its pending
	 * posts.
	 */
	Handler handler;

	/**
	 * Verify flow: the view holds the stored child-mode password, so a full entry either matches
	 * it and finishes with "success" true, or is rejected and wiped.
	 */
	private PayPsdInputView.onPasswordListener verifyListener = new PayPsdInputView.onPasswordListener() {
		@Override
		public void onPasswordConfirmed(String text) {
			Intent intent = new Intent();
			intent.putExtra("success", true);
			setResult(31323, intent);
			finish();
		}

		@Override
		public void onPasswordEntered(String text) {
			// Reached only when no password is stored; the entry is discarded. The clear is
			// posted, so the text is reset after the current onTextChanged dispatch returns rather
			// than inside it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordInput.clear();
				}
			}, 50);
		}

		@Override
		public void onPasswordMismatch(String oldText, String newText) {
			ToastUtils.showToast(getApplicationContext(), R.string.a0);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordInput.clear();
				}
			}, 50);
		}
	};

	/**
	 * Set flow in two steps: the first full entry becomes the view's password, and the second must
	 * match it before the activity returns it as "pwd".
	 */
	private PayPsdInputView.onPasswordListener setPasswordListener = new PayPsdInputView.onPasswordListener() {
		@Override
		public void onPasswordConfirmed(String text) {
			Intent intent = new Intent();
			intent.putExtra("pwd", passwordInput.getInputText());
			setResult(31323, intent);
			finish();
		}

		@Override
		public void onPasswordEntered(final String text) {
			// The field starts with no password, so the first complete entry lands here and the
			// screen switches to the repeat prompt.
			TextView title = (TextView) findViewById(R.id.m2);
			title.setText(R.string.D0);

			TextView content = (TextView) findViewById(R.id.l2);
			content.setText(R.string.v0);

			// the first entry becomes the password the second entry has to match
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordInput.setPassword(text);
					passwordInput.clear();
				}
			}, 50);

		}

		@Override
		public void onPasswordMismatch(String oldText, String newText) {
			// The first entry stays stored, so the user retries only the repeat step.
			ToastUtils.showToast(getApplicationContext(), R.string.b0);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordInput.clear();
				}
			}, 50);
		}
	};

	/**
	 * Modify flow in three steps: enter the current password (confirmed, confirming false), enter
	 * a new one (entered, since the stored value was emptied), then repeat it (confirmed,
	 * confirming true) to return it as "pwd".
	 */
	class ModifyPasswordListener implements PayPsdInputView.onPasswordListener {
		/**
		 * False while the current password is being checked; true once it has matched.
		 * onBackPressed also reads and resets it.
		 */
		boolean confirming = false;

		@Override
		public void onPasswordConfirmed(String text) {
			if (confirming) {
				Intent intent = new Intent();
				intent.putExtra("pwd", passwordInput.getInputText());
				setResult(31323, intent);
				finish();
			} else {
				confirming = true;

				TextView title = (TextView) findViewById(R.id.m2);
				title.setText(R.string.z0);

				TextView content = (TextView) findViewById(R.id.l2);
				content.setText(R.string.G);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Emptying the stored value makes the next full entry arrive at
						// onPasswordEntered as the new password.
						passwordInput.setPassword("");
						passwordInput.clear();
					}
				}, 50);
			}
		}

		@Override
		public void onPasswordEntered(final String text) {
			// Stored at once so the repeat entry is compared against it.
			passwordInput.setPassword(text);

			TextView title = (TextView) findViewById(R.id.m2);
			title.setText(R.string.C0);

			TextView content = (TextView) findViewById(R.id.l2);
			content.setText(R.string.d0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordInput.clear();
				}
			}, 50);

		}

		@Override
		public void onPasswordMismatch(String oldText, String newText) {
			// Which toast is shown depends on whether the old password or the repeated new one
			// failed to match.
			if (confirming) {
				ToastUtils.showToast(getApplicationContext(), R.string.b0);
			} else {
				ToastUtils.showToast(getApplicationContext(), R.string.a0);
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					passwordInput.clear();
				}
			}, 50);
		}
	}

	private ModifyPasswordListener modifyListener = new ModifyPasswordListener();

	/**
	 * Shown only in verify mode and only when preferences allow a reset. The button opens
	 * ChildModeOpenActivity under request code 31333.
	 */
	private void showOpenChildModeButton() {
		if (!PreferenceManagerLite.canResetChildModePassword()) {
			return;
		}

		findViewById(R.id.e4).setVisibility(View.VISIBLE);
		findViewById(R.id.e4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.clear();
				ChildModeOpenActivity.startForResult(PasswordActivity.this, 31333);
			}
		});
	}

	/**
	 * Starts the activity for a result. The type travels as its ordinal, and onCreate maps it
	 * back.
	 */
	public static void launch(Activity activity, int requestCode, Type type, String title, String content, String notify) {
		Intent intent = new Intent(activity, PasswordActivity.class);
		intent.putExtra("type", type.ordinal());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("notify", notify);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// After a successful reset in verify mode, the stored password is read again so that later
		// entries are checked against the current value.
		if (requestCode == 31333) {
			switch (mode) {
				case VerifyPassword:
					passwordInput.setPasswordAndListener(PreferenceManagerLite.getChildModePassword(), verifyListener);
					break;
			}
		}
	}

	/**
	 * Steps back one stage instead of always closing. In set mode, an empty stored password means
	 * the first step is showing. In modify mode, an empty stored password while confirming means
	 * the new-password step is showing.
	 */
	@Override
	public void onBackPressed() {
		switch (mode) {
			case SetPassword:
				if (TextUtils.isEmpty(passwordInput.getPassword())) {
					finish();
				} else {
					passwordInput.setPassword("");
					passwordInput.clear();

					TextView title = (TextView) findViewById(R.id.m2);
					title.setText(titleText);

					TextView content = (TextView) findViewById(R.id.l2);
					content.setText(contentText);

					TextView notify = (TextView) findViewById(R.id.n2);
					notify.setText(notifyText);
				}
				break;
			case VerifyPassword:
				finish();
				break;
			case ModifyPassword:
				if (modifyListener.confirming) {
					if (TextUtils.isEmpty(passwordInput.getPassword())) {
						TextView title = (TextView) findViewById(R.id.m2);
						title.setText(titleText);

						TextView content = (TextView) findViewById(R.id.l2);
						content.setText(contentText);

						TextView notify = (TextView) findViewById(R.id.n2);
						notify.setText(notifyText);

						// Returning to the first step re-arms the check against the stored
						// password.
						passwordInput.setPassword(PreferenceManagerLite.getChildModePassword());
						modifyListener.confirming = false;
					} else {
						// Going back from the repeat step empties the new password so that the
						// next entry is treated as new again.
						passwordInput.setPassword("");
						passwordInput.clear();

						TextView title = (TextView) findViewById(R.id.m2);
						title.setText(R.string.z0);

						TextView content = (TextView) findViewById(R.id.l2);
						content.setText(R.string.G);
					}
				} else {
					finish();
				}
				break;
			default:
				super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a);
		TopBarView topBarView = (TopBarView) findViewById(R.id.a);
		// Routes the top-bar arrow through the same step-back logic as the system back key.
		topBarView.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		passwordInput = (PayPsdInputView) findViewById(R.id.f);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to VerifyPassword; an ordinal outside the enum's range
			// throws.
			mode = Type.values()[intent.getIntExtra("type", Type.VerifyPassword.ordinal())];
			titleText = intent.getStringExtra("title");
			contentText = intent.getStringExtra("content");
			notifyText = intent.getStringExtra("notify");

			TextView title = (TextView) findViewById(R.id.m2);
			title.setText(titleText);

			TextView content = (TextView) findViewById(R.id.l2);
			content.setText(contentText);

			TextView notify = (TextView) findViewById(R.id.n2);
			notify.setText(notifyText);

			switch (mode) {
				case SetPassword:
					passwordInput.setListener(setPasswordListener);
					break;
				case VerifyPassword:
					passwordInput.setPasswordAndListener(PreferenceManagerLite.getChildModePassword(), verifyListener);
					showOpenChildModeButton();
					break;
				case ModifyPassword:
					passwordInput.setPasswordAndListener(PreferenceManagerLite.getChildModePassword(), modifyListener);
					break;
			}
			passwordInput.requestFocus();
			// The listeners post their clears on this handler.
			handler = new Handler();
		} else {
			// Without an intent no mode can be chosen, so the activity closes.
			Log.e("PasswordActivity", "no intent");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the activity leaves the foreground.
		Utils.hideSoftKeyboard(this, passwordInput.getWindowToken());
	}
}
