/*
 * Lets the user turn seven push-reminder preferences on and off and steers them to the system
 * settings page when system notifications are disabled. initViews reads each preference from
 * UserUtils into its icon, and onClick flips the stored preference and icon together. Turning a
 * reminder on while system notifications are off shows a guide dialog instead of changing
 * anything. onResume rechecks the system notification state to show or hide a tip row and to log
 * when notifications were just switched on. onStop sends every preference, plus the device's
 * whole-hour UTC offset, to the server through UserNetHelper.syncPushSettings.
 */
package com.ixvavan.kuaiya.me;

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

public class TongzhiActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TopBarView topBar;
	private ImageView noticeIcon;
	private ImageView commentRemindIcon;
	private ImageView followIcon;
	private ImageView officialNewsIcon;
	private ImageView privateLetterIcon;
	private ImageView bannerRemindIcon;
	private ImageView mentionIcon;
	private boolean wasNotificationEnabled = true;
	private RelativeLayout liveNotificationLayout;
	private RelativeLayout notificationTipLayout;
	//推送入口来源
	//0 无来源  1 通知设置按钮  2 弹框按钮
	private int pushEntrySource = 0;

	/**
	 * Reached from a click on liveNotificationLayout; it only launches
	 * StartLiveNotificationActivity and touches no state here.
	 */
	private void openLiveNotificationActivity(){
		Intent intent=new Intent();
		intent.setClass(this, StartLiveNotificationActivity.class);
		startActivity(intent);
	}

	/**
	 * Must run after setContentView in onCreate, because every findViewById below resolves against
	 * that layout. Each icon gets b5y when its preference is on and b5x when it is off, the same
	 * mapping onClick uses, so the icon always matches the stored preference.
	 */
	private void initViews() {

		topBar = (TopBarView) findViewById(R.id.d0);
		topBar.titleView.setText(StringUtils.getString(R.string.b4d));

		noticeIcon = (ImageView) findViewById(R.id.d4o);
		commentRemindIcon = (ImageView) findViewById(R.id.d4d);
		followIcon = (ImageView) findViewById(R.id.d4e);
		officialNewsIcon = (ImageView) findViewById(R.id.d4u);
		privateLetterIcon = (ImageView) findViewById(R.id.d53);
		bannerRemindIcon = (ImageView) findViewById(R.id.d4c);
		mentionIcon = (ImageView) findViewById(R.id.d4a);

		liveNotificationLayout = (RelativeLayout) findViewById(R.id.b5p);

		notificationTipLayout = (RelativeLayout) findViewById(R.id.bw9);

		if (UserUtils.isPrivateLetterRemindOn()) {
			privateLetterIcon.setImageResource(R.drawable.b5y);

		} else {
			privateLetterIcon.setImageResource(R.drawable.b5x);
		}

		if (UserUtils.isBannerRemindOn()) {
			bannerRemindIcon.setImageResource(R.drawable.b5y);
		} else {
			bannerRemindIcon.setImageResource(R.drawable.b5x);
		}

		if (UserUtils.isNoticeRemindOn()) {
			noticeIcon.setImageResource(R.drawable.b5y);
		} else {
			noticeIcon.setImageResource(R.drawable.b5x);
		}

		if (UserUtils.isCommentRemindOn()) {
			commentRemindIcon.setImageResource(R.drawable.b5y);

		} else {
			commentRemindIcon.setImageResource(R.drawable.b5x);
		}

		if (UserUtils.isFollowRemindOn()) {
			followIcon.setImageResource(R.drawable.b5y);
		} else {
			followIcon.setImageResource(R.drawable.b5x);
		}

		if (UserUtils.isOfficialNewsRemindOn()) {
			officialNewsIcon.setImageResource(R.drawable.b5y);
		} else {
			officialNewsIcon.setImageResource(R.drawable.b5x);
		}

		if (UserUtils.isMentionRemindOn()) {
			mentionIcon.setImageResource(R.drawable.b5y);
		} else {
			mentionIcon.setImageResource(R.drawable.b5x);
		}

		// All nine clickable views share this activity as their listener; onClick tells them apart
		// by view id.
		noticeIcon.setOnClickListener(this);
		commentRemindIcon.setOnClickListener(this);
		followIcon.setOnClickListener(this);
		officialNewsIcon.setOnClickListener(this);
		privateLetterIcon.setOnClickListener(this);
		bannerRemindIcon.setOnClickListener(this);
		mentionIcon.setOnClickListener(this);
		liveNotificationLayout.setOnClickListener(this);
		notificationTipLayout.setOnClickListener(this);

	}

	// Opens the system app details page, where notifications can be enabled
	private void openAppNotificationSettings(Context mContext) {
		Intent intent = new Intent();
		// The flag lets startActivity work from a Context that is not an Activity; both callers
		// here pass the activity itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Every API level matches one of the two branches: level 9 and up opens the app-details
		// settings action with a package: URI, and older levels target the settings component
		// directly with the package name as an extra.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
		}
		mContext.startActivity(intent);
	}

	/**
	 * Shown from onClick when the user tries to enable a reminder while system notifications are
	 * off. Touching outside does not cancel it, so the user must choose a button: the positive one
	 * goes to system settings and the negative one only logs an event.
	 */
	public void showNotificationGuideDialog(){
		final CustomDialogNew dialog = new CustomDialogNew(this);
		dialog.setContent("第一时间获得主播动态、私信聊天、好友动态等消息通知");
		dialog.setNegativeText("下次再说");
		dialog.setPositiveText("立即开启");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				// Recorded before leaving for settings so that onResume, on return, can log the
				// pop-up-specific "opened" event.
				pushEntrySource = 2;
				EventAgentWrapper.onEvent(TongzhiActivity.this,"push_new_pop_click");
				openAppNotificationSettings(TongzhiActivity.this);
			}
			@Override
			public void onClickCancel() {
				EventAgentWrapper.onEvent(TongzhiActivity.this,"push_new_pop_click_no");
			}
			@Override
			public void Trigger(Object ext) {
			}
		});
		dialog.show();
		// The display event is logged after show(), so it counts only dialogs that were actually
		// shown.
		EventAgentWrapper.onEvent(this,"push_new_pop_dispaly");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.b5p:
				openLiveNotificationActivity();
				break;
		// Every reminder except the banner one follows this pattern: if it is on, it is switched
		// off. If it is off, it is switched on only when system notifications are enabled. For
		// example, tapping an off reminder with system notifications disabled shows the guide
		// dialog, and the preference and icon stay off.
		case R.id.d4o:
			if (UserUtils.isNoticeRemindOn()) {
				UserUtils.setNoticeRemind(false);
				noticeIcon.setImageResource(R.drawable.b5x);
			} else {
				if(!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())){
					showNotificationGuideDialog();
				}else{
					UserUtils.setNoticeRemind(true);
					noticeIcon.setImageResource(R.drawable.b5y);
				}
			}
			break;
		case R.id.d4d:

			if (UserUtils.isCommentRemindOn()) {
				UserUtils.setCommentRemind(false);
				commentRemindIcon.setImageResource(R.drawable.b5x);
				EventAgentWrapper.onEvent(this,"commentRemind_unset");
			} else {
				if(!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())){
					showNotificationGuideDialog();
				}else{
					UserUtils.setCommentRemind(true);
					commentRemindIcon.setImageResource(R.drawable.b5y);
					EventAgentWrapper.onEvent(this,"commentRemind_set");
				}
			}
			break;
		case R.id.d4e:

			if (UserUtils.isFollowRemindOn()) {
				UserUtils.setFollowRemind(false);
				followIcon.setImageResource(R.drawable.b5x);
				EventAgentWrapper.onEvent(this,"followRemind_unset");
			} else {
				if(!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())){
					showNotificationGuideDialog();
				}else{
					UserUtils.setFollowRemind(true);
					followIcon.setImageResource(R.drawable.b5y);
					EventAgentWrapper.onEvent(this,"followRemind_set");
				}
			}
			break;
		case R.id.d4u:
			if (UserUtils.isOfficialNewsRemindOn()) {
				UserUtils.setOfficialNewsRemind(false);
				officialNewsIcon.setImageResource(R.drawable.b5x);
				EventAgentWrapper.onEvent(this,"officailNewsRemind_unset");
			} else {
				if(!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())){
					showNotificationGuideDialog();
				}else{
					UserUtils.setOfficialNewsRemind(true);
					officialNewsIcon.setImageResource(R.drawable.b5y);
					EventAgentWrapper.onEvent(this,"officailNewsRemind_set");
				}
			}
			break;
		case R.id.d53:
			if (UserUtils.isPrivateLetterRemindOn()) {
				UserUtils.setPrivateLetterRemind(false);
				privateLetterIcon.setImageResource(R.drawable.b5x);
				EventAgentWrapper.onEvent(this,"privateLetterRemind_unset");
			} else {
				if(!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())){
					showNotificationGuideDialog();
				}else{
					UserUtils.setPrivateLetterRemind(true);
					privateLetterIcon.setImageResource(R.drawable.b5y);
					EventAgentWrapper.onEvent(this,"privateLetterRemind_set");
				}
			}
			break;
		// Unlike the other reminders, the banner toggle never checks the system notification
		// state, so it can be turned on while notifications are disabled.
		case R.id.d4c:
			if (UserUtils.isBannerRemindOn()) {
				UserUtils.setBannerRemind(false);
				bannerRemindIcon.setImageResource(R.drawable.b5x);
				EventAgentWrapper.onEvent(this,"bannerRemind_unset");
			} else {
				UserUtils.setBannerRemind(true);
				bannerRemindIcon.setImageResource(R.drawable.b5y);
				EventAgentWrapper.onEvent(this,"bannerRemind_set");
			}
			break;
		case R.id.d4a:
			/**
			 * @提到我的
			 * */
			if (UserUtils.isMentionRemindOn()) {
				UserUtils.setMentionRemind(false);
				mentionIcon.setImageResource(R.drawable.b5x);
				EventAgentWrapper.onEvent(this,"mention_unset");
			} else {
				if(!NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext())){
					showNotificationGuideDialog();
				}else{
					UserUtils.setMentionRemind(true);
					mentionIcon.setImageResource(R.drawable.b5y);
					EventAgentWrapper.onEvent(this,"mention_set");
				}
			}
			break;

		// This row is visible only while system notifications are disabled (see onResume). Setting
		// source 1 makes the return trip log the settings-specific "opened" event.
		case R.id.bw9:
			pushEntrySource = 1;
			EventAgentWrapper.onEvent(this, "push_new_click_", "push_new_click_", "settings");
			openAppNotificationSettings(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.df);
		// This is captured before any trip to system settings, and onResume refreshes it, so that
		// onResume can tell when notifications have been switched on since the last check.
		wasNotificationEnabled = NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext());
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first one after onCreate and each return from the
		// system settings page.
		boolean isNotificationEnabled = NotificationsUtils.areNotificationsEnabled(AppEnvLite.getContext());
		if (isNotificationEnabled){
			// Hiding the tip row also takes the settings shortcut away once notifications are on.
			notificationTipLayout.setVisibility(View.GONE);
			// The toast and the "open" events fire only when notifications went from off to on.
			// wasNotificationEnabled is refreshed at the end of each resume, so they fire once per
			// change.
			if (!wasNotificationEnabled){
				ToastUtils.showToast(AppEnvLite.getContext(), "系统通知已打开");
				if(pushEntrySource==1){
					EventAgentWrapper.onEvent(this,"push_new_open_","push_new_open_","settings");
				}else if(pushEntrySource==2){
					EventAgentWrapper.onEvent(this,"push_new_pop_open");
				}
			}

		}else{
			// The display event fires on each resume while notifications stay disabled, not only
			// the first time.
			notificationTipLayout.setVisibility(View.VISIBLE);
			EventAgentWrapper.onEvent(this,"push_new_dispaly_","push_new_dispaly_","settings");
		}
		// Storing the current state here means a later resume with no change does not repeat the
		// toast or the "opened" events.
		wasNotificationEnabled = isNotificationEnabled;
	}




	@Override
	public void onStop() {
		// Each preference becomes "Y" or "N" under its own key, read fresh from UserUtils, so
		// changes made in this screen are included. The map is built and sent before
		// super.onStop().
		Map<String, String> params = new HashMap<String, String>();
		if (UserUtils.isNoticeRemindOn()){
			params.put("option_notice", "Y");
		}
		else{
			params.put("option_notice", "N");
		}
		if (UserUtils.isCommentRemindOn()){
			params.put("option_reply", "Y");
		}
		else{
			params.put("option_reply", "N");
		}
		if (UserUtils.isFollowRemindOn()){
			params.put("option_follow", "Y");
		}
		else{
			params.put("option_follow", "N");
		}
		if (UserUtils.isOfficialNewsRemindOn()){
			params.put("option_message", "Y");
		}
		else{
			params.put("option_message", "N");
		}
		if (UserUtils.isPrivateLetterRemindOn()){
			params.put("option_sixin","Y");
		}
		else{
			params.put("option_sixin", "N");
		}
		if (UserUtils.isMentionRemindOn()){
			params.put("option_mention","Y");
		}
		else{
			params.put("option_mention", "N");
		}
		if (UserUtils.isBannerRemindOn()){
			// The value follows isBannerRemindOn directly: "Y" when the banner reminder is on.
			params.put("top_banner_silence","Y");
		}
		else{
			params.put("top_banner_silence", "N");
		}
		
		
		// The raw offset is in milliseconds and integer division truncates it to whole hours. For
		// example, 19800000 ms (+5:30) becomes "+5", 0 becomes "+0", and -18000000 becomes "-5".
		// The %+d format always adds a sign. getRawOffset ignores daylight saving, so the value
		// does not change with the season.
		params.put("timezone",String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
		UserNetHelper.syncPushSettings(params);
		super.onStop();
	}

}
