/*
 * Shows and edits one knight group's settings. onCreate registers for bus events, binds views and
 * fetches the settings bean, which bindSettings renders by the caller's role. Each editable row
 * opens a child screen with a request code, and onActivityResult routes results to handlers that
 * mostly call loadSettings again. Changing the avatar is a chain: the picked file is checked,
 * re-encoded or polled through the handler if empty, uploaded, and the returned URL is sent with
 * modifyKnightGroupAvatar. Dissolve and quit go through a confirmation dialog and post
 * CloseCurrentActivityBean, which this activity handles by finishing.
 */
package com.ixvavan.kuaiya.knight.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.knight.activity.KnightGroupSettingsAutoApplyActivity;
import com.bralefen.knight.activity.KnightGroupSetttingsConditionActivity;
import com.bralefen.knight.activity.KnightGroupSetttingsSetAnnouceActivity;
import com.bralefen.knight.activity.KnightGroupSetttingsSetNameActivity;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightAnchorActivity;
import com.bralefen.knightgroup.activities.KnightGroupApplyActivity;
import com.bralefen.knightgroup.activities.KnightGroupBaseActivity;
import com.bralefen.knightgroup.activities.KnightGroupMemberRemoveActivity;
import com.bralefen.knightgroup.activities.KnightGroupSetDeputyColonelActivity;
import com.bralefen.knightgroup.activities.KnightGroupTransferActivity;
import com.bralefen.knightgroup.bean.KnightGroupSettingsBean;
import com.bralefen.knightgroup.bean.event.CloseCurrentActivityBean;
import com.bralefen.knightgroup.bean.event.RefreshKnightGroupBelongsChangeBean;
import com.bralefen.knightgroup.bean.event.RemoveLastMemberBean;
import com.bralefen.knightgroup.fragment.anchor.KnightAnchorSyncResult;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑士团-设置页面
 */
