/*
 * Drives a group-settings screen: it loads one group (id from the "chat_id" extra), works out
 * whether the current user is the owner or an admin, and shows members, name, notice,
 * do-not-disturb, join-approval and management entry points to match. getGroupInfo (run from
 * onStart, the refresh button, a group-change event or a return from the clear-member page) shows
 * a waiting dialog and requests the group. The result comes back through GetGroupInfoCallback and
 * is posted to the main thread, and refreshGroupInfo then rebuilds every section from qhGroup.
 * Checking roles must come first there, because visibility, the member grid and which pages open
 * all read mIsAdmin and the owner id. Changes made on child pages come back through
 * onActivityResult, and switch and join-check changes go straight to QChatKitAgent.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.GroupNoticeModifierInfo;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.dialog.BottomListOptDialog;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.GroupMemberActiveStatusView;
import com.qihoo.qchatkit.view.GroupMgrExpandGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for clicks itself; every clickable row is routed through the single onClick switch on
 * view id.
 */
public class GroupManageActivity extends BaseActivity implements OnClickListener {

	/**
	 * 界面显示状态
	 */
	private static final int SHOW_UI_NORMAL = 0;
	/**
	 * switchShowUI hides the scroll view and shows the retry panel for this state; any other value
	 * is shown as the normal state.
	 */
	private static final int SHOW_UI_NO_DATA = 406;

	/**
	 * Passed to the clear-member page; a result with a positive deletion count triggers a fresh
	 * getGroupInfo.
	 */
	public static final int KEY_REQUEST_CLEAR_PERSON = 8002;
	private static final int REQUEST_GROUP_PLACARD_CODE = 8001; // 跳到公告页面的请求code
	private static final int REQUEST_GROUP_NAME_CODE = 8003; // 跳到群名称页面的请求code
	
	/**
	 * Message id sent with a 1000 ms delay after a success dialog, so MyHandler closes that dialog
	 * automatically.
	 */
	private static final int CLOSE_AUTO_DIALOG = 97;

	private static final int SWITCH_OPEN = 1;
	private static final int SWITCH_CLOSE = 0;
	private static final String TAG = GroupManageActivity.class.getSimpleName();

	/**
	 * Holds whichever transient result dialog was shown last; hideToastDialog dismisses it and
	 * clears the slot, so showing a new one replaces the reference.
	 */
	private ToastDialog toastDialog;
	/**
	 * Loading dialog created by getGroupInfo; hideWaitingDialog runs before each new one so at
	 * most one is referenced.
	 */
	private ToastDialog mWaitingDialog;
	private LinearLayout back;
	private GroupMgrExpandGridView gridView;
	/**
	 * groupId is 0 when the intent has no "chat_id" extra; userId is the logged-in user, compared
	 * with the owner id and member ids.
	 */
	private long groupId, userId;
	private GridAdapter gridAdapter = null;
	private View disturbCheckBox;//消息免打扰
	private RelativeLayout clearAllRel;
	private LinearLayout llExit;
	private Button exitButton;
	private RelativeLayout rlMemberApplySet;
	private TextView tvMemberApplySet;
	/**
	 * Join-check value last seen from the server: 1 needs approval and 2 does not. Any other value
	 * is never stored, so it keeps its previous value (initially 0).
	 */
	private int currentJoinCheck;
	private ExitGroupChatDialog exitGroupChatDialog;
	private BottomListOptDialog bottomListItemOptDialog; // 底部底部弹出框选择框

	private TextView title;
	private RelativeLayout titleRightRel;
	private ImageView img_not_disturb_title;
	/**
	 * Replaced by the group's own member list in refreshGroupInfo; showOwnerFirst reorders that
	 * list in place.
	 */
	private List<QHGroupMember> groupMembersList = null;
	private LinearLayout groupPlacard;
	private TextView groupPlacardContent;
	private TextView noticeNoSet;
	private ImageView noticeRightArrow;
	private ImageView groupNameRightArrow;
	/**
	 * Current notice text; it decides whether a plain member may open the notice page and is
	 * handed to that page.
	 */
	private String placardContent;
	private GroupNoticeModifierInfo mNoticeModifierInfo; // 公告权限信息
	private LinearLayout lookAllMemberLin;// 查看更多成员
	private TextView tvGroupName;
	private String groupName;
	private View group_management_container;		//群管理
	private View group_active_mark;	// 群活跃标记
	private TextView title_number;
	/**
	 * Filled first from the local cache in getGroupInfo and then from the async result;
	 * checkIsLord and most visibility checks read it and treat null as "not owner".
	 */
	private QHGroup qhGroup = null;
	private LinearLayout group_no_internet_lin;
	private Button button;
	private ScrollView group_manager_scrollview;
	/**
	 * Both flags are reset and recomputed by checkMembers on every refresh, so they are false
	 * until a group with members has been loaded.
	 */
	private boolean mIsAdmin = false;		//当前用户是否是管理员
	private boolean mIsAllAdmin = false;	//是否都是管理员

	// 消息免打扰监听
	boolean deal_check_message_not_disturb_mark = false;
	// 聊天置顶监听
	boolean deal_check_top_chat_mark = false;

	// 是否免打扰的当前状态
	boolean not_disturb_now_mark = false;

	// 聊天置顶的当前状态
	boolean top_chat_now_mark = false;

	// 是否已经销毁的标记
	boolean onDestroy_mark = false;
	
	/**
	 * Shared by every success dialog that needs closing after a delay.
	 */
	private final MyHandler myHandler = new MyHandler(this);

	/**
	 * Static with a weak reference, so a delayed message does not keep a closed screen alive; it
	 * drops the message when the activity is gone or finishing.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<GroupManageActivity> mActivity;

		public MyHandler(GroupManageActivity activity) {
			mActivity = new WeakReference<GroupManageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Between sending and handling a delayed message, the activity may already have been
			// collected or be finishing.
			final GroupManageActivity activity = mActivity.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case CLOSE_AUTO_DIALOG:
					activity.hideToastDialog();
			}
		}
	}

	/**
	 * Setup order: window feature, layout, intent data, view lookup, listeners, then the
	 * group-change subscription that onDestroy removes.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏Activity的Title
		setContentView(R.layout.activity_chat_manager);
		preTransferData();
		initView();
		// Failure to set the keyboard mode is only logged and does not stop the screen from
		// opening.
		try{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch (Exception e){
			e.printStackTrace();
		}
		setListener();
		// From here on, storage changes for any group reach groupInfoChangeListener, which filters
		// for this group.
		QChatKitAgent.registGroupInfoChangeListener(groupInfoChangeListener);
	}

	/**
	 * Reloads the group every time the screen becomes visible, so edits made on pages opened from
	 * here are picked up on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getGroupInfo();
	}

	/**
	 * Must run before any request, since every later call keys on groupId.
	 */
	private void preTransferData() {
		groupId = getIntent().getLongExtra("chat_id", 0);
		userId = QChatKitAgent.getUserId();
		LivingLog.logInfo(TAG,"preTransferData::groupId="+groupId+",userId="+userId);
	}

