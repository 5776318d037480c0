/*
 * Shows the user's notification switches, each read from and written straight to UserUtils, and
 * sends the user to the system notification settings when those are off. A switch can only be
 * turned on while system notifications are enabled; otherwise a dialog offers to open the app's
 * system settings page. The banner row and the dialog record in notificationClickSource which path
 * opened those settings. onResume compares the current system state with the one captured in
 * onCreate to show a one-time toast and log the matching event. Each onStop sends all options plus
 * the device time zone to the server.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 通知设置
 */
public class NotificationSettingActivity extends BaseFragmentActivity implements View.OnClickListener{

		
	private TopBarView topBar;
	private ImageView noticeToggle;
	private ImageView replyToggle;
	private ImageView followToggle;
	private ImageView messageToggle;
	private ImageView privateLetterToggle;
	private ImageView mentionToggle;
	private RelativeLayout instationSettingRow;
	private RelativeLayout startLiveRow;
	private RelativeLayout pushBannerRow;
	/**
	 * Captured in onCreate; onResume uses it to detect that system notifications were switched on
	 * while this screen was open, then sets it to true so the toast fires only once.
	 */
	private boolean notificationEnabledAtStart = true;
	// 0-没打开，1-从设置选项卡打开的， 2-从弹窗打开的
	private int notificationClickSource = 0;

	/*
	 * 用于打开系统应用页
	 */
	private void openAppNotificationSettings(Context context) {
		// Opens the system page for this app, where the user can enable notifications; onResume
		// checks the system state again when the user comes back.
		Intent intent = new Intent();
		// NEW_TASK lets startActivity succeed when the given context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and up use the public app-details action keyed by a package: URI; older releases
		// fall back to the settings app's InstalledAppDetails component, with the package name
		// passed as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(intent);
	}

	private void openStartLiveActivity() {
		Intent intent = new Intent(this, StartLiveNotificationActivity.class);
		startActivity(intent);
	}