public class KnightGroupSettingsActivity extends KnightGroupBaseActivity
		implements View.OnClickListener,WeakHandler.IHandler,KnightGroupSettingsResultResultCallback {
	private static final String TAG = KnightGroupSettingsActivity.class.getSimpleName();
	private View progressView;
	private ViewError errorView;
	private View managerContainer;
	private View managerActionsView;
	private View avatarView;
	private View nameView;
	private View announceView;
	private View deputyView;
	private TextView memberCountText;
	private TextView nameText;
	private TextView announceText;
	private TextView deputyCountText;
	private TextView applyRequirementText;
	private TextView pendingReviewText;
	private View applyView;
	private View conditionView;
	private View transferView;
	private View removeMemberView;
	private View anchorView;
	private View autoApplyView;
	private SimpleDraweeView avatarImage;
	/**
	 * Holds the three member preview avatars in the order initView adds them; bindSettings fills
	 * them by index from lovedAuthorList.
	 */
	private List<SimpleDraweeView> memberAvatars = new ArrayList<>();
	private TextView actionButton;
	/**
	 * Last bean passed to bindSettings, null until the first successful load. Click handlers, the
	 * dissolve and quit dialogs and the avatar upload all read it, and each reload replaces it.
	 */
	private KnightGroupSettingsBean settings;

	private View loadingView;
	private View notMemberView;
	private TextView notMemberText;
	private View quitButton;

	/**
	 * Image chosen in onAvatarPicked, possibly swapped for a re-encoded temp file; handleMessage
	 * polls its length and uploadAvatar sends it.
	 */
	File avatarFile;
	// 尝试调用uploadAvatar()，判断文件大小，若为0则重新尝试。
	private static final int CMD_CHANGE_AVATOR = 1;

	// uploadAvatar()重试机制尝试次数
	int maxRetryCount = 50;
	/**
	 * Counts how many 300 ms re-checks found avatarFile still empty; set back to 0 whenever
	 * handleMessage starts an upload.
	 */
	int retryCount = 0;

	// 更换头像用到的handler
	private Handler handler = new WeakHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.ce;
	}

	/**
	 * Asks for confirmation before dissolving; nothing is sent unless OK is tapped, and a touch
	 * outside cannot close the dialog.
	 */
	private void showDissolveDialog() {
		final CustomDialogNew dialog = new CustomDialogNew(this);
		dialog.setTitleText(StringUtils.getString(R.string.a_4));
		dialog.setContentText(StringUtils.getString(R.string.a_5));
		dialog.setOkText(StringUtils.getString(R.string.ip));
		dialog.setCancelText(StringUtils.getString(R.string.bei));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				dialog.dismiss();
				// Uses the club id from settings, so settings must already be loaded. After any
				// response the toast is shown and CloseCurrentActivityBean is posted; this
				// activity's own subscriber then finishes it, so the page closes even when errno
				// is non-zero.
				NetManagerUtils.dissolveKnightGroup(settings.getClubId(), new ModelRequestListener<BaseBean>() {
					@Override
					public void onResponse(BaseBean bean) {
						// 解散骑士团成功后:结束当前页面
						if (bean != null && bean.errno == 0) {
							finish();
						}
						showResponseToast(bean);
						EventBusManager.getInstance().getEventBus().post(new CloseCurrentActivityBean());
					}

					@Override
					public void onAsyncResponse(BaseBean response) {

					}

					@Override
					public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
						// On failure only the server message is shown and the page stays open.
						ToastUtils.showToast(KnightGroupSettingsActivity.this, msg);
					}
				});
			}

			@Override
			public void onClickCancel() {
				dialog.dismiss();
			}

			@Override
			public void Trigger(Object obj) {
			}
		});
		dialog.show();
	}

	/**
	 * Fetches the settings and switches between three view states: progress while waiting, content
	 * on a response, the error view on failure. Called at start-up, from the error view's refresh
	 * button, after most child screens return, after anchor sync events and after an avatar change
	 * succeeds.
	 */
	private void loadSettings() {
		NetManagerUtils.getKnightGroupSettings(new ModelRequestListener<KnightGroupSettingsBean>() {
			@Override
			public void onResponse(KnightGroupSettingsBean bean) {
				// The content view becomes visible on any response, but bindSettings only runs for
				// a non-null bean, so a null bean leaves the views as they were.
				loadingView.setVisibility(View.VISIBLE);
				if (bean != null) {
					bindSettings(bean);
				}
				progressView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
			}

			@Override
			public void onAsyncResponse(KnightGroupSettingsBean response) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, KnightGroupSettingsBean response) {
				LivingLog.d(TAG, String.format("errno:%d,msg:%s", errno, msg));
				loadingView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				// May replace the error view with the not-member view when errno is 1308.
				onLoadError(errno, msg);
			}
		});
	}

	/**
	 * Same flow as showDissolveDialog but calls quitKnightGroup; reached from the action button
	 * when role is 2 and from quitButton.
	 */
	private void showQuitDialog() {
		final CustomDialogNew dialog = new CustomDialogNew(this);
		dialog.setTitleText(StringUtils.getString(R.string.aaf));
		dialog.setContentText(StringUtils.getString(R.string.aag));
		dialog.setOkText(StringUtils.getString(R.string.ip));
		dialog.setCancelText(StringUtils.getString(R.string.bei));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				dialog.dismiss();
				NetManagerUtils.quitKnightGroup(settings.getClubId(), new ModelRequestListener<BaseBean>() {
					@Override
					public void onResponse(BaseBean bean) {
						if (bean != null && bean.errno == 0) {
							// 退出团成功: 结束当前页面
							finish();
						}
						showResponseToast(bean);
						// As with dissolve, this post finishes the page through onEventMainThread
						// after any response.
						EventBusManager.getInstance().getEventBus().post(new CloseCurrentActivityBean());
					}

					@Override
					public void onAsyncResponse(BaseBean response) {

					}

					@Override
					public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
						ToastUtils.showToast(KnightGroupSettingsActivity.this, msg);
					}
				});
			}

			@Override
			public void onClickCancel() {
				dialog.dismiss();
			}

			@Override
			public void Trigger(Object obj) {
			}
		});
		dialog.show();
	}

	/**
	 * 骑士团头像上传本地文件
	 */
	private void uploadAvatar() {

		// Nothing is sent until onAvatarPicked has set a file.
		if (avatarFile == null) {
			return;
		}

		ModelRequestListener<BaseBean> getImageUrl2 = new ModelRequestListener<BaseBean>() {
			@Override
			public void onResponse(BaseBean bean) {
				if (bean != null) {
					try {
						// The upload response carries JSON in data; only a non-empty url field
						// continues the chain, and a missing url stops it with just a log line or
						// nothing.
						JSONObject object = new JSONObject(bean.data);
						if (object.has("url")) {
							String url = object.optString("url");
							if (!TextUtils.isEmpty(url)) {
								LogManager.getInstance().log("modify avator upload success");

								// The constructor reads settings.knightClub, so settings must have
								// been bound with a club; its avatarUrl is overwritten here with
								// the uploaded address before being passed on.
								TempKngihtGroupInfo newInfo = new TempKngihtGroupInfo(settings);
								newInfo.avatarUrl = url;

								uploadGroupInfo(newInfo);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogManager.getInstance().log("modify avator json error- msg:" + e.getMessage());
					}
				} else {
					LogManager.getInstance().log("modify avator bean is null");
				}

			}

			@Override
			public void onAsyncResponse(BaseBean response) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
				ToastUtils.showToast(KnightGroupSettingsActivity.this, StringUtils.getString(R.string.fa));
				LogManager.getInstance().log("modify avator error" + errno + " - msg" + msg);
				WarningReportService.INSTANCE.reportHttpError(HttpConstant.Other.UPLOAD_FILE, errno, msg);
			}
		};

		// The upload is tagged with uploadid avatar and carries the file by its absolute path; the
		// result arrives in getImageUrl2 above.
		ModelRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.Other.UPLOAD_FILE, getImageUrl2);
		request.addPostParameter("uploadid", "avatar");
		request.addFiles(avatarFile.getAbsolutePath());
		HttpClient.addRequest(request);
	}

	/**
	 * Looks up every view and routes clicks to this activity; it must run before loadSettings
	 * because the response callbacks use these fields.
	 */
	private void initView() {
		titleBar.titleText.setText(R.string.a_s);
		titleBar.rightButton.setVisibility(View.GONE);

		loadingView = findViewById(R.id.b_b);
		// The content, not-member view and manager actions start hidden, so only the progress view
		// set in onCreate shows until the first response.
		loadingView.setVisibility(View.GONE);
		progressView = findViewById(R.id.bjl);
		errorView = (ViewError) findViewById(R.id.aav);
		errorView.refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadSettings();
			}
		});

		notMemberView = findViewById(R.id.aac);
		notMemberView.setVisibility(View.INVISIBLE);
		notMemberText = (TextView) notMemberView.findViewById(R.id.aaa);

		managerActionsView = findViewById(R.id.b9n);
		avatarView = findViewById(R.id.b9d);
		nameView = findViewById(R.id.b9f);
		announceView = findViewById(R.id.b9c);
		deputyView = findViewById(R.id.b9e);
		anchorView = findViewById(R.id.b98);

		removeMemberView = findViewById(R.id.b9b);
		applyView = findViewById(R.id.b9a);
		autoApplyView = findViewById(R.id.b99);
		conditionView = findViewById(R.id.b9_);

		actionButton = findViewById(R.id.dba);
		transferView = findViewById(R.id.b9g);

		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		announceView.setOnClickListener(this);
		deputyView.setOnClickListener(this);
		removeMemberView.setOnClickListener(this);
		applyView.setOnClickListener(this);
		autoApplyView.setOnClickListener(this);
		conditionView.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		transferView.setOnClickListener(this);
		anchorView.setOnClickListener(this);

		avatarImage = (SimpleDraweeView) findViewById(R.id.b4h);
		nameText = (TextView) findViewById(R.id.dbg);
		announceText = (TextView) findViewById(R.id.dbc);
		deputyCountText = (TextView) findViewById(R.id.d9i);
		memberCountText = (TextView) findViewById(R.id.dcd);
		applyRequirementText = (TextView) findViewById(R.id.dey);
		pendingReviewText = (TextView) findViewById(R.id.db9);

		managerContainer = findViewById(R.id.b_c);
		quitButton = findViewById(R.id.dez);
		quitButton.setOnClickListener(this);
		managerActionsView.setVisibility(View.INVISIBLE);
		managerContainer.setVisibility(View.GONE);

		// Three fixed slots, so bindSettings shows at most three member avatars.
		memberAvatars.add((SimpleDraweeView) findViewById(R.id.d5i));
		memberAvatars.add((SimpleDraweeView) findViewById(R.id.d5j));
		memberAvatars.add((SimpleDraweeView) findViewById(R.id.d5k));
	}

	/**
	 * Polls avatarFile until it has content, then uploads. Each empty check bumps retryCount and
	 * reschedules in 300 ms; once retryCount reaches 50, about 15 s of polling, it uploads anyway.
	 * Example: a file that gains bytes before the third check takes retryCount to 1, then 2, then
	 * uploads and resets it to 0.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CMD_CHANGE_AVATOR:
			if (retryCount < maxRetryCount) {
				// Dropping pending copies first keeps at most one delayed check queued.
				handler.removeMessages(CMD_CHANGE_AVATOR);
				// If avatarFile is null neither branch runs, so polling stops without an upload.
				if (avatarFile != null && avatarFile.length() == 0) {
					retryCount++;
					LivingLog.d("avatar_debug", "curCount==" + retryCount);
					LogManager.getInstance().log("XiugaixinxiActivity modify avator length=0 count=" + retryCount);
					handler.sendEmptyMessageDelayed(CMD_CHANGE_AVATOR, 300);
				} else if (avatarFile != null && avatarFile.length() > 0) {
					LivingLog.d("avatar_debug",
							"XiugaixinxiActivity modify avator length=" + avatarFile.length() + " count=" + retryCount);
					LogManager.getInstance().log(
							"XiugaixinxiActivity modify avator length=" + avatarFile.length() + " count=" + retryCount);
					uploadAvatar();
					retryCount = 0;
				}
			} else {
				// Forced upload after the limit; uploadAvatar sends whatever file is set, even an
				// empty one.
				LogManager.getInstance().log("XiugaixinxiActivity modify avator length==0 count=" + maxRetryCount);
				handler.removeMessages(CMD_CHANGE_AVATOR);
				uploadAvatar();
				retryCount = 0;
			}
			break;
		}
	}

	/**
	 * Routes child-screen results by request code: 1001 avatar picker, 1002 name, 1004
	 * announcement, 1003 auto-accept, 1005 join conditions, and 1006 shared by deputy, member
	 * removal, applications and transfer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1001 == requestCode) {
			onAvatarPicked(resultCode, data);
		} else if (1002 == requestCode) {
			onNameChanged(resultCode, data);
		} else if (1004 == requestCode) {
			onAnnounceChanged(resultCode, data);
		} else if (1003 == requestCode) {
			onAutoApplyChanged(resultCode, data);
		} else if (1005 == requestCode) {
			onConditionChanged(resultCode, data);
		} else if (1006 == requestCode) {
			onMemberActionDone(resultCode, data);
		}
	}

	/**
	 * Matches the clicked view by id against each row; most rows that need club data check
	 * settings and knightClub first, and each child screen is opened with the request code that
	 * onActivityResult expects.
	 */
	@Override
	public void onClick(View v) {
		if (avatarView.getId() == v.getId()) {
			Intent intent = new Intent();
			// The picker is started by class name with crop enabled; onAvatarPicked expects the
			// image path in the file extra of its result.
			intent.setClassName(getApplicationContext(), "com.ixvavan.kuaiya.me.ActivityPhotoSourceChoose");
			intent.putExtra("crop", true);
			startActivityForResult(intent, 1001);
		} else if (nameView.getId() == v.getId()) {
			if (settings != null && settings.knightClub != null) {
				KnightGroupSetttingsSetNameActivity.start(KnightGroupSettingsActivity.this, 1002,
						settings.knightClub.clubId + "", settings.knightClub.clubName);
			}
		} else if (announceView.getId() == v.getId()) {
			if (settings != null && settings.knightClub != null) {
				KnightGroupSetttingsSetAnnouceActivity.start(KnightGroupSettingsActivity.this, 1004,
						settings.knightClub.clubId + "", settings.knightClub.declaration);
			}
		} else if (deputyView.getId() == v.getId()) {
			if (settings != null && settings.knightClub != null) {
				KnightGroupSetDeputyColonelActivity.start(KnightGroupSettingsActivity.this, settings.knightClub.clubId,
						1006);
			}
		} else if (removeMemberView.getId() == v.getId()) {
			if (settings != null && settings.knightClub != null) {
				KnightGroupMemberRemoveActivity.start(KnightGroupSettingsActivity.this, settings.knightClub.clubId,
						1006);
			}
		} else if (applyView.getId() == v.getId()) {
			if (settings != null && settings.knightClub != null) {
				KnightGroupApplyActivity.start(KnightGroupSettingsActivity.this, settings.knightClub.clubId,
						1006);
			}
		} else if (autoApplyView.getId() == v.getId()) {
			// 自动审核界面
			KnightGroupSettingsAutoApplyActivity.start(KnightGroupSettingsActivity.this,
					1003, settings.autoAccept == 0 ? false : true,
					settings.knightClub.clubId + "");
		} else if (conditionView.getId() == v.getId()) {
			// 申请加入条件界面
			KnightGroupSetttingsConditionActivity.Condition condition = new KnightGroupSetttingsConditionActivity.Condition();
			// Builds the current join conditions for the editor: open to all only when both limits
			// are 0, and each positive limit becomes a flag plus its value as text. Example:
			// consumeLimit 500 and userLevelLimit 0 give isAllAllJoin false, cosumeLimit true with
			// "500", level false with "".
			if (settings.consumeLimit == 0 && settings.userLevelLimit == 0) {
				condition.isAllAllJoin = true;
			} else {
				condition.isAllAllJoin = false;
			}
			condition.apply_button_type = settings.applyButtonType;
			if (settings.consumeLimit > 0) {
				condition.cosumeLimit = true;
				condition.consumeLimitHit = settings.consumeLimit + "";
			} else {
				condition.cosumeLimit = false;
				condition.consumeLimitHit = "";
			}

			if (settings.userLevelLimit > 0) {
				condition.level = true;
				condition.levelHit = settings.userLevelLimit + "";
			} else {
				condition.level = false;
				condition.levelHit = "";
			}

			KnightGroupSetttingsConditionActivity.start(KnightGroupSettingsActivity.this, 1005,
					settings.knightClub.clubId + "", condition);
		} else if (transferView.getId() == v.getId()) {
			if (settings != null && settings.knightClub != null) {
				KnightGroupTransferActivity.start(KnightGroupSettingsActivity.this, settings.knightClub.clubId,
						1006);
			}
		} else if (actionButton.getId() == v.getId()) {
			// role 1 dissolves, role 2 quits; any other role does nothing.
			if (settings.role == 1) {
				showDissolveDialog();
			} else if (settings.role == 2) {
				showQuitDialog();
			}
		} else if (quitButton.getId() == v.getId()) {
			showQuitDialog();
		} else if (anchorView.getId() == v.getId()) {
			// Opened without a request code, so no result reaches onActivityResult; this page
			// reloads only through the KnightAnchorSyncResult subscriber.
			Intent intent = new Intent(this, KnightAnchorActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus throws if the same subscriber registers twice, hence the check.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		initView();
		// Progress stays visible until loadSettings gets a response.
		progressView.setVisibility(View.VISIBLE);
		loadSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the bus keeps no reference to a destroyed
		// activity.
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * Posted after dissolve and quit responses, including by this activity itself.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CloseCurrentActivityBean bean) {
		finish();
	}

	/**
	 * Needs a non-null data intent when the result is RESULT_OK; the new name shows at once and is
	 * then replaced by the reloaded settings.
	 */
	public void onNameChanged(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String newName = data.getStringExtra("nameText");
			if (nameText != null && !TextUtils.isEmpty(newName)) {
				nameText.setText(newName);
			}
			// 设置名称成功: 重新请求骑士团信息, 刷新当前页面
			loadSettings();
		}
	}

	/**
	 * 处理网络请求错误
	 * 
	 * @param errno
	 *            错误码
	 * @param msg
	 *            错误提示信息
	 */
	private void onLoadError(int errno, String msg) {
		// Other error codes leave the generic error view with its refresh button.
		if (errno == 1308) {// 已不是团成员: 显示提示
			ToastUtils.showCustomToast(this, msg, true);
			notMemberView.setVisibility(View.VISIBLE);
			if (notMemberText != null) {
				notMemberText.setText("已不是团成员");
			}
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors onNameChanged, reading the announceText extra.
	 */
	public void onAnnounceChanged(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String newName = data.getStringExtra("announceText");
			if (announceText != null && !TextUtils.isEmpty(newName)) {
				announceText.setText(newName);
			}
			loadSettings();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RemoveLastMemberBean bean) {
		// 结束当前页面
		finish();
	}

	/**
	 * Runs for every 1006 result whatever the resultCode, so backing out of the deputy, removal,
	 * application or transfer screens also reloads.
	 */
	public void onMemberActionDone(int resultCode, Intent data) {
		loadSettings();
	}

	/**
	 * Checks the picker result step by step, toasting and stopping on a null intent, an empty path
	 * or a missing file.
	 */
	public void onAvatarPicked(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null) {
				LogManager.getInstance().log("modify avator data is null");
				ToastUtils.showToast(this, StringUtils.getString(R.string.fa));
				return;
			}
			String filePath = data.getStringExtra("file");
			if (TextUtils.isEmpty(filePath)) {
				LogManager.getInstance().log("modify avator filePath is null");
				ToastUtils.showToast(this, StringUtils.getString(R.string.fa));
				return;
			}
			LogManager.getInstance().log("modify avator filePath =" + filePath);
			avatarFile = new File(filePath);
			if (!avatarFile.exists()) {
				LogManager.getInstance().log("modify avator file is not exist");
				ToastUtils.showToast(this, StringUtils.getString(R.string.fa));
				return;
			}
			Bitmap bitmap = LowMemoryBitmapUtils.decodeFile(filePath, 1);
			LogManager.getInstance().log("modify avator file length = " + avatarFile.length());
			// A zero-length file is re-encoded from the decoded bitmap as JPEG at quality 100 into
			// a temp file; if that produces bytes, the temp file is uploaded at once.
			if (avatarFile.length() == 0) { // 文件长度为0时, 重新压缩到临时文件
				String tempFile = FileUtilsLite.getTempImagePath(BaseApplication.getContext());
				File temp = new File(tempFile);
				boolean result = BitmapUtilsLite.saveBitmap(bitmap, temp, 100, false,
						android.graphics.Bitmap.CompressFormat.JPEG);
				if (result) {
					LivingLog.d("avatar_debug", "tempFile--length==" + temp.length());
					LogManager.getInstance().log("modify avator tempFile---length=" + temp.length());
				}
				if (temp.length() > 0) {
					avatarFile = temp;
					uploadAvatar();
					LogManager.getInstance().log("modify avator tempFile---uploading");
					LivingLog.d("avatar_debug", "tempFile--uploading");
				} else {
					// Otherwise polling continues on the original empty file through
					// handleMessage.
					handler.removeMessages(CMD_CHANGE_AVATOR);
					handler.sendEmptyMessage(CMD_CHANGE_AVATOR);
				}
			} else {
				// A file with content still goes through handleMessage, which sees a length above
				// 0 and uploads on the first check.
				handler.removeMessages(CMD_CHANGE_AVATOR);
				handler.sendEmptyMessage(CMD_CHANGE_AVATOR);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(KnightAnchorSyncResult result) {
		// 同步结果后重新加载设置
		loadSettings();
	}

	/**
	 * Stores the bean and lays the page out by role. With no club or role 0 it shows only the quit
	 * path and returns before any text is filled.
	 */
	private void bindSettings(KnightGroupSettingsBean bean) {
		if (bean == null) {
			return;
		}

		settings = bean;
		if (settings.knightClub == null || settings.role == 0) {
			managerActionsView.setVisibility(View.GONE);
			managerContainer.setVisibility(View.VISIBLE);
			quitButton.setVisibility(View.VISIBLE);
			return;
		}

		quitButton.setVisibility(View.GONE);
		FrescoImageLoader.getInstance().loadImage(avatarImage, settings.knightClub.icon,
				"knight_group");
		if (settings.knightClub != null) {
			if (!TextUtils.isEmpty(settings.knightClub.clubName)) {
				nameText.setText(settings.knightClub.clubName);
			}

			if (!TextUtils.isEmpty(settings.knightClub.declaration)) {
				announceText.setText(settings.knightClub.declaration);
			}
		}

		// memberCount: 全体成员数量
		// deputyBossCount: 副团长数量
		// applyRequirement: 申请人要求
		// applyCount: 待审核人员数量
		memberCountText.setText(String.format("共%s人", "" + settings.memberCount));
		deputyCountText.setText(String.format("共%s人", "" + settings.deputyBossCount));

		applyRequirementText.setText(settings.applyRequirement);

		// A count of 0 or less shows as zero pending; applyCount 3 gives "3人待审核".
		if (settings.applyCount > 0) {
			pendingReviewText.setText(String.format("%s人待审核", "" + settings.applyCount));
		} else {
			pendingReviewText.setText("0人待审核");
		}

		// role 0 cannot reach here because of the early return; role 2 also hides the deputy and
		// transfer rows, and other values leave visibility unchanged.
		if (settings.role == 0) {
			managerActionsView.setVisibility(View.GONE);
			managerContainer.setVisibility(View.VISIBLE);
			quitButton.setVisibility(View.VISIBLE);
		} else if (settings.role == 1) {
			managerActionsView.setVisibility(View.VISIBLE);
			managerContainer.setVisibility(View.GONE);
			actionButton.setText("解散团");
		} else if (settings.role == 2) {
			managerActionsView.setVisibility(View.VISIBLE);
			actionButton.setText("退出团");
			managerContainer.setVisibility(View.GONE);
			deputyView.setVisibility(View.GONE);
			transferView.setVisibility(View.GONE);
		}

		// Fills the three slots by index: with 1 member, slot 0 gets that avatar and slots 1 and 2
		// get the default drawable. A null list shows all defaults, and members beyond the third
		// are not shown.
		List<AuchorBean> members = settings.lovedAuthorList;
		int memberCount = members != null ? members.size() : 0;
		// 没有对应成员时显示默认头像
		for (int i = 0, size = memberAvatars.size(); i < size; i++) {
			SimpleDraweeView view = memberAvatars.get(i);
			if (i < memberCount) {
				FrescoImageLoader.getInstance().loadImage(view, members.get(i).avatar,
						"knight_group");
			} else {
				FrescoImageLoader.getInstance().loadImageResource(view, R.drawable.b7_);
			}
		}
	}

	/**
	 * Ignores a null intent even on RESULT_OK; only a successful result with data reloads.
	 */
	public void onConditionChanged(int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		if (resultCode == RESULT_OK) {
			loadSettings();
		}
	}

	/**
	 * Shows the toast field from the response JSON; a null bean or unparsable data throws inside
	 * the try and is only logged.
	 */
	private void showResponseToast(BaseBean bean) {
		String toastMsg = "";
		try {
			JSONObject object = new JSONObject(bean.data);
			toastMsg = object.optString("toast");
			ToastUtils.showToast(this, toastMsg);
		} catch (Exception e) {
			LivingLog.d(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Reloads for any resultCode; the new auto-accept state comes from the next settings response.
	 */
	public void onAutoApplyChanged(int resultCode, Intent data) {
		loadSettings();
	}

	/**
	 * Snapshot built from the current settings for the avatar update; afterwards only avatarUrl is
	 * read, by uploadGroupInfo.
	 */
	private static class TempKngihtGroupInfo {

		public TempKngihtGroupInfo(KnightGroupSettingsBean settings) {
			avatarUrl = settings.knightClub.icon;
			String clubName = settings.knightClub.clubName;
			String declaration = settings.knightClub.declaration;
			int autoAccept = settings.autoAccept;
			int minLevel = settings.userLevelLimit;
			int minConsume = settings.consumeLimit;

		}

		String avatarUrl;
	}

	/**
	 * Final step of the avatar chain: sends the club id and new URL after checking that settings
	 * hold a club and the network is connected.
	 */
	private void uploadGroupInfo(final TempKngihtGroupInfo newInfo) {
		if (settings == null || settings.knightClub == null) {
			return;
		}

		// 网络状态判断
		if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
			ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bce));
			return;
		}

		ModelRequestListener<BaseBean> getImageUrl2 = new ModelRequestListener<BaseBean>() {
			@Override
			public void onResponse(BaseBean bean) {
				// On errno 0 it reloads the page and posts RefreshKnightGroupBelongsChangeBean for
				// other subscribers. The toast is attempted for every response; a null bean fails
				// inside the try and is only logged.
				if (bean != null && bean.errno == 0) {
					// 上传成功: 刷新界面
					loadSettings();
					// 通知其他页面刷新
					EventBusManager.getInstance().getEventBus().post(new RefreshKnightGroupBelongsChangeBean());
				}

				try {
					JSONObject object = new JSONObject(bean.data);
					String toast = object.optString("toast");
					ToastUtils.showToast(KnightGroupSettingsActivity.this, toast);
				} catch (Exception e) {
					LivingLog.d(TAG, e.getLocalizedMessage());
				}
			}

			@Override
			public void onAsyncResponse(BaseBean response) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
				LivingLog.e(TAG, String.format("msg:%s", msg));
				ToastUtils.showToast(KnightGroupSettingsActivity.this, msg);
			}
		};

		NetManagerUtils.modifyKnightGroupAvatar(settings.knightClub.clubId + "", newInfo.avatarUrl, getImageUrl2);
	}

}
