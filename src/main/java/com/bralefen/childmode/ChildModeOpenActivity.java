/*
 * Reads the saved child-mode flag to pick its texts and which PasswordActivity step to launch,
 * then acts on that step's answer in onActivityResult. Only an answer with RESULT_PASSWORD and an
 * intent is handled. On success the saved flag is written before the change event is posted, so
 * receivers already see the new setting. A cancelled or failed password step leaves this screen
 * open and nothing changed.
 */
package com.bralefen.childmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

/**
 * Turns child mode on or off. Turning it on sets the password first (PasswordActivity); turning
 * it off needs that password. Either way a verified ChildModeChange is posted, on which the main
 * screen restarts in the new mode. Started for a result (reset), it only sets a new password and
 * returns RESULT_OK.
 */
public class ChildModeOpenActivity extends BaseActivity {

    static final String EXTRA_RESET = "reset_password";
    static final String KEY_PASSWORD = "child_mode_password";
    static final int REQUEST_SET = 1;
    static final int REQUEST_VERIFY = 2;
    static final int RESULT_PASSWORD = 31323;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChildModeOpenActivity.class);
        // A context that is not an Activity has no task to join, so the new activity needs a task
        // of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChildModeOpenActivity.class);
        intent.putExtra(EXTRA_RESET, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the real-name notice layout; its title, message and button texts are all set
        // here.
        setContentView(R.layout.realname_notice_me);
        reset = getIntent().getBooleanExtra(EXTRA_RESET, false);
        ((TextView) findViewById(R.id.realname_title_me)).setText(R.string.childmode_open_title_me);
        TextView message = (TextView) findViewById(R.id.realname_message_me);
        Button action = (Button) findViewById(R.id.realname_action_me);
        boolean on = PreferenceManagerLite.isChildMode();
        if (reset) {
            message.setText(R.string.childmode_reset_me);
            action.setText(R.string.childmode_reset_button_me);
        } else {
            message.setText(on ? R.string.childmode_open_on_me : R.string.childmode_open_off_me);
            action.setText(on ? R.string.childmode_close_button_me : R.string.childmode_open_button_me);
        }
        action.setOnClickListener(v -> {
            // The flag is read again at tap time, not kept from onCreate. Reset mode or child mode
            // off means setting a password; child mode on means verifying the saved one.
            if (reset || !PreferenceManagerLite.isChildMode()) {
                PasswordActivity.launch(this, REQUEST_SET, PasswordActivity.Type.SetPassword,
                        getString(R.string.childmode_set_pwd_title_me), getString(R.string.childmode_set_pwd_content_me), "");
            } else {
                PasswordActivity.launch(this, REQUEST_VERIFY, PasswordActivity.Type.VerifyPassword,
                        getString(R.string.childmode_verify_title_me), "", "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as after a back press, or a missing intent leaves everything
        // as it is.
        if (resultCode != RESULT_PASSWORD || data == null) {
            return;
        }
        if (requestCode == REQUEST_SET) {
            String pwd = data.getStringExtra("pwd");
            if (TextUtils.isEmpty(pwd)) {
                return;
            }
            // The password is saved in both modes; a reset only stores it and hands RESULT_OK to
            // the caller, leaving the mode alone.
            PreferenceManagerLite.setString(KEY_PASSWORD, pwd);
            if (reset) {
                setResult(RESULT_OK);
            } else {
                PreferenceManagerLite.setChildMode(true);
                // Posted as verified, since the password was just set here.
                EventBusManager.getInstance().getBus().post(new ChildModeChange(true, true, true));
            }
            finish();
        } else if (requestCode == REQUEST_VERIFY && data.getBooleanExtra("success", false)) {
            PreferenceManagerLite.setChildMode(false);
            EventBusManager.getInstance().getBus().post(new ChildModeChange(false, true, true));
            finish();
        }
    }
}
