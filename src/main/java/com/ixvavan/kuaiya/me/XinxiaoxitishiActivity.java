/*
 * Settings screen for the do-not-disturb and sound switches, with entries that open the
 * notification and live-start reminder screens. Each switch reads and writes its state through
 * UserUtils and swaps its image between b5y while enabled and b5x while disabled. onStop sends
 * both flags and the device's whole-hour UTC offset to the server through
 * UserNetHelper.uploadSettings.
 */
package com.ixvavan.kuaiya.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.base.BaseActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class XinxiaoxitishiActivity extends BaseActivity implements View.OnClickListener {

    private TopBarView topBar;
    private ImageView dndSwitch, soundSwitch;
    private View notificationItem, remindItem;

    public void onClickTopLeftListener(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cy);
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleText.setText(StringUtils.getString(R.string.b4q));
        dndSwitch = (ImageView) findViewById(R.id.d55);
        soundSwitch = (ImageView) findViewById(R.id.cts);
        notificationItem = findViewById(R.id.bwa);
        remindItem = findViewById(R.id.cu_);
        // The switch images are set from the saved flags before any click, so the screen opens
        // showing the current state.
        if (UserUtils.isDndEnabled()) {
            dndSwitch.setImageResource(R.drawable.b5y);
        } else {
            dndSwitch.setImageResource(R.drawable.b5x);
        }
        if (UserUtils.isSoundEnabled()) {
            soundSwitch.setImageResource(R.drawable.b5y);
        } else {
            soundSwitch.setImageResource(R.drawable.b5x);
        }
        dndSwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        remindItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening either sub-screen stops this activity, which runs onStop and uploads the
            // settings before the new screen appears.
            case R.id.bwa:
                startActivity(new Intent(this, TongzhiActivity.class));
                EventAgentWrapper.onEvent(this, "notification_enter");
                break;
            case R.id.cu_:
                startActivity(new Intent(this, StartLiveNotificationActivity.class));
                EventAgentWrapper.onEvent(this, "showRemind_enter");
                break;
            // Flips the saved do-not-disturb flag, updates the image to match, and logs a set or
            // unset event.
            case R.id.d55:
                if (UserUtils.isDndEnabled()) {
                    UserUtils.setDndEnabled(false);
                    dndSwitch.setImageResource(R.drawable.b5x);
                    EventAgentWrapper.onEvent(this, "notDisturb_unset");
                } else {
                    UserUtils.setDndEnabled(true);
                    dndSwitch.setImageResource(R.drawable.b5y);
                    EventAgentWrapper.onEvent(this, "notDisturb_set");
                }
                break;
            // Flips the saved sound flag and updates the image. No event is logged for this
            // switch.
            case R.id.cts:
                if (UserUtils.isSoundEnabled()) {
                    UserUtils.setSoundEnabled(false);
                    soundSwitch.setImageResource(R.drawable.b5x);
                } else {
                    UserUtils.setSoundEnabled(true);
                    soundSwitch.setImageResource(R.drawable.b5y);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        // Runs every time the screen stops, so the settings are uploaded whether or not anything
        // changed. Each flag is sent as "Y" or "N".
        Map<String, String> params = new HashMap<String, String>();
        if (UserUtils.isDndEnabled()) {
            params.put("option_dnd", "Y");
        } else {
            params.put("option_dnd", "N");
        }
        if (UserUtils.isSoundEnabled()) {
            params.put("setting_sound", "Y");
        } else {
            params.put("setting_sound", "N");
        }
        // The raw offset is in milliseconds and leaves out daylight saving time. Integer division
        // keeps whole hours only, and %+d always writes a sign. For example, UTC+8 gives 28800000
        // / 3600000 = "+8", UTC+5:30 gives "+5", and UTC-3 gives "-3".
        params.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
        UserNetHelper.uploadSettings(params);
        super.onStop();
    }

}
