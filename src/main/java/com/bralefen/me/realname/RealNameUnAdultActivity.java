/*
 * A notice screen on the shared realname_notice_me layout, filled with the minor-account title and
 * message; its single button only closes the screen.
 */
package com.bralefen.me.realname;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.ixvavan.kuaiya.R;

/**
 * Shown when the verified real name belongs to a minor: going live is not allowed.
 */
public class RealNameUnAdultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_notice_me);
        ((TextView) findViewById(R.id.realname_title_me)).setText(R.string.realname_unadult_title_me);
        ((TextView) findViewById(R.id.realname_message_me)).setText(R.string.realname_unadult_message_me);
        Button ok = (Button) findViewById(R.id.realname_action_me);
        ok.setText(R.string.realname_ok_me);
        // Finishing returns to the previous screen without setting a result.
        ok.setOnClickListener(v -> finish());
    }
}
