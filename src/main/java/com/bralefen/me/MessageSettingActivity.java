/*
 * Settings screen with toggles for do-not-disturb and message sound, plus entries to two further
 * notification screens. Both toggles read and write their state through UserUtils, and their icons
 * follow that state on create and after each tap. When the screen stops, the current toggle values
 * and the device's time zone offset are sent to the server in one settings map.
 */
package com.bralefen.me;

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

public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView topBar;
	private ImageView dndSwitch, soundSwitch;
	private View notificationEntry;
	private View remindEntry;


	@Override
	public void onClick(View v) {
		// Each toggle flips the stored value and swaps the icon to match; only the do-not-disturb
		// toggle logs analytics events.
		switch (v.getId()) {
		case R.id.dyd:
			if(UserUtils.isDndEnabled()) {
				UserUtils.setDndEnabled(false);
				dndSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "notDisturb_unset");
			}else {
				UserUtils.setDndEnabled(true);
				dndSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
				EventAgentWrapper.onEvent(this, "notDisturb_set");
			}
			break;
		case R.id.dky:
			if(UserUtils.isSoundEnabled()) {
				UserUtils.setSoundEnabled(false);
				soundSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
			}else {
				UserUtils.setSoundEnabled(true);
				soundSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
			}
			break;
		// The two entries open their screens and log an event.
		case R.id.chx:
			startActivity(new Intent(this, NotificationSettingActivity.class));
			EventAgentWrapper.onEvent(this, "notification_enter");
			break;
		case R.id.dln:
			startActivity(new Intent(this, StartLiveNotificationActivity.class));
			EventAgentWrapper.onEvent(this, "showRemind_enter");
			break;
		}
	}

	public void onClickTopLeftListener(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd);
		topBar = (TopBarView)findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
		topBar.titleView.setText(StringUtils.getString(R.string.bb1));
		dndSwitch = (ImageView) findViewById(R.id.dyd);
		soundSwitch = (ImageView) findViewById(R.id.dky);
		notificationEntry = findViewById(R.id.chx);
		remindEntry = findViewById(R.id.dln);
		if(UserUtils.isDndEnabled()) {
			dndSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else {
			dndSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		
		if(UserUtils.isSoundEnabled()) {
			soundSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else {
			soundSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		
		dndSwitch.setOnClickListener(this);
		soundSwitch.setOnClickListener(this);
		notificationEntry.setOnClickListener(this);
		remindEntry.setOnClickListener(this);
	}
	
	@Override
	public void onStop() {
		// Runs on every stop, including when an entry screen covers this one, so the settings are
		// sent each time the screen leaves view.
		Map<String, String> map = new HashMap<String, String>();
		if (UserUtils.isDndEnabled()) {
			map.put("option_dnd", "Y");
		}else {
			map.put("option_dnd", "N");
		}
		
		if (UserUtils.isSoundEnabled()) {
			map.put("setting_sound", "Y");
		}else {
			map.put("setting_sound", "N");
		}
		
		// The raw offset is in milliseconds and excludes daylight saving. Integer division drops
		// the minutes, so 28800000 becomes "+8", -18000000 becomes "-5", and a 5:30 offset becomes
		// "+5".
		map.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset()/1000/60/60));
		UserNetHelper.saveSettings(map);
		super.onStop();
	}

}
