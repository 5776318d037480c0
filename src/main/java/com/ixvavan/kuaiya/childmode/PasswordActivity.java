package com.ixvavan.kuaiya.childmode;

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
import com.bralefen.childmode.PayPsdInputView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;

/**
 * One screen for three flows chosen by the "type" extra. Success returns result code 31323 with
 * either "success" or the new password in "pwd".
 */
public class PasswordActivity extends BaseActivity {
    public enum Type {
        SetPassword,
        ModifyPassword,
        VerifyPassword,
    }
    private Type type;
    String title;
    String content;
    String notify;

    private PayPsdInputView passwordInput;
    Handler handler;
    
    /**
     * Verify flow: a match returns "success". A wrong entry shows a toast and clears the input
     * after 50 ms.
     */
    private PayPsdInputView.onPasswordListener verifyListener = new PayPsdInputView.onPasswordListener() {
        @Override
        public void onDifference(String oldPas, String newPas) {

            ToastUtils.showToast(getApplicationContext(), R.string.child_mode_password_wrong);
            // handler is only created when onCreate received an intent. Before that, it is null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.clearInput();
                }
            },50);
        }

        @Override
        public void onEqual(String psd) {
            Intent it = new Intent();
            it.putExtra("success", true);
            setResult(31323, it);
            finish();
        }

        @Override
        public void inputFinished(String newPas) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.clearInput();
                }
            },50);
        }
    };

    /**
     * Set flow: the first full entry becomes the compare value, and a second matching entry is
     * returned as "pwd".
     */
    private PayPsdInputView.onPasswordListener setListener = new PayPsdInputView.onPasswordListener() {
        @Override
        public void onDifference(String oldPas, String newPas) {

            ToastUtils.showToast(getApplicationContext(), R.string.child_mode_password_not_match);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.clearInput();
                }
            },50);
        }

        @Override
        public void onEqual(String psd) {
            Intent it = new Intent();
            it.putExtra("pwd", passwordInput.getPasswordString());
            setResult(31323, it);
            finish();
        }

        @Override
        public void inputFinished(final String input) {
            ((TextView)findViewById(R.id.password_title)).setText(R.string.child_mode_confirm_password_title);
            ((TextView)findViewById(R.id.password_content)).setText(R.string.child_mode_confirm_password_content);
            // Installed after the 50 ms delay so the first entry's own completion is not compared
            // against itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.setComparePassword(input);
                    passwordInput.clearInput();
                }
            }, 50);
        }
    };

    /**
     * Modify flow stages: the old password is checked first (confirmStage false), then a new one
     * is entered and confirmed. The same confirmStage flag also picks which error toast to show.
     */
    class ModifyPasswordListener implements PayPsdInputView.onPasswordListener {
        boolean confirmStage = false;
        @Override
        public void onDifference(String oldPas, String newPas) {
            if (confirmStage) {
                ToastUtils.showToast(getApplicationContext(), R.string.child_mode_password_not_match);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.child_mode_password_wrong);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.clearInput();
                }
            }, 50);
        }

        @Override
        public void onEqual(String psd) {
            if (confirmStage) {
                Intent it = new Intent();
                it.putExtra("pwd", passwordInput.getPasswordString());
                setResult(31323, it);
                finish();
            } else {
                confirmStage = true;
                ((TextView)findViewById(R.id.password_title)).setText(R.string.child_mode_new_password_title);
                ((TextView)findViewById(R.id.password_content)).setText(R.string.child_mode_new_password_content);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the compare value makes the next full entry go to
                        // inputFinished, which records it as the new password.
                        passwordInput.setComparePassword("");
                        passwordInput.clearInput();
                    }
                }, 50);
            }
        }

        @Override
        public void inputFinished(String newPas) {
            passwordInput.setComparePassword(newPas);
            ((TextView)findViewById(R.id.password_title)).setText(R.string.child_mode_confirm_new_password_title);
            ((TextView)findViewById(R.id.password_content)).setText(R.string.child_mode_confirm_new_password_content);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordInput.clearInput();
                }
            }, 50);
        }
    }
    private ModifyPasswordListener modifyListener = new ModifyPasswordListener();

    /**
     * Only offered while child mode is open. The reset screen returns through request code 31333.
     */
    private void setupResetEntry() {
        if (PreferenceManagerLite.isChildModeOpen()) {
            findViewById(R.id.forget_password).setVisibility(View.VISIBLE);
            findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordInput.clearInput();
                    ChildModeOpenActivity.startForResult(PasswordActivity.this, 31333);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful reset, verification restarts against the freshly stored password.
        if (resultCode == RESULT_OK && requestCode == 31333) {
            switch (type) {
                case VerifyPassword:
                    passwordInput.startCompare(PreferenceManagerLite.getChildModePassword(), verifyListener);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty compare password means the user is still on the first entry stage, so back
        // leaves the screen. Otherwise, back steps back one stage.
        switch (type) {
            case SetPassword:
                if (TextUtils.isEmpty(passwordInput.getComparePassword())) {
                    finish();
                } else {
                    passwordInput.setComparePassword("");
                    passwordInput.clearInput();
                    ((TextView)findViewById(R.id.password_title)).setText(title);
                    ((TextView)findViewById(R.id.password_content)).setText(content);
                    ((TextView)findViewById(R.id.password_notify)).setText(notify);
                }
                break;
            case ModifyPassword:
                // In the modify confirm stage, an empty compare value means the user is entering
                // the new password, so back returns to checking the old one. A set value means the
                // user is confirming, so back returns to entering the new one.
                if (modifyListener.confirmStage) {
                    if (TextUtils.isEmpty(passwordInput.getComparePassword())) {
                        ((TextView)findViewById(R.id.password_title)).setText(title);
                        ((TextView)findViewById(R.id.password_content)).setText(content);
                        ((TextView)findViewById(R.id.password_notify)).setText(notify);
                        passwordInput.setComparePassword(PreferenceManagerLite.getChildModePassword());
                        modifyListener.confirmStage = false;
                    } else {
                        passwordInput.setComparePassword("");
                        passwordInput.clearInput();
                        ((TextView)findViewById(R.id.password_title)).setText(R.string.child_mode_new_password_title);
                        ((TextView)findViewById(R.id.password_content)).setText(R.string.child_mode_new_password_content);
                    }
                } else {
                    finish();
                }
                break;
            case VerifyPassword:
                finish();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_password);


        TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        passwordInput = (PayPsdInputView) findViewById(R.id.password_input);

        Intent data = getIntent();
        if (data != null) {
            // The enum ordinal is passed as the type. An out-of-range value throws, and a missing
            // extra defaults to VerifyPassword.
            type = Type.values()[data.getIntExtra("type", Type.VerifyPassword.ordinal())];
            title = data.getStringExtra("title");
            content = data.getStringExtra("content");
            notify = data.getStringExtra("notify");
            ((TextView)findViewById(R.id.password_title)).setText(title);
            ((TextView)findViewById(R.id.password_content)).setText(content);
            ((TextView)findViewById(R.id.password_notify)).setText(notify);
            switch (type) {
                case SetPassword:
                    passwordInput.setPasswordListener(setListener);
                    break;
                case ModifyPassword:
                    passwordInput.startCompare(PreferenceManagerLite.getChildModePassword(), modifyListener);
                    break;
                case VerifyPassword:
                    passwordInput.startCompare(PreferenceManagerLite.getChildModePassword(), verifyListener);
                    setupResetEntry();
                    break;
            }
            passwordInput.requestFocus();
            handler = new Handler();
        } else {
            Log.e("PasswordActivity", "no intent");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending clearInput posts so they cannot touch the view after destroy. This would
        // throw if onCreate had finished without an intent.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideSoftInput(this, passwordInput.getWindowToken());
    }

    /**
     * Callers get their result through onActivityResult with resultCode 31323, not RESULT_OK.
     */
    public static void start(Activity activity, int requestCode, Type type, String title, String content, String notify) {
        Intent it = new Intent(activity, PasswordActivity.class);
        it.putExtra("type", type.ordinal());
        it.putExtra("title", title);
        it.putExtra("content", content);
        it.putExtra("notify", notify);
        activity.startActivityForResult(it, requestCode);
    }
}
