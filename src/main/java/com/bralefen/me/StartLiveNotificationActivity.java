/*
 * Shows the user's followed anchors with a live reminder state for each, plus header toggles for
 * do-not-disturb, other reminders and push. The follow list is fetched in pages through
 * requestFollowList. Its listener passes results to finishLoadSuccess or finishLoadFailed, which
 * merge pages into anchors and anchorUids and switch between the loading, error and list views.
 * Toggles write local settings through UserUtils and send profile updates to the server; the push
 * toggle changes only after the server accepts it. Reminder changes made elsewhere arrive as
 * UserBean events, which are received only between onResume and onStop.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开播提醒
 */
public class StartLiveNotificationActivity extends BaseFragmentActivity implements RefreshAbsListView.OnRefreshListener, View.OnClickListener {

	private RefreshListView listView = null;
	private ListAdapterFocusForNotification adapter = null;
	private List<AuchorBean> anchors = null;// 主播列表
	private List<String> anchorUids = null;// 缓存的所有主播uid，用与刷新主播列表时判断是否已经包含此主播
	/**
	 * Server paging cursor; it is reset to 0 for a reload and replaced by the offset that each
	 * successful refresh response returns.
	 */
	private int offset = 0;

	private LinearLayout headerView = null;
	private TextView noticeCountText = null;
	private ImageView notDisturbToggle = null;// 勿扰模式开关
	private ImageView otherToggle = null;// 其他开关
	private ImageView pushToggle = null;// 推送提醒开关
	private TopBarView topBar = null;

	/**
	 * Number of anchors with reminders on, shown in noticeCountText; it is set from the server's
	 * notice_num and moved by one on each row toggle in the adapter.
	 */
	private int noticeCount = 0;

	private View loadingView;
	private ViewEmpty emptyView;
	private View errorView;
	/**
	 * Markers passed to finishLoadSuccess and finishLoadFailed to tell a pull-down (header) load
	 * from a load-more (footer) load.
	 */
	private int refreshModeHeader = 0;
	private int refreshModeFooter = 1;
	/**
	 * Whether the server reported more pages; it drives footer enablement and the automatic
	 * follow-up requests.
	 */
	private boolean hasMore = true;
	/**
	 * Set in onDestroy so that follow-list callbacks arriving later do not touch the views.
	 */
	private boolean destroyed = false;
	/**
	 * Whether system notifications were on when the screen was created; onResume compares the
	 * current state against it.
	 */
	private boolean notifyEnabledOnCreate = true;

	/**
	 * Must run before initView, which attaches a listener to the adapter created here. The adapter
	 * shares the anchors list, so edits to that list appear after notifyDataSetChanged.
	 */
	private void initData() {
		anchors = new ArrayList<AuchorBean>();
		anchorUids = new ArrayList<String>();
		adapter = new ListAdapterFocusForNotification(this, anchors);
	}

	private void loadFirstPage() {
		showLoadingState();
		offset = 0;
		requestFollowList(0, 50, true);
	}

