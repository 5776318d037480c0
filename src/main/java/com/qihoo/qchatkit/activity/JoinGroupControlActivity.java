/*
 * Forwards the activity's life cycle to one JionGroupViewControl built for the group id. The
 * control's layout becomes the content view before its onCreate runs, back presses go to it first,
 * and it is destroyed before the activity.
 */
package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.qchatkit.common.JionGroupViewControl;
import com.qihoo.qchatkit.config.Constant;

/**
 * The group notices ("chat_id"): hosts the join-request list page (JionGroupViewControl), where
 * the owner or an admin accepts a request.
 */
public class JoinGroupControlActivity extends Activity {
    public static final String EXTRA_CHAT_ID = "chat_id";

    private JionGroupViewControl mControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mControl = new JionGroupViewControl(this, Constant.ChatViewType.PORTRAIT, getIntent().getLongExtra(EXTRA_CHAT_ID, 0L));
        setContentView(mControl.getLayout());
        mControl.onCreate();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when the control doesn't handle it.
        if (!mControl.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mControl.onDestroy();
        super.onDestroy();
    }
}