	/**
	 * Only looks views up; content is filled later by refreshGroupInfo once data exists.
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.back_lin);
		gridView = (GroupMgrExpandGridView) findViewById(R.id.gridview);
		disturbCheckBox = findViewById(R.id.check_message_not_disturb);
		clearAllRel = (RelativeLayout) findViewById(R.id.rl_clear_all);
		exitButton = findViewById(R.id.btn_exit_grp);
		llExit = findViewById(R.id.ll_exit_grp);
		rlMemberApplySet = findViewById(R.id.rl_member_apply_set);
		tvMemberApplySet = findViewById(R.id.tv_member_apply_set);
		title = (TextView) findViewById(R.id.txt_title);
		titleRightRel = (RelativeLayout) findViewById(R.id.title_right_rel);

		groupPlacard = (LinearLayout) findViewById(R.id.group_placard_lin);
		group_management_container = findViewById(R.id.group_management_container);
		// Hidden until checkGroupManagementStatus decides that the owner may see it.
		group_management_container.setVisibility(View.GONE);
		group_active_mark = findViewById(R.id.group_active_mark);
		tvGroupName = (TextView) findViewById(R.id.tv_group_name);
		groupPlacardContent = (TextView) findViewById(R.id.txt_placard);
		noticeRightArrow = (ImageView) findViewById(R.id.notice_arrow_right);
		noticeNoSet = (TextView) findViewById(R.id.notice_no_set);
		groupNameRightArrow = (ImageView) findViewById(R.id.iv_group_name_arrow_right);

		lookAllMemberLin = (LinearLayout) findViewById(R.id.look_all_lin);
		title_number = (TextView) findViewById(R.id.number_title);
		img_not_disturb_title = (ImageView) findViewById(R.id.icon_not_disturb);
		// Starts as an empty list so it is never null before the first load.
		groupMembersList = new CopyOnWriteArrayList<QHGroupMember>();
		group_no_internet_lin = (LinearLayout) findViewById(R.id.group_no_internet_lin);
		button = (Button) findViewById(R.id.button_refresh);
		group_manager_scrollview = (ScrollView) findViewById(R.id.group_manager_scrollview);
	}

	/**
	 * Opens the profile page of the tapped member by user id; a null item is ignored.
	 */
	private class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long id) {
			// The item is a QHGroupMember, so it can be held as a BizUser here.
			BizUser value = gridAdapter.getItem(position);
			if(value != null){
				GlobalUtils.throwPackageStartActivity(GroupManageActivity.this, GlobalUtils.packageName, "com.bralefen.profile.ta.PersonalActivity", value.getUserId());
				GlobalUtils.goActivity(GroupManageActivity.this);
			}
		}

	}

	/**
	 * Cached in each grid cell's tag so recycled cells skip the findViewById lookups.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public GroupMemberActiveStatusView memberActiveStatus;
	}

	/**
	 * Renders member cells plus the add/delete placeholder items that controlState appends at the
	 * end of the list.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<QHGroupMember> mList;
		private Context mContext;
		private boolean mIsLord;

		public GridAdapter(Context context, List<QHGroupMember> mlst, boolean isLord) {

			this.mContext = context;
			this.mList = mlst;
			this.mIsLord = isLord;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public QHGroupMember getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled cell when one is given; otherwise it inflates a new one and stores
		 * its holder as the tag.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				View layout = LayoutInflater.from(mContext).inflate(
						R.layout.lay_group_manager_item, null);
				holder.imageView = (ImageView) layout
						.findViewById(R.id.group_manager_item);
				holder.name = (TextView) layout
						.findViewById(R.id.group_manager_item_name);
				// 标记活跃状态
				holder.memberActiveStatus = (GroupMemberActiveStatusView) layout.findViewById(R.id.member_active_status);
				layout.setTag(holder);
				view = layout;
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final QHGroupMember data = getItem(position);
			// A null member leaves the cell as it was inflated or recycled.
			if(data == null){
				return view;
			}
			String name = data.getNickname();
			if (TextUtils.isEmpty(name)) {
				name = "";
			}
			// Names over four characters are cut and padded, e.g. "abcdefg" becomes "abcd....".
			if (name.length() > 4) {
				name = name.substring(0, 4) + "....";
			}
			holder.name.setText(name);
			boolean add = data.isAdd;
			// Placeholder items show a fixed icon and handle their own clicks instead of showing
			// an avatar.
			if (add || data.isDelete) {
				int avatarId = add ? R.drawable.group_manager_add
						: R.drawable.group_manager_delete;
				// When both flags are set, the delete icon wins; the click handler below checks
				// isDelete first for the same reason.
				int id = data.isDelete ? R.drawable.group_manager_delete
						: avatarId;
				holder.imageView
						.setImageDrawable(GlobalUtils.getBitmapDrawable(id));
				// The delete page is opened for a result so that onActivityResult can reload the
				// group after members are removed.
				holder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (data.isDelete) {
							// 跳到群删除人页面
							GroupUtils.gotoGroupClearPersonActivity(GroupManageActivity.this, groupId, getGroupType(qhGroup), userId, KEY_REQUEST_CLEAR_PERSON);
						} else if (data.isAdd) {
							GroupUtils.gotoGroupAddPersonActivity(GroupManageActivity.this, groupId);
						}
					}
				});
			} else {
				// Real members get their avatar; the owner and admins show a role badge instead of
				// an activity mark.
				ImageUtils.showAvator(data.getAvatarUrl(),
						holder.imageView);
				//没有群主和管理员是才显示活跃度
				if(data.isLord() || data.isAdmin()){
					// Members without activity data keep the space (INVISIBLE, not GONE) so cells
					// stay aligned.
					holder.memberActiveStatus.displayAdminIcon(data.getRole());
				} else {
					QHGroupMemberActiveMark info = data.getActiveMarkInfo();
					holder.memberActiveStatus.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);
					holder.memberActiveStatus .setData(data.getActiveMarkInfo());
				}
			}
			return view;
		}

	}

	/**
	 * Closes the clear-history dialog, flags the screen as destroyed, and removes the group
	 * listener added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		onDestroy_mark = true;
		QChatKitAgent.unregistGroupInfoChangeListener(groupInfoChangeListener);
	}

	/**
	 * Holds the activity weakly because the clear request may finish after the screen is gone;
	 * both results are posted to the main handler before touching UI.
	 */
	private static class ClearConversationCallback extends QChatCallback {

		private WeakReference<GroupManageActivity> weakParent;

		ClearConversationCallback(GroupManageActivity parent){
			weakParent = new WeakReference<GroupManageActivity>(parent);
		}

		@Override
		public void onError(int errorCode, final String errmsg) {
			GlobalUtils.getHandler().post(new Runnable() {
				@Override
				public void run() {
					GroupManageActivity gma = weakParent.get();
					if(gma != null && !gma.isFinishing()){
						// Falls back to a fixed message when the server sends no error text.
						ToastUtils.showToast(gma, TextUtils.isEmpty(errmsg) ? "清除失败" : errmsg);
					}
				}
			});
		}

		@Override
		public void onSuccess(Object obj) {
			GlobalUtils.getHandler().post(new Runnable() {
				@Override
				public void run() {
					try{
						GroupManageActivity gma = weakParent.get();
						if(gma != null){
							gma.onClearConversationSuccess();
						}
					}catch (Throwable e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Shows the "cleared" dialog, tells the chat page's registered listener to clear its history,
	 * then schedules the dialog to close after one second.
	 */
	private void onClearConversationSuccess(){
		toastDialog = new ToastDialog(GroupManageActivity.this, 55);
		toastDialog.setContent("清除成功");
		toastDialog.show();

		GroupManagerController.OnClearHistoryListener onClearHistoryListener = GroupManagerController.InstanceHolder.groupManagerController.getOnClearHistoryListener();
		if (onClearHistoryListener != null) {
			onClearHistoryListener.clearHistory();
		}
		myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
	}

	/**
	 * Every row shares this activity as its click listener; the grid gets a separate item listener
	 * for profile jumps.
	 */
	private void setListener() {
		back.setOnClickListener(this);
		clearAllRel.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		disturbCheckBox.setOnClickListener(this);
		lookAllMemberLin.setOnClickListener(this);
		groupPlacard.setOnClickListener(this);
		group_management_container.setOnClickListener(this);
		group_active_mark.setOnClickListener(this);
		button.setOnClickListener(this);
		rlMemberApplySet.setOnClickListener(this);
		findViewById(R.id.rl_group_name).setOnClickListener(this);

		gridView.setOnItemClickListener(new MyOnItemClickListener());
	}

	CustomDialog customDialog;

	/**
	 * Only the clear-history confirmation is dismissed here, and only when it is showing.
	 */
	private void dismissDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
	}

	/**
	 * Confirming starts the clear request; the dialog is not dismissed on that path.
	 */
	private CustomDialog.DismissListener dismissListener = new CustomDialog.DismissListener() {
		@Override
		public void onClickSure() {
			clearGroupChatHistory_do();
		}

		@Override
		public void onClickCancel() {
			dismissDialog();
		}

		@Override
		public void Trigger(Object obtain) {
		}
	};

	/**
	 * The confirmation dialog is built once and reused; a second tap while it is visible does
	 * nothing.
	 */
	private void showCustomDialog() {
		if (customDialog == null) {
			customDialog = new CustomDialog(this);
			customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
			customDialog.setSureText("确定");
			customDialog.setCancelText("取消");
			customDialog.setDismissListener(dismissListener);
			customDialog.setContent("确认要清空聊天记录?");
		}

		if (!customDialog.isShowing())
			customDialog.show();
	}

	/**
	 * The result arrives through ClearConversationCallback.
	 */
	private void clearGroupChatHistory_do() {
		QChatAgent.getInstance().getConversationManager().clearConversation(groupId, new ClearConversationCallback(this));
	}

	private void clearGroupChatHistory() {
		// 弹框进行操作
		showCustomDialog();
	}

	/**
	 * Checks for a network connection first; a group must also have loaded, otherwise a failure
	 * toast is shown and no dialog appears.
	 */
	private void exitGroupChat() {
		if (!GlobalUtils.getInternetState(this)) {
			ShadowToast.show(ShadowToast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT));
			return;
		}

		if (qhGroup != null) {
			exitGroupChatDialog = new ExitGroupChatDialog(this);
			exitGroupChatDialog.setContent("你将退出群聊，退群通知仅群主可见，退出后将不会再接收此群聊消息");
			exitGroupChatDialog.setExitDialogDismissListener(exitDialogDismissListener);
			// The dialog is anchored to the bottom of the screen.
			exitGroupChatDialog.getWindow().setGravity(Gravity.BOTTOM);
			exitGroupChatDialog.show();
		} else {
			ShadowToast.show(ShadowToast.makeText(this, "退群失败", Toast.LENGTH_SHORT));
			return;
		}
	}

	private ExitGroupChatDialog.ExitDialogDismissListener exitDialogDismissListener = new ExitGroupChatDialog.ExitDialogDismissListener() {

		// Sends the quit request; both success and an error that checkErrorInit accepts take the
		// user back to the group chat page with an "ExitGroupSuccess" flag and close this screen.
		@Override
		public void onCLickOk() {
			//退群
			QChatKitAgent.asyncQuitGroup(groupId, new QChatCallback() {
				@Override
				public void onSuccess(Object obj) {
					GlobalUtils.getHandler().post(new Runnable() {
						@Override
						public void run() {
							ALog.i("wjw02","--GroupManageActivity--exitDialogDismissListener--onSuccess-1->>");
							try{
								exitGroupChatDialog.dismiss();
							}catch(Exception e){
								e.printStackTrace();
							}
							Intent intent = new Intent(GroupManageActivity.this,PepperGroupChatActivity.class);
							// CLEAR_TOP removes screens above an existing chat page instead of
							// stacking a new one on top.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("ExitGroupSuccess", true);
							startActivity(intent);
							finish();
							// Reports RESULT_OK through the shared back-data helper after this
							// screen finishes.
							GetActivityBackData.sendBackData(RESULT_OK, null);
						}
					});
				}

				@Override
				public void onError(final int errorCode, final String errmsg) {
					// Evaluated on the callback thread before posting; its result picks between
					// leaving the screen and showing an error toast.
					final boolean errorInit = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);
					GlobalUtils.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if(isFinishing()){
								return;
							}
							if(exitGroupChatDialog != null && exitGroupChatDialog.isShowing()){
								exitGroupChatDialog.dismiss();
							}
							if(errorInit){
								ALog.i("wjw02","--GroupManageActivity--exitDialogDismissListener--onError--01-->>");
								Intent intent = new Intent(GroupManageActivity.this,PepperGroupChatActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("ExitGroupSuccess", true);
								startActivity(intent);
								finish();
								GetActivityBackData.sendBackData(RESULT_OK, null);
							}else {
								ALog.i("wjw02","--GroupManageActivity--exitDialogDismissListener--onError--02-->>");
								// Shows the server's error text if there is one, otherwise a
								// generic failure message.
								if(TextUtils.isEmpty(errmsg)){
									ShadowToast.show(ShadowToast.makeText(GroupManageActivity.this,"退群失败",Toast.LENGTH_SHORT));
								}else {
									ShadowToast.show(ShadowToast.makeText(GroupManageActivity.this,errmsg,Toast.LENGTH_SHORT));
								}

							}

						}
					});
				}
			});
		}

		@Override
		public void onClickCancel() {
			exitGroupChatDialog.dismiss();
		}

	};

	/**
	 * Returns -1 when no group has loaded, so pages opened before loading receive an out-of-range
	 * type.
	 */
	private int getGroupType(QHGroup qhgroup) {
		if (qhgroup == null) {
			return -1;
		}
		return qhgroup.getType();
	}

	/**
	 * 跳到群公告页面
	 */
	private void gotoGroupPlacardPage() {
		// Sends the current notice, ids and edit rights; only the owner or an admin gets
		// can_edit_placard=true.
		Intent intent = new Intent(this, GroupPlacardActivity.class);
		intent.putExtra("key_intent_group_placard_content", placardContent);
		intent.putExtra("chat_id", groupId);
		intent.putExtra("user_id", userId);
		// Owner id falls back to 0 while the group is not loaded.
		long ownerId = qhGroup == null ? 0 : qhGroup.getOwnerId();
		intent.putExtra("owner_id", ownerId);
		intent.putExtra("can_edit_placard", checkIsLord() || isAdmin());		//群主或管理员可编辑
		intent.putExtra("notice_modifier_info", mNoticeModifierInfo);
		startActivityForResult(intent, REQUEST_GROUP_PLACARD_CODE);
		GlobalUtils.goActivity(this);
	}

	/**
	 * 群名称页面
	 */
	private void gotoGroupNamePage(){
		// The new name comes back through onActivityResult under REQUEST_GROUP_NAME_CODE.
		Intent intent = new Intent(this,GroupNameActivity.class);
		intent.putExtra("key_intent_group_name_content", groupName);
		intent.putExtra("chat_id", groupId);
		startActivityForResult(intent,REQUEST_GROUP_NAME_CODE);
		GlobalUtils.goActivity(this);
	}

	/**
	 * Flips the switch in the UI before the request (optimistic update) and flips it back if the
	 * request fails without an init error.
	 */
	private void deal_check_message_not_disturb() {
		if (!GlobalUtils.getInternetState(this)) {
			ShadowToast.show(ShadowToast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT));
			return;
		}

		// The target state is captured so the error path can restore the opposite value even if
		// the mark has changed meanwhile.
		final boolean new_state = !not_disturb_now_mark;

		// deal_StateChange writes new_state into not_disturb_now_mark, so the request below sends
		// the new value; swapping these two lines would send the old one.
		deal_StateChange(disturbCheckBox, new_state, false);

		// A successful result needs no work because the UI already shows the new state.
		QChatKitAgent.asyncSetGroupNotDisturb(groupId, not_disturb_now_mark, new QChatCallback() {
			@Override
			public void onSuccess(Object obj) {
			}

			@Override
			public void onError(final int errorCode, final String errmsg) {
				if(onDestroy){
					return;
				}

				final boolean errorInit = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);
				GlobalUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if(onDestroy){
							return;
						}
						if (isFinishing()) {
							return;
						}
						if (errorInit) {
							// An init-type error closes the screen instead of reverting the
							// switch.
							GlobalUtils.finishActivity(GroupManageActivity.this);
						} else {
							deal_StateChange(disturbCheckBox, !new_state, false);
						}
					}
				});
			}
		});
	}

	/**
	 * Skipped while finishing; otherwise it closes both the loading and result dialogs before
	 * leaving.
	 */
	private void hideAllDialog() {
		if (isFinishing()) {
			return;
		}
		hideWaitingDialog();
		hideToastDialog();
	}

	/**
	 * 隐藏加载对话框
	 */
	private void hideWaitingDialog() {
		// The reference is cleared only when a showing dialog is dismissed; a created but hidden
		// dialog keeps its reference.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	/**
	 * 隐藏提示对话框
	 */
	private void hideToastDialog() {
		if (toastDialog != null && toastDialog.isShowing()) {
			toastDialog.dismiss();
			toastDialog = null;
		}
	}

	/**
	 * Dispatches on view id; several branches repeat the owner/admin checks because the views stay
	 * clickable for everyone.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_lin) {
			onBackPressed();
		} else if (id == R.id.button_refresh) {
			getGroupInfo();
		} else if (id == R.id.rl_clear_all) {
			clearGroupChatHistory();
		} else if (id == R.id.btn_exit_grp) {
			exitGroupChat();
		} else if (id == R.id.check_message_not_disturb) {

			// Logs the switch mark from the last load before toggling.
			ALog.i("wjw02","--GroupManageActivity--onClick--消息免打扰--deal_check_message_not_disturb_mark-->>"+deal_check_message_not_disturb_mark);
			deal_check_message_not_disturb();
		} else if (id == R.id.look_all_lin) {
			// 群所有成员页面
			Intent intent = new Intent(this, GroupMorePersonActivity.class);
			// This branch reads qhGroup directly, so it relies on the group having loaded.
			intent.putExtra("key_intent_go_more_name", qhGroup.getGroupName());
			intent.putExtra("chat_id", groupId);
			intent.putExtra("group_type", getGroupType(qhGroup));

			long ownerId = qhGroup.getOwnerId();
			intent.putExtra("user_id", ownerId);
			intent.putExtra("member_count", qhGroup.getMemberTotal());
			// The full member list goes through a shared container keyed by group id, not through
			// the intent.
			GroupMemberContainer.INSTANCE.putMembers(groupId, qhGroup.getMembers());
			startActivity(intent);
			GlobalUtils.goActivity(this);
		} else if (id == R.id.rl_group_name) {		//群名称布局
			// Plain members can tap the name row, but nothing happens.
			if(checkIsLord() || isAdmin()){	//群主或管理员可以管理群名称
				gotoGroupNamePage();
			}
		} else if (id == R.id.rl_member_apply_set) {			//群员申请设置
			showItemMore();
		} else if (id == R.id.group_placard_lin) {
			// 跳转到群公告页面
			if (checkIsLord() || isAdmin() || !TextUtils.isEmpty(placardContent)) {
				gotoGroupPlacardPage();
			}
		} else if (id == R.id.group_management_container) {
			//群管理
			GroupUtils.gotoGroupManagementActivity(this, groupId, getGroupType(qhGroup));
			// Records an analytics event for the management entry.
			EventAgentWrapper.onEvent(this, "GroupSettingPage_GroupManagementEntrance");
		} else if (id == R.id.group_active_mark) {
			//群活跃度标记
			GroupUtils.gotoGroupActiveMarkActivity(this, groupId);
		}
	}

	/**
	 * Closes dialogs first so none is left attached to the finishing window.
	 */
	@Override
	public void onBackPressed() {
		hideAllDialog();
		Tools.finish(this);
	}

	/**
	 * Handles results only when data is present and the result is RESULT_OK; other results change
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_GROUP_PLACARD_CODE) {//从公告页面返回的
				String stringExtra = data.getStringExtra("key_intent_return_group_placard_content");
				ALog.i("wjw02","---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--公告页面返回--stringExtra-->>"+stringExtra);
				// An empty notice coming back means it was cleared: the text is hidden and a
				// "cleared" dialog closes itself after one second.
				if (TextUtils.isEmpty(stringExtra)) {
					placardContent = stringExtra;
					groupPlacardContent.setVisibility(View.GONE);
					//清除成功
					showToastDialog(56);
					myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
				} else {
					placardContent = stringExtra;
					groupPlacardContent.setVisibility(View.VISIBLE);
					groupPlacardContent.setText(stringExtra);
					//进行发布成功的提示
					showToastDialog(54);
					myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
				}
			} else if (requestCode == REQUEST_GROUP_NAME_CODE){	// 从群名称页面返回的
				String stringExtra = data.getStringExtra("key_intent_return_group_name_content");
				ALog.i("wjw02","---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--群名称页面返回--stringExtra-->>"+stringExtra);
				// An empty name is ignored, so the previous name stays displayed.
				if(!TextUtils.isEmpty(stringExtra)){
					groupName = stringExtra;
					tvGroupName.setText(groupName);
				}
			}else if(requestCode == KEY_REQUEST_CLEAR_PERSON){
				ALog.i("wjw02","---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--清除群成员页面返回-->>");
				// Reloads only when at least one member was removed; a count of 0 or a missing
				// extra returns early.
				int delete_number = data.getIntExtra("key_intent_return_form_clear_person",0);
				if(delete_number <= 0)
					return;
				getGroupInfo();
			}
		}

	}

	/**
	 * 检测，获取群组名称
	 */
	private void checkGroupName(){
		// Shows the loaded name and the edit arrow only for the owner or an admin.
		if(qhGroup != null){
			groupName = qhGroup.getGroupName();
			if(!TextUtils.isEmpty(groupName)){
				tvGroupName.setText(groupName);
			}
		}

		if (checkIsLord() || isAdmin()) {		//群主和管理员可以管理群名称
			groupNameRightArrow.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvGroupName
					.getLayoutParams();
			// Passing 0 clears ALIGN_PARENT_RIGHT so the name sits beside the visible arrow; the
			// else branch sets it so the name reaches the right edge.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		} else {
			groupNameRightArrow.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvGroupName
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
	}

	/**
	 * 检测，获取公告
	 */
	private void checkGroupPlacard() {
		// Reads the notice from the group; with no group, placardContent keeps its earlier value
		// while the text view is hidden.
		if (qhGroup != null) {
			placardContent = qhGroup.getGroupNotice();
			if (!TextUtils.isEmpty(placardContent)) {
				groupPlacardContent.setVisibility(View.VISIBLE);
				groupPlacardContent.setText(placardContent);
			} else {
				groupPlacardContent.setVisibility(View.GONE);
			}
		} else {
			groupPlacardContent.setVisibility(View.GONE);
		}

		// The "not set" hint is shown exactly when there is no notice text.
		if (!TextUtils.isEmpty(placardContent)) {
			noticeNoSet.setVisibility(View.GONE);
		} else {
			noticeNoSet.setVisibility(View.VISIBLE);
		}

		if (checkIsLord() || isAdmin()) {
			noticeRightArrow.setVisibility(View.VISIBLE);
		} else {
			noticeRightArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 检测是否是群主
	 *
	 * @return
	 */
	private boolean checkIsLord() {
		// False while no group is loaded, so every owner-only branch stays closed until data
		// arrives.
		return qhGroup != null && userId == qhGroup.getOwnerId();
	}

	/**
	 * 根据群成员列表，判断当前用户是否是管理员，以及是否全部是管理员
	 */
	private void checkMembers() {
		// Both flags are cleared first so a missing group or empty member list leaves the user as
		// a plain member.
		mIsAdmin = false;
		mIsAllAdmin = false;
		if (qhGroup == null) {
			return;
		}

		List<QHGroupMember> memberList = qhGroup.getMembers();
		if (memberList == null || memberList.isEmpty()) {
			return;
		}

		//判断是否存在普通成员
		boolean allCommon = false;
		QHGroupMember curMember = null;

		for (QHGroupMember qhGroupMember : memberList) {
			if (qhGroupMember == null) {
				continue;
			}
			// The flag becomes true as soon as any common member is found, despite its name;
			// mIsAllAdmin below is its inverse.
			if (qhGroupMember.isCommonMember()) {
				allCommon = true;
			}

			if (qhGroupMember.getUserId() == userId) {
				curMember = qhGroupMember;
			}
		}

		// Only the current user's own member entry decides mIsAdmin; if the user is not in the
		// list, the result is false.
		mIsAdmin = curMember != null && curMember.isAdmin();
		if (curMember != null) {
			int role = curMember.getRole();
			// The user's role in this group is cached, keyed by group id, for use elsewhere.
			UserCache.setRole(groupId, role);
		}
		// Example: owner plus two admins and no common members gives mIsAllAdmin=true; one common
		// member makes it false.
		mIsAllAdmin = !allCommon;
	}

	/**
	 * 监测群存储内容是否改变
	 */
	private GroupInfoChangeListener groupInfoChangeListener = new GroupInfoChangeListener() {

		// Ignores updates after teardown or for other groups, then reloads this group from the
		// local database with the same callback as a network load.
		@Override
		public void onChange(HashMap<Long, QHGroup> qhGroupMpas) {
			if (onDestroy || isFinishing()) {
				return;
			}
			boolean state = GroupUtils.containsGroup(groupId, qhGroupMpas);
			if (!state) {
				return;
			}
			QChatKitAgent.asyncGetDBGroupInfo(groupId, 0,
					new GetGroupInfoCallback(GroupManageActivity.this));
		}

	};

	/**
	 * 获取群信息
	 */

	private void getGroupInfo(){
		// Reads the cached group first so checks made before the async answer arrives see the last
		// known data.
		qhGroup = QChatKitAgent.getQHGroup(groupId);
		// Any earlier loading dialog is closed before a new one is shown, so repeated refreshes do
		// not stack dialogs.
		hideWaitingDialog();
		mWaitingDialog = new ToastDialog(this, 57);
		mWaitingDialog.setImageView(R.drawable.chat_no_net_loading,
				57);
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.show();
		QChatKitAgent.asyncGetGroupInfo(groupId, 0, new GetGroupInfoCallback(this));
	}

	/**
	 * Weakly referenced forwarder; any throwable from the activity's handlers is only logged, so a
	 * callback never crashes its caller.
	 */
	private static class GetGroupInfoCallback extends QChatCallback {

		private WeakReference<GroupManageActivity> weakParent;

		GetGroupInfoCallback(GroupManageActivity parent){
			weakParent = new WeakReference<GroupManageActivity>(parent);
		}

		@Override
		public void onError(int errorCode, String errmsg) {
			try{
				GroupManageActivity gma = weakParent.get();
				if(gma != null){
					gma.onGetGroupInfoCallbackError(errorCode, errmsg);
				}
			}catch (Throwable e){
				e.printStackTrace();
			}
		}

		@Override
		public void onSuccess(final Object obj) {
			try{
				GroupManageActivity gma = weakParent.get();
				if(gma != null){
					gma.onGetGroupInfoCallbackSuccess(obj);
				}
			}catch (Throwable e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * An init-type error closes the screen; any other error shows the retry panel. The title is
	 * refreshed from whatever group is cached.
	 */
	private void onGetGroupInfoCallbackError(final int errorCode, final String errmsg){

		if(onDestroy){
			return;
		}
		// Computed before posting to the main thread, as in the other error handlers.
		final boolean errorInit = GlobalUtils.checkErrorInit(this, errorCode);
		GlobalUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(onDestroy){
					return;
				}
				if(isFinishing()){
					return;
				}
				refreshTitle();
				hideWaitingDialog();
				if (errorInit) {
					GlobalUtils.finishActivity(GroupManageActivity.this);
				} else {
					switchShowUI(SHOW_UI_NO_DATA);
				}
			}
		});
	}

	/**
	 * A null result shows the retry panel; otherwise the group replaces qhGroup and every section
	 * is rebuilt on the main thread.
	 */
	private void onGetGroupInfoCallbackSuccess(final Object obj){
		if(onDestroy) {
			return;
		}
		GlobalUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(onDestroy){
					return;
				}
				hideWaitingDialog();
				if (obj == null) {
					switchShowUI(SHOW_UI_NO_DATA);
					return;
				}
				QHGroup qhGroup = (QHGroup) obj;
				Logger.i("", "GroupManageActivity asyncGetGroupInfo");
				// The outer field must be assigned before refreshGroupInfo, which reads it
				// throughout.
				GroupManageActivity.this.qhGroup = qhGroup;
				refreshGroupInfo();
			}
		});
	}

	/**
	 * 刷新群信息
	 */
	private void refreshGroupInfo() {
		// checkMembers must run first, since the visibility rules below and the grid built later
		// depend on mIsAdmin.
		checkMembers();
		// Plain members see the exit button and no join-approval row.
		if (!checkIsLord() && !isAdmin()) {
			llExit.setVisibility(View.VISIBLE);
			rlMemberApplySet.setVisibility(View.GONE);
		} else {
			// An owner who is not an admin has the exit row hidden; the exit row is never hidden
			// for an admin.
			if (!isAdmin()) {
				llExit.setVisibility(View.GONE);
			}
			// Group type 1 never shows the join-approval row.
			if (qhGroup.getType() != 1) {	//非骑士群
				rlMemberApplySet.setVisibility(View.VISIBLE);
			} else {
				rlMemberApplySet.setVisibility(View.GONE);
			}
		}
		checkGroupName();
		checkGroupPlacard();
		checkDisturbOrTop();
		refreshTitle();
		if (qhGroup != null) {
			switchShowUI(SHOW_UI_NORMAL);
			groupMembersList = qhGroup.getMembers();
			showOwnerFirst();
			// Grid items come from controlState, which trims the list and appends the add/delete
			// placeholders.
			gridAdapter = new GridAdapter(GroupManageActivity.this,
					controlState(groupMembersList, qhGroup.getType()), checkIsLord());
			gridView.setAdapter(gridAdapter);
		} else {
			switchShowUI(SHOW_UI_NO_DATA);
		}
		// Only join-check values 1 and 2 change the label and currentJoinCheck; other values leave
		// both as they were.
		if (qhGroup != null && qhGroup.getJoinCheck() == 1) {
			currentJoinCheck = qhGroup.getJoinCheck();
			tvMemberApplySet.setText(getResources().getString(R.string.group_apply_need_agree));
		} else if (qhGroup != null && qhGroup.getJoinCheck() == 2) {
			currentJoinCheck = qhGroup.getJoinCheck();
			tvMemberApplySet.setText(getResources().getString(R.string.group_apply_uneed_agree));
		}
		checkGroupManagementStatus(qhGroup);
		// A missing modifier info keeps the previously stored one, which is then passed to the
		// notice page.
		if (qhGroup.getModifierInfo() != null) {
			mNoticeModifierInfo = qhGroup.getModifierInfo();
		}
	}

	/**
	 * 刷新标题
	 */
	private void refreshTitle() {
		// The right-hand title area is always hidden and made unclickable here.
		titleRightRel.setVisibility(View.INVISIBLE);
		titleRightRel.setClickable(false);
		if (qhGroup == null) {
			title.setText("");
			title_number.setVisibility(View.GONE);
			img_not_disturb_title.setVisibility(View.GONE);
		} else {
			Tools.setTitleContent(this, title, getResources()
					.getString(R.string.group_setting));
			int memberTotal = qhGroup.getMemberTotal();
			if (memberTotal > 0) {
				// The member count is shown in brackets, e.g. 35 members gives "(35)"; a total of
				// 0 or less hides it.
				StringBuffer number = new StringBuffer().append('(').append(
						memberTotal).append(')');
				title_number.setText(number.toString());
				title_number.setVisibility(View.VISIBLE);
			} else {
				title_number.setVisibility(View.GONE);
			}
			if (qhGroup.getIsNotDisturb()) {
				img_not_disturb_title.setVisibility(View.VISIBLE);
			} else {
				img_not_disturb_title.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 检测，获取消息免打扰等信息
	 */
	private void checkDisturbOrTop() {
		// Syncs the switch and title icon with the server's do-not-disturb state; the pin flag is
		// only stored.
		if (qhGroup != null) {
			boolean isNotDisturb = qhGroup.getIsNotDisturb();
			boolean isTop = qhGroup.getIsTop();
			deal_check_message_not_disturb_mark = isNotDisturb;
			deal_StateChange(disturbCheckBox, deal_check_message_not_disturb_mark, false);
			deal_check_top_chat_mark = isTop;
		}
	}

	/**
	 * With top=false it updates the do-not-disturb mark and title icon; with top=true it updates
	 * only the pin mark. Either way the given view's background shows the on or off drawable.
	 */
	private void deal_StateChange(View disturbCheckBox,
								  boolean deal_check_message_not_disturb_mark, boolean top) {
		if (top) {
			top_chat_now_mark = deal_check_message_not_disturb_mark;
		} else {
			not_disturb_now_mark = deal_check_message_not_disturb_mark;
			img_not_disturb_title.setVisibility(deal_check_message_not_disturb_mark ? View.VISIBLE : View.GONE);
		}
		int bit = deal_check_message_not_disturb_mark ? R.drawable.group_switch_selected
				: R.drawable.group_switch_normal;
		disturbCheckBox.setBackgroundResource(bit);
	}

	/**
	 * Toggles between the content scroll view and the no-data/retry panel.
	 */
	private void switchShowUI(int state) {
		switch (state) {
			// 显示正常
			case SHOW_UI_NORMAL:
				group_manager_scrollview.setVisibility(View.VISIBLE);
				group_no_internet_lin.setVisibility(View.GONE);
				break;
			// 显示空页面
			case SHOW_UI_NO_DATA:
				group_manager_scrollview.setVisibility(View.GONE);
				group_no_internet_lin.setVisibility(View.VISIBLE);
				break;
			default:
				group_manager_scrollview.setVisibility(View.VISIBLE);
				group_no_internet_lin.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 控制群成员是否显示
	 *
	 * @return
	 */
	private List<QHGroupMember> controlState(List<QHGroupMember> list,
											 int groupType) {
		// Caps the grid at 20 cells: one is kept for the add button in a normal group and one for
		// the delete button when the user may remove members.
		List<QHGroupMember> lst = new ArrayList<>();
		boolean flag = false;
		boolean isLord = checkIsLord();
		int len = list.size();
		boolean normalGroup = GroupUtils.isNormalGroup(groupType);
		int count = 20;
		if (normalGroup) {	//普通群要留出添加按钮的位置
			count--;
		}
		// Admins in a knight group never get the delete cell. The owner gets it when anyone else
		// is in the group, and an admin gets it only if plain members exist.
		if (GroupUtils.isKnightGroup(groupType) && isAdmin()) {
			flag = false;
		} else if (isLord) {
			flag = len > 1;
		} else if (isAdmin()) {
			flag = !isAllAdmin();
		} else {
			flag = false;
		}
		if (flag) {
			count--;
		}
		// 成员过多时只显示一部分，并显示查看更多
		boolean showLookAll = false;
		// Example: a normal group whose owner has 25 members gives count 18, so 18 members plus
		// add and delete fill 20 cells and "see all" appears. Exactly 18 members also shows "see
		// all".
		if (len >= count) {
			lst.addAll(list.subList(0, count));
			showLookAll = true;
		} else {
			lst.addAll(list);
		}
		if (normalGroup) {
			lst.add(GroupUtils.createAddItem());
		}
		if (flag) {
			lst.add(GroupUtils.createDeleteItem());
		}
		lookAllMemberLin.setVisibility(showLookAll ? View.VISIBLE : View.GONE);
		return lst;
	}

	/**
	 * 把群主和管理员排在前面
	 */
	private void showOwnerFirst() {
		// Moves admins to the front in their original order, then puts the owner at index 0; the
		// list is changed in place.
		if(groupMembersList == null){
			return;
		}
		QHGroupMember owner = null;
		List<QHGroupMember> lst = new ArrayList<>();
		for (QHGroupMember l : groupMembersList) {
			if(l == null){
				continue;
			}
			// The owner is matched by member id against the group's owner id.
			if (l.getId() == qhGroup.getOwnerId()) {
				owner = l;
			}
			if (l.isAdmin()) {
				lst.add(l);
			}
		}

		// removeAll followed by addAll at index 0 moves admins to the front without duplicating
		// them.
		if(lst.size() > 0){
			groupMembersList.removeAll(lst);
			groupMembersList.addAll(0, lst);
		}

		// Runs after the admin move, so the owner ends up first even if also flagged as admin.
		if (owner != null) {
			groupMembersList.remove(owner);
			groupMembersList.add(0, owner);
		}
	}

	/**
	 * 显示提示对话框
	 */
	private void showToastDialog(int dialogtype) {
		// A new dialog replaces the reference every time; only types 54 and 56 set content and
		// show it, and any other type leaves it created but not shown.
		toastDialog = new ToastDialog(GroupManageActivity.this);
		if (dialogtype == 54) {
			toastDialog.setImageView(R.drawable.chat_publish_success, dialogtype);
			toastDialog.setContent("发布成功");
			toastDialog.show();
		} else if (dialogtype == 56) {
			toastDialog.setImageView(R.drawable.chat_publish_success, dialogtype);
			toastDialog.setContent("清除成功");
			toastDialog.show();
		}

	}

	/**
	 * 检测是否显示群管理入口
	 */
	private void checkGroupManagementStatus(QHGroup group) {
		//群主显示群管理
		if (!checkIsLord()) {
			// Only the owner can ever see the management entry.
			showGroupManagement(false);
			return;
		}
		if (group == null) {
			showGroupManagement(false);
			return;
		}

		//会长群默认显示群管理
		int groupType = group.getType();
		// For boss-club groups, the entry always appears for the owner.
		if (GroupUtils.isBossClubGroup(groupType)) {
			showGroupManagement(true);
			return;
		}

		//普通群，或开启了管理员入口的其他群，继续判断
		int adminMgr = PreferenceManagerLite.getInt("group_administrator_entrance", 0);
		boolean showAdminEntrance = adminMgr == 1;
		if (!GroupUtils.isNormalGroup(groupType) && !showAdminEntrance) {
			showGroupManagement(false);
			return;
		}

		//群管理开关
		String key = "";
		// Each type 0, 1 and 2 has its own stored switch; any other type leaves the key empty and
		// hides the entry.
		switch (groupType) {
			case 0:
				//普通身份群
				key = "group_management_entry_guard";
				break;
			case 1:
				//骑士群
				key = "group_management_entry_knights";
				break;
			case 2:
				//其他身份群
				key = "group_management_entry_others";
				break;
		}
		if (TextUtils.isEmpty(key)) {
			showGroupManagement(false);
			return;
		}
		// Unset switches read as 0, so the entry stays hidden by default.
		int groupManagementEntrance = PreferenceManagerLite.getInt(key, 0);
		boolean bool = groupManagementEntrance == 1;
		showGroupManagement(bool);
	}

	/**
	 * 是否显示群管理
	 *
	 * @param show
	 */
	private void showGroupManagement(boolean show) {
		group_management_container.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 当前用户是否是管理员
	 *
	 * @return
	 */
	private boolean isAdmin() {
		return mIsAdmin;
	}

	/**
	 * 是否都是管理员
	 *
	 * @return
	 */
	private boolean isAllAdmin(){
		return mIsAllAdmin;
	}

	private void showItemMore() {
		// A bottom sheet at full screen width: the first item sets "no approval" (value 2) and the
		// second "approval needed" (value 1).
		bottomListItemOptDialog = new BottomListOptDialog(this);
		bottomListItemOptDialog.setItemContent(
				getResources().getString(R.string.group_apply_uneed_agree),
				getResources().getString(R.string.group_apply_need_agree));
		bottomListItemOptDialog.setDialogDismissListener(
				new BottomListOptDialog.DialogDismissListener() {
					@Override
					public void onClickItem1() {
						modifyMemberApplySet(2);
					}

					@Override
					public void onClickItem2() {
						modifyMemberApplySet(1);
					}

					@Override
					public void onClickCancel() {
					}

				});
		bottomListItemOptDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = bottomListItemOptDialog.getWindow()
				.getAttributes();
		// Stretches the dialog to the screen width.
		lp.width = DisplayUtils.getScreenWidth();
		bottomListItemOptDialog.getWindow().setAttributes(lp);
		bottomListItemOptDialog.show();
	}

	/**
	 * 修改群成员申请设置
	 */
	private void modifyMemberApplySet(final int modifyType) {
		// Selecting the value already in effect sends nothing; without a network connection a
		// toast is shown instead.
		if (currentJoinCheck == modifyType) {
			return;
		}
		if (!GlobalUtils.getInternetState(GroupManageActivity.this)) {
			ShadowToast.show(ShadowToast.makeText(GroupManageActivity.this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT));
			return;
		}
		showToastDialog(53);
		// The join-check value is sent as a string.
		String joinCheckStr = String.valueOf(modifyType);

		QChatKitAgent.asyncModifyGroupApplySet(groupId, joinCheckStr, false, new QChatCallback() {
			@Override
			public void onSuccess(final Object obj) {
				if (onDestroy) {
					return;
				}
				GlobalUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if(onDestroy){
							return;
						}

						dismissDialog();
						if (obj == null) {
							ToastUtils.showToast(GroupManageActivity.this, getResources().getString(R.string.modify_failure));
						} else {
							QHGroup qhGroupInfo = (QHGroup) obj;
							// The label and currentJoinCheck follow the server's returned value,
							// not the requested one.
							currentJoinCheck = qhGroupInfo.getJoinCheck();
							if (qhGroupInfo.getJoinCheck() == 1) {
								tvMemberApplySet.setText(getResources().getString(R.string.group_apply_need_agree));
							} else if (qhGroupInfo.getJoinCheck() == 2) {
								tvMemberApplySet.setText(getResources().getString(R.string.group_apply_uneed_agree));
							}
						}

					}
				});
			}

			@Override
			public void onError(final int errorCode, final String errmsg) {
				if(onDestroy){
					return;
				}
				final boolean errorInit = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);
				GlobalUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if(onDestroy){
							return;
						}

						if (isFinishing()) {
							return;
						}

						dismissDialog();

						// An init-type error closes the screen; otherwise the server message is
						// shown, or a generic one if it is empty.
						if (errorInit) {
							GlobalUtils.finishActivity(GroupManageActivity.this);
						} else if (TextUtils.isEmpty(errmsg)) {
							ToastUtils.showToast(GroupManageActivity.this, getResources().getString(R.string.modify_failure));
						} else {
							ToastUtils.showToast(GroupManageActivity.this, errmsg);
						}

					}
				});
			}

		});

	}
}