	/**
	 * Only events of type 32 are handled; their notice field counts as on for "Y" and as off for
	 * anything else.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean u) {
		if (isFinishing()) {
			return;
		}
		switch (u.type) {
		case 32:
			onNoticeUpdated(u.errno, u.mUserId, "Y".equals(u.notice), true);
			break;
		}
	}

	/**
	 * A non-zero errno shows an error toast (when toast is true) and stops. Otherwise it logs a
	 * set or unset event and, if the uid is in the cached list, updates each matching row whose
	 * state differs. The anchorUids check skips the row scan for anchors that are not loaded.
	 */
	private void onNoticeUpdated(int errno, String userId, boolean newNotice, boolean toast) {
		if (errno != 0) {
			if (toast) {
				ToastUtils.showToastRes(getApplicationContext(), R.string.che);
			}
			return;
		}
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("uid", userId);
		if (newNotice) {
			EventAgentWrapper.onEvent(this, "showRemind_set", eventMap);
		} else {
			EventAgentWrapper.onEvent(this, "showRemind_unset", eventMap);
		}
		if (anchorUids == null || anchorUids.size() == 0) {
			return;
		}
		if (!anchorUids.contains(userId)) {
			return;
		}
		for (int i = 0; i < anchors.size(); i++) {
			AuchorBean author = anchors.get(i);
			if (TextUtils.equals(author.uid, userId) && author.notice != newNotice) {
				author.notice = newNotice;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 主播为0
	 */
	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		noticeCountText.setVisibility(View.GONE);
	}

	/**
	 * Final state for a loaded list: the list and the count are visible and every placeholder is
	 * hidden.
	 */
	private void showListAndCount() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		noticeCountText.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新框
	 */
	private void showLoadingState() {
		listView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		noticeCountText.setVisibility(View.GONE);
	}

	/**
	 * 数据出错
	 */
	private void showErrorView() {
		// Reached only through finishLoadFailed when the adapter has no rows, so existing rows are
		// never replaced by the error view.
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		noticeCountText.setVisibility(View.GONE);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Inflated without a parent and added as a list header at the list setup below, so the
		// count text and the toggles scroll with the list.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.a4r, null);
		findViewById(R.id.oe).setVisibility(View.GONE);
		topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
		topBar.titleView.setText(StringUtils.getString(R.string.bch, new Object[0]));
		noticeCountText = (TextView) headerView.findViewById(R.id.cn9);
		notDisturbToggle = (ImageView) headerView.findViewById(R.id.dyd);
		otherToggle = (ImageView) headerView.findViewById(R.id.dky);
		pushToggle = (ImageView) headerView.findViewById(R.id.f_);
		loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
		errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
		emptyView = (ViewEmpty) findViewById(com.qihoo.qchatkit.R.id.empty_view);
		findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
		emptyView.setEmptyText(StringUtils.getString(R.string.ai1, new Object[0]));
		listView = (RefreshListView) findViewById(R.id.bv1);
		listView.addHeaderView(headerView);
		// Keeps the header count in step with row toggles in the adapter, adding one when a row
		// turns on and subtracting one when it turns off, so 3 becomes 4 or 2.
		adapter.setNoticeChangeListener(new ListAdapterFocusForNotification.NoticeChangeListener() {

			@Override
			public void onNoticeChanged(boolean notice) {
				if (notice) {
					noticeCount = noticeCount + 1;
				} else {
					noticeCount = noticeCount - 1;
				}
				noticeCountText.setText(StringUtils.getString(R.string.bcf, noticeCount));
			}

			@Override
			public void onNotificationDisabled() {
				showEnableNotifyDialog();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Footer loading stays off until a page loads; finishLoadSuccess and updateLoadMoreState
		// turn it on.
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(false);
		// 显示开关数据
		if (UserUtils.isDndEnabled()) {
			notDisturbToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		} else {
			notDisturbToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		if (UserUtils.isOtherLiveRemindEnabled()) {
			otherToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		} else {
			otherToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		notDisturbToggle.setOnClickListener(this);
		otherToggle.setOnClickListener(this);
		pushToggle.setOnClickListener(this);
		if (UserUtils.isNoticeSwitchOn()) {
			pushToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		} else {
			pushToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ai8);
		// Captured before the views are built so that onResume can detect the user turning
		// notifications on in system settings.
		notifyEnabledOnCreate = NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext());
		initData();
		initView();
		loadFirstPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onStop. The isRegistered check prevents double
		// registration on repeated resumes.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		// This fires only on the first resume after notifications are turned on, because
		// notifyEnabledOnCreate is updated here.
		if (!notifyEnabledOnCreate && NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
			notifyEnabledOnCreate = true;
			ToastUtils.showToast(AppEnvLite.getContext(), "系统通知已打开");
			EventAgentWrapper.onEvent(this, "push_new_pop_open");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every way of leaving the screen reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}

	public void onClickTopLeftListener(View v) {
		StartLiveNotificationActivity.this.finish();
	}

	@Override
	public void headerRefresh() {
		// Restarting at offset 0 makes the response count as a header load, which replaces the
		// whole list.
		offset = 0;
		requestFollowList(offset, 50, true);
	}

	@Override
	public void footerRefresh() {
		// Continues from the cursor of the last response; when no pages are left it only ends the
		// footer animation.
		if (hasMore) {
			requestFollowList(offset, 50, true);
		} else {
			listView.setFooterRefreshFinish();
		}
	}

	/**
	 * 清空并重新加载所有数据
	 */
	public void refreshAll() {
		// Bound to the error view's refresh button: it empties both caches, shows the loader and
		// fetches the first 50 again.
		anchors.clear();
		anchorUids.clear();
		showLoadingState();
		adapter.notifyDataSetChanged();
		offset = 0;
		requestFollowList(0, 50, true);
	}

	/**
	 * 获得关注列表
	 *
	 * @param requestOffset
	 *            网络偏移量
	 * @param num
	 *            请求数量
	 * @param refresh
	 *            上、下拉刷新
	 */
	public void requestFollowList(final int requestOffset, int num, final boolean refresh) {
		// Without a network nothing is sent. The failure is routed by offset: 0 counts as a header
		// load and anything else as a footer load, so an empty list falls through to the error
		// view.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.showToast(this, StringUtils.getString(R.string.a9q, new Object[0]));
			if (requestOffset == 0) {
				finishLoadFailed(refreshModeHeader);
			} else {
				finishLoadFailed(refreshModeFooter);
			}
			return;
		}
		ModelRequestListener<FollowInfo> listener = new ModelRequestListener<FollowInfo>() {

			@Override
			public void onAsyncResponse(FollowInfo info) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, FollowInfo baseInfo) {
				if (destroyed) {
					return;
				}
				// Only refresh requests end a refresh animation; a count-only request (refresh
				// false) fails without any visible change.
				if (refresh) {
					if (requestOffset == 0) {
						finishLoadFailed(refreshModeHeader);
					} else {
						finishLoadFailed(refreshModeFooter);
					}
				}
			}

			@Override
			public void onResponse(FollowInfo info) {
				if (destroyed || info == null) {
					return;
				}
				// Count-only mode updates the header count and leaves the list, the paging cursor
				// and hasMore unchanged.
				if (!refresh) {
					noticeCount = Integer.parseInt(info.notice_num);
					noticeCountText.setText(StringUtils.getString(R.string.bcf, noticeCount));
					return;
				}
				// The cursor and hasMore are stored before finishLoadSuccess, which may ask for
				// the next page at once using them.
				offset = info.offset;
				hasMore = info.more;
				showListAndCount();
				noticeCount = Integer.parseInt(info.notice_num);
				noticeCountText.setText(StringUtils.getString(R.string.bcf, noticeCount));
				// The mode comes from the offset that was requested, not from the caller, so any
				// request at a non-zero offset appends as a footer load.
				if (requestOffset == 0) {
					finishLoadSuccess(info.users, refreshModeHeader);
				} else {
					finishLoadSuccess(info.users, refreshModeFooter);
				}
			}

		};
		HttpRequest request = new ModelRequest(1, HttpConstant.Login.FOLLOW_LIST, (ModelRequestListener) listener);
		request.addPostParameter("offset", String.valueOf(requestOffset));
		request.addPostParameter("num", String.valueOf(num));
		request.addPostParameter("simple", "1");

		HttpClient.addRequest(request);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Flips do-not-disturb locally, updates the icon, logs the change, then sends the new
		// value with the timezone to the server.
		case R.id.dyd:
			if (UserUtils.isDndEnabled()) {
				UserUtils.setDndEnabled(false);
				notDisturbToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(this, "notDisturb_unset");
			} else {
				UserUtils.setDndEnabled(true);
				notDisturbToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
				EventAgentWrapper.onEvent(this, "notDisturb_set");
			}
			syncDndOption();
			break;
		case R.id.dky:
			// The other-reminder switch is stored only locally; this branch sends nothing to the
			// server.
			if (UserUtils.isOtherLiveRemindEnabled()) {
				UserUtils.setOtherLiveRemindEnabled(false);
				otherToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
			} else {
				UserUtils.setOtherLiveRemindEnabled(true);
				otherToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
			}
			break;
		case R.id.f_:
			// 打开推送前需先开启系统通知
			if (!UserUtils.isNoticeSwitchOn()) {
				// Turning push on while system notifications are off shows the prompt and sends
				// nothing. Turning it off always goes to the server.
				if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
					showEnableNotifyDialog();
					return;
				}
			}
			toggleNotifyPush();
			break;
		case com.qihoo.qchatkit.R.id.refresh_btn:
			refreshAll();
			break;
		}

	}

	private void syncDndOption() {
		Map<String, String> profiles = new HashMap<String, String>();
		if (UserUtils.isDndEnabled()) {
			profiles.put("option_dnd", "Y");
		} else {
			profiles.put("option_dnd", "N");
		}
		// The raw offset in milliseconds is cut to whole hours by integer division: 28800000 gives
		// "+8", -18000000 gives "-5", and 19800000 (UTC+5:30) gives "+5". The raw offset does not
		// include daylight saving.
		profiles.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
		UserNetHelper.updateProfiles(profiles);
	}

	/**
	 * 设置是否提醒的状态
	 */
	private void setAllNotice(boolean isOpen) {
		// Does nothing before data has loaded or when the list is empty.
		if (adapter == null || anchors == null || anchors.size() <= 0) {
			return;
		}
		for (int i = 0; i < anchors.size(); i++) {
			AuchorBean authorBean = anchors.get(i);
			authorBean.notice = isOpen;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Enables the footer with more pages left; otherwise disables it and shows the no-more state.
	 */
	private void updateLoadMoreState() {
		if (hasMore) {
			listView.setFooterRefreshEnable(true);
			listView.setFooterRefreshNoMore(false);
		} else {
			listView.setFooterRefreshEnable(false);
			listView.setFooterRefreshNoMore(true);
		}
	}

	/**
	 * finishLoad 列表上拉下拉刷新
	 */
	private void finishLoadFailed(int refreshMode) {
		// After the animation ends, existing rows stay with the footer reflecting hasMore. The
		// error view appears only if nothing has loaded.
		if (refreshMode == refreshModeHeader) {
			listView.setHeaderRefreshFinish(false);
		} else {
			listView.setFooterRefreshFinish();
		}
		if (adapter.getCount() == 0) {
			showErrorView();
		} else {
			showListAndCount();
			updateLoadMoreState();
		}
	}

	/**
	 * finishLoad 列表上拉下拉刷新
	 */
	private void finishLoadSuccess(List<AuchorBean> users, int refreshMode) {
		if (refreshMode == refreshModeHeader) {
			listView.setHeaderRefreshFinish(true);
		} else {
			listView.setFooterRefreshFinish();
		}
		// 没有取到用户
		if (users == null || users.size() == 0) {
			// An empty page clears the list for a header load, or when nothing was loaded yet, and
			// shows the list without the count.
			if (anchors.size() == 0 || refreshMode == refreshModeHeader) {
				anchors.clear();
				anchorUids.clear();
				showListView();
				adapter.notifyDataSetChanged();
			}
			if (!hasMore && refreshMode == refreshModeFooter) {
				listView.setFooterRefreshNoMore(true);// 没有数据
			}
			// If the server still reports more, the next page is requested at once from the new
			// offset, so empty pages are skipped. This repeats for as long as empty pages arrive
			// with more set.
			if (hasMore) {
				requestFollowList(offset, 50, true);
			}
			return;
		}
		// A header load replaces the list and rebuilds the uid cache from the same page.
		if (refreshMode == refreshModeHeader) {
			anchors.clear();// 下拉刷新情况下，就清空
			anchorUids.clear();// 下拉刷新情况下，就清空
			for (int i = 0; i < users.size(); i++) {
				anchorUids.add(users.get(i).uid);
			}
			anchors.addAll(users);
			adapter.notifyDataSetChanged();

			listView.setFooterRefreshNoMore(!hasMore);
			listView.setFooterRefreshEnable(true);
		} else {
			// Set when at least one new row is appended. A footer load adds only uids not already
			// cached, so a row that shifted across a page boundary between requests is not shown
			// twice, and the adapter is notified only if something was added.
			boolean bContained = false;
			for (int i = 0; i < users.size(); i++) {
				AuchorBean bean = users.get(i);
				String uid = bean.uid;
				if (anchorUids.contains(uid)) {
					continue;
				}
				bContained = true;
				anchorUids.add(uid);
				anchors.add(bean);
			}
			listView.setFooterRefreshNoMore(!hasMore);
			if (bContained) {
				adapter.notifyDataSetChanged();
			}

		}

		// Tops up a short list: with fewer than 20 adapter rows and more pages available, another
		// 20 are requested from the current offset. For example, a first page that yields 12 rows
		// triggers one footer-mode request.
		if (adapter.getCount() < 20 && hasMore) {
			requestFollowList(offset, 20, true);
		}
	}

	/**
	 * 提示用户开启系统通知的对话框
	 */
	public void showEnableNotifyDialog() {
		// OK logs a click and opens this app's system settings page; cancel only logs. The display
		// event is logged after show.
		CustomDialogNew cdn = new CustomDialogNew(this);
		cdn.setContentText("第一时间获得主播动态、私信聊天、好友动态等消息通知");
		cdn.setCancelText("下次再说");
		cdn.setOkText("立即开启");
		cdn.setCanceledOnTouchOutside(false);
		cdn.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_click");
				openAppSettings(StartLiveNotificationActivity.this);
			}

			@Override
			public void onClickCancel() {
				EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_click_no");
			}

			@Override
			public void Trigger(Object o) {
			}
		});
		cdn.show();
		EventAgentWrapper.onEvent(this, "push_new_pop_dispaly");
	}

	private String timezoneOffsetString() {
		// Same whole-hour computation as syncDndOption; for example, a raw offset of -18000000 ms
		// gives "-5".
		return String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
	}

	/**
	 * Sends the opposite of the current push switch and changes local state only after errno 0.
	 * Turning push off sets the count to zero; turning it on fetches the count again with a
	 * count-only follow-list request.
	 */
	private void toggleNotifyPush() {
		if (!HttpUtilsLite.isNetworkAvailable(this)) {
			ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
			return;
		}
		// Captured before the request so that the callback applies the flip relative to the state
		// at the time of the click.
		final boolean enabled = UserUtils.isNoticeSwitchOn();
		Map<String, String> map = new HashMap<String, String>();
		if (enabled) {
			map.put(UserUtils.SWITCH_NOTICE, "N");
		} else {
			map.put(UserUtils.SWITCH_NOTICE, "Y");
		}
		map.put("timezone", timezoneOffsetString());
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean arg0) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, BaseBean userResult) {
				if (isFinishing()) {
					return;
				}
				ToastUtils.showToast(StartLiveNotificationActivity.this, "" + errmsg);
				handleAuthError(errno);
			}

			@Override
			public void onResponse(BaseBean result) {
				if (isFinishing()) {
					return;
				}
				if (result == null) {
					return;
				}
				if (result.errno == 0) {
					if (enabled) {
						UserUtils.setNoticeSwitchOn(false);
						pushToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
						noticeCountText.setText(StringUtils.getString(R.string.bcf, 0));
						noticeCount = 0;
					} else {
						UserUtils.setNoticeSwitchOn(true);
						pushToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
						requestFollowList(offset, 20, false);
					}
					// Every loaded row takes the new switch value, the opposite of enabled.
					setAllNotice(enabled ? false : true);
					return;
				}
				ToastUtils.showToast(StartLiveNotificationActivity.this, "" + result.errmsg);
			}

		};
		// The map entries are copied into one JSON object, whose string form is posted as the
		// single profiles parameter.
		JSONObject o = new JSONObject();
		Set<Map.Entry<String, String>> set = map.entrySet();
		for (Map.Entry<String, String> entry : set) {
			try {
				o.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HttpRequest request = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILES, listener);
		request.addPostParameter("profiles", o.toString());
		HttpClient.addRequest(request);
	}

	/**
	 * For errno 1104 while logged in, it marks the session as needing authentication and logs out;
	 * it returns whether that happened.
	 */
	private boolean handleAuthError(int errno) {
		if ((errno == 1104) && UserUtilsLite.isLoggedIn()) {
			UserBean.needAuth = true;
			UserBean.tokenFail = true;
			UserHttpManager.getInstance().logout(errno);
			return true;
		}
		return false;
	}

	private void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int SDK_INT = Build.VERSION.SDK_INT;
		// API 9 and later open the app's details screen through a package URI. API 8 and below
		// target the settings app's InstalledAppDetails class, with the package name as an extra.
		if (SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", context.getPackageName(), null);
			intent.setData(uri);
		} else if (SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(intent);
	}

}
