/*
 * Shows a one-action screen on the shared notice layout: a child-mode settings title, a message
 * that child mode is on, and one button that leads to ChildModeOpenActivity.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.childmode.ChildModeOpenActivity;
import com.ixvavan.kuaiya.R;

/**
 * The settings offered while child mode is on: only turning child mode off.
 */
public class ChildModeSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_notice_me);
        ((TextView) findViewById(R.id.realname_title_me)).setText(R.string.childmode_setting_title_me);
        ((TextView) findViewById(R.id.realname_message_me)).setText(R.string.childmode_open_on_me);
        Button action = (Button) findViewById(R.id.realname_action_me);
        action.setText(R.string.childmode_close_button_me);
        // This changes no state itself, and the screen does not finish when it opens
        // ChildModeOpenActivity.
        action.setOnClickListener(v -> ChildModeOpenActivity.start(this));
    }
}
