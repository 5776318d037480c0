/*
 * A notice screen on the shared realname_notice_me layout that either confirms a verified real
 * name or explains why verification is needed and opens the input step. The message depends on the
 * "from" extra passed through start. A successful result from ZhimaVerificationInputActivity is
 * passed on unchanged to this screen's own caller before it closes.
 */
package com.bralefen.me.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

/**
 * Tells a user who has not verified a real name why it is needed ("from": 1 before going live or a
 * PK, 2 when a live stream was stopped for it) and starts the verification. A verified user only
 * sees that the name is verified.
 */
public class UnApplyRealNameActivity extends BaseActivity {

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_BACK_TO_LIVE = "back_to_live";
    public static final int FROM_GO_LIVE = 1;
    public static final int FROM_LIVE_STOPPED = 2;
    static final int REQUEST_VERIFY = 1;

    public static void start(Context context) {
        // A from value of 0 matches neither constant and shows the general message.
        start(context, 0, false);
    }

    public static void start(Context context, int from) {
        start(context, from, false);
    }

    /** @param backToLive the caller was about to go live and expects to be returned to */
    public static void start(Context context, int from, boolean backToLive) {
        Intent intent = new Intent(context, UnApplyRealNameActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_BACK_TO_LIVE, backToLive);
        // Starting an activity from a non-Activity context, such as the application, requires a
        // new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_notice_me);
        TextView title = (TextView) findViewById(R.id.realname_title_me);
        TextView message = (TextView) findViewById(R.id.realname_message_me);
        Button action = (Button) findViewById(R.id.realname_action_me);
        title.setText(R.string.realname_title_me);
        // Verified users get an OK button that just closes the screen, and the rest of the setup
        // is skipped.
        if (UserUtilsLite.isRealnameVerified()) {
            message.setText(R.string.realname_verified_me);
            action.setText(R.string.realname_ok_me);
            action.setOnClickListener(v -> finish());
            return;
        }
        int from = getIntent().getIntExtra(EXTRA_FROM, 0);
        // Only FROM_LIVE_STOPPED gets the stopped-stream text; 0 and FROM_GO_LIVE share the
        // general one.
        message.setText(from == FROM_LIVE_STOPPED ? R.string.realname_live_blocked_me : R.string.realname_message_me);
        action.setText(R.string.realname_action_me);
        action.setOnClickListener(v -> {
            // The input step opens only where the Alipay package is installed; otherwise a toast
            // is shown and the screen stays open.
            if (ZhimaVerificationInputActivity.isSupported(getPackageManager())) {
                startActivityForResult(new Intent(this, ZhimaVerificationInputActivity.class), REQUEST_VERIFY);
            } else {
                ToastUtils.showToast(this, getString(R.string.realname_need_alipay_me));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY && resultCode == RESULT_OK) {
            // The name and ID card extras from the input step go back to this screen's caller with
            // RESULT_OK; a cancelled input leaves this screen open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