	/**
	 * Must run after setContentView, since every lookup searches the inflated layout; a missing id
	 * would give null and fail on the first setImageResource or setOnClickListener.
	 */
	private void initViews() {
		topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
		topBar.titleView.setText(StringUtils.getString(R.string.bao));
		noticeToggle = (ImageView)findViewById(R.id.dxu);
		replyToggle = (ImageView)findViewById(R.id.dxj);
		followToggle = (ImageView)findViewById(R.id.dxk);
		messageToggle = (ImageView)findViewById(R.id.dy2);
		privateLetterToggle = (ImageView)findViewById(R.id.dyb);
		instationSettingRow = (RelativeLayout) findViewById(R.id.d8m);
		mentionToggle = (ImageView) findViewById(R.id.dxh);
		startLiveRow = (RelativeLayout) findViewById(R.id.bk1);
		pushBannerRow = (RelativeLayout)findViewById(R.id.chv);
		
		// Each switch image mirrors its stored option once, at creation; after that only onClick
		// changes the images.
		if(UserUtils.isOptionSixin()){
			privateLetterToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else{
			privateLetterToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		if(UserUtils.isOptionNotice()){
			noticeToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else{
			noticeToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		if(UserUtils.isOptionReply()){
			replyToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else{
			replyToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		if(UserUtils.isOptionFollow()){
			followToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else{
			followToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		if(UserUtils.isOptionMessage()){
			messageToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else{
			messageToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		if (UserUtils.isOptionMention()) {
			mentionToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		} else {
			mentionToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		
		// All switches and rows share this activity as listener; onClick tells them apart by view
		// id.
		noticeToggle.setOnClickListener(this);
		replyToggle.setOnClickListener(this);
		followToggle.setOnClickListener(this);
		messageToggle.setOnClickListener(this);
		privateLetterToggle.setOnClickListener(this);
		instationSettingRow.setOnClickListener(this);
		mentionToggle.setOnClickListener(this);
		startLiveRow.setOnClickListener(this);
		pushBannerRow.setOnClickListener(this);
	}

	/**
	 * Shown when the user tries to turn a switch on while system notifications are off, and the
	 * switch stays off. Tapping outside does not dismiss it, so one of the two buttons must be
	 * pressed.
	 */
	public void showEnableNotificationDialog(){
		CustomDialogNew cdn=new CustomDialogNew(this);
		cdn.setContentText("第一时间获得主播动态、私信聊天、好友动态等消息通知");
		cdn.setCancelText("下次再说");
		cdn.setConfirmText("立即开启");
		cdn.setCanceledOnTouchOutside(false);
		cdn.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void Trigger(Object o) {
			}

			@Override
			public void onClickCancel() {
				EventAgentWrapper.onEvent(NotificationSettingActivity.this,"push_new_pop_click_no");
			}

			@Override
			public void onCLickOk() {
				// Marks the dialog as the path, so onResume logs the dialog-specific open event if
				// notifications come back enabled.
				notificationClickSource = 2;
				EventAgentWrapper.onEvent(NotificationSettingActivity.this,"push_new_pop_click");
				openAppNotificationSettings(NotificationSettingActivity.this);
			}
		});
		cdn.show();
		// Logged once per call, right after show, whichever button is pressed later.
		EventAgentWrapper.onEvent(NotificationSettingActivity.this,"push_new_pop_dispaly");
	}

	
	/**
	 * Each switch follows one pattern: turning it off always succeeds and is saved at once.
	 * Turning it on first checks the system notification state; if that is off, the dialog is
	 * shown instead and both the option and the image stay unchanged. Most switches also log a set
	 * or unset event, but the notice switch logs none.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dxu:
			if(UserUtils.isOptionNotice()){
				UserUtils.setOptionNotice(false);
				noticeToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
			}else{
				if (!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
					showEnableNotificationDialog();
				} else {
					UserUtils.setOptionNotice(true);
					noticeToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
				}
			}
			break;
		case R.id.dxj:
			if(UserUtils.isOptionReply()){
				UserUtils.setOptionReply(false);
				replyToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "commentRemind_unset");
			}else{
				if (!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
					showEnableNotificationDialog();
				} else {
					UserUtils.setOptionReply(true);
					replyToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
					EventAgentWrapper.onEvent(this, "commentRemind_set");
				}
			}
			break;
		case R.id.dxk:
			if(UserUtils.isOptionFollow()){
				UserUtils.setOptionFollow(false);
				followToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "followRemind_unset");
			}else{
				if (!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
					showEnableNotificationDialog();
				} else {
					UserUtils.setOptionFollow(true);
					followToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
					EventAgentWrapper.onEvent(this, "followRemind_set");
				}
			}
			break;
		case R.id.dy2:
			if(UserUtils.isOptionMessage()){
				UserUtils.setOptionMessage(false);
				messageToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "officailNewsRemind_unset");
			}else{
				if (!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
					showEnableNotificationDialog();
				} else {
					UserUtils.setOptionMessage(true);
					messageToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
					EventAgentWrapper.onEvent(this, "officailNewsRemind_set");
				}
			}
			break;
		case R.id.dyb:
			if(UserUtils.isOptionSixin()){
				UserUtils.setOptionSixin(false);
				privateLetterToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "privateLetterRemind_unset");
			}else {
				if (!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
					showEnableNotificationDialog();
				} else {
					UserUtils.setOptionSixin(true);
					privateLetterToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
					EventAgentWrapper.onEvent(this, "privateLetterRemind_set");
				}
			}
			break;
		case R.id.d8m:
			Intent i = new Intent(this, ToggleInstationSettingActivity.class);
			startActivity(i);
			break;
		case R.id.dxh:
			if (UserUtils.isOptionMention()) {
				UserUtils.setOptionMention(false);
				mentionToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "mention_unset");
			} else {
				if (!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
					showEnableNotificationDialog();
				} else {
					UserUtils.setOptionMention(true);
					mentionToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
					EventAgentWrapper.onEvent(this, "mention_set");
				}
			}
			break;
		case R.id.bk1:
			openStartLiveActivity();
			break;
		case R.id.chv:
			// The value stays set until onResume finds notifications enabled, so if the user comes
			// back without enabling them it carries over to later resumes.
			notificationClickSource = 1;
			EventAgentWrapper.onEvent(this,"push_new_click_", "push_new_click_", "settings");
			openAppNotificationSettings(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dy);
		// Read before initViews and before the first onResume, which compares against it.
		notificationEnabledAtStart = NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext());
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return, including from the system settings page, so
		// the banner follows the current system state.
		if (NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())) {
			pushBannerRow.setVisibility(View.GONE);
			// The toast and the open events only apply once, when notifications were off when this
			// screen was created.
			if (!notificationEnabledAtStart) {
				ToastUtils.showToast(AppEnvLite.getContext(), "系统通知已打开");
				// Example: the user taps the banner (source 1), enables notifications and comes
				// back, giving the toast plus the settings open event. Through the dialog (source
				// 2) the pop open event is logged instead. If notifications were enabled some
				// other way, the source is 0 and only the toast shows.
				if(notificationClickSource == 1){
					EventAgentWrapper.onEvent(this,"push_new_open_", "push_new_open_", "settings");
				}
				if(notificationClickSource == 2){
					EventAgentWrapper.onEvent(this,"push_new_pop_open");
				}
				notificationEnabledAtStart = true;
				notificationClickSource = 0;
			}
		} else {
			pushBannerRow.setVisibility(View.VISIBLE);
			// Logged on every resume while system notifications stay off, so one visit can log it
			// several times.
			EventAgentWrapper.onEvent(this,"push_new_dispaly_", "push_new_dispaly_", "settings");
		}
	};

	/**
	 * Sends the full settings snapshot each time the screen stops, whether or not anything
	 * changed. Every option becomes "Y" or "N", including the three top-banner silence flags,
	 * which have no switch on this screen.
	 */
	@Override
	public void onStop() {
		Map<String, String> map=new HashMap<String, String>();
		if(UserUtils.isOptionNotice()){
			map.put("option_notice", "Y");
		}else{
			map.put("option_notice", "N");
		}
		if(UserUtils.isOptionReply()){
			map.put("option_reply", "Y");
		}else{
			map.put("option_reply", "N");
		}
		if(UserUtils.isOptionFollow()){
			map.put("option_follow", "Y");
		}else{
			map.put("option_follow", "N");
		}
		if(UserUtils.isOptionMessage()){
			map.put("option_message", "Y");
		}else{
			map.put("option_message", "N");
		}
		if(UserUtils.isOptionSixin()){
			map.put("option_sixin", "Y");
		}else{
			map.put("option_sixin", "N");
		}
		if (UserUtils.isOptionMention()) {
			map.put("option_mention", "Y");
		} else {
			map.put("option_mention", "N");
		}
		if(UserUtils.isTopBannerSilence()){
			map.put("top_banner_silence", "Y");
		}else{
			map.put("top_banner_silence", "N");
		}
		if(UserUtils.isTopBannerSilenceImGift()){
			map.put("top_banner_silence_im_gift", "Y");
		}else{
			map.put("top_banner_silence_im_gift", "N");
		}
		if(UserUtils.isTopBannerSilenceImFollowed()){
			map.put("top_banner_silence_im_followed", "Y");
		}else{
			map.put("top_banner_silence_im_followed", "N");
		}
		
		// getRawOffset is in milliseconds and excludes daylight saving; integer division keeps
		// whole hours and truncates toward zero. For example, 28800000 gives "+8", -18000000 gives
		// "-5", and a 5.5-hour offset of 19800000 gives "+5". %+d always writes a sign, so zero
		// becomes "+0".
		int timezone = TimeZone.getDefault().getRawOffset() / 1000 /60 / 60;
		map.put("timezone", String.format("%+d", timezone));
		UserNetHelper.saveSettings(map);
		super.onStop();
	}
}
