/*
 * Shows the members of one group chat so the user can pick someone to mention, and returns that
 * person's id and an "@name" string to the caller. onCreate binds the views, reads the group id
 * from the "chat_id" extra and asks QChatKitAgent for the members on a background callback. That
 * callback drops the current user, sorts the rest by pinyin and posts the list to the main thread,
 * where it fills alluserList and the ContactAdapter. Typing in the search field filters
 * alluserList by nickname, and tapping the search area opens an AtSearchDialog overlay over the
 * same list. Back presses are handled as key-down/key-up pairs so the overlay can consume them
 * first.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.dialog.AtSearchDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.PingYinUtil;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.PinyinComparator;
import com.qihoo.qchatkit.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens for list-item clicks (to return the chosen member) and for view clicks (only the back
 * button is handled).
 */
public class GroupAtPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Built once in preTransferData and never reassigned; getGroupMembers later replaces only its
	 * contents. The optional everyone entry sits at index 0, ahead of the pinyin-sorted members.
	 */
	private List<QHGroupMember> alluserList;
	/**
	 * Stays 0 if the launching intent has no "chat_id" extra.
	 */
	private long groupId;
	private LinearLayout img_back;
	private TextView et_search;
	private TextView txt_title;
	private LinearLayout total_lin, at_no_internet_lin, at_empty;
	FrameLayout listview_out;
	private ListView listView;
	private ImageView iv_search;
	/**
	 * mDialogText is a floating bubble added straight to the window manager rather than to the
	 * layout, so onDestroy must remove it.
	 */
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private SideBar indexBar;
	private ContactAdapter contactAdapter;
	private ToastDialog toastDialog;
	FrameLayout RootView, ContentBg;
	/**
	 * Set from the current user's own member record while the callback sorts, which happens before
	 * getSuoyouRenMember reads it on the main thread.
	 */
	boolean isAdmin;
	LinearLayout layout_title;
	private RelativeLayout titleRightRel;

	/**
	 * These values only serve as case keys for switchShowUI.
	 */
	private static final int SHOW_UI_NORMAL = 0;
	private static final int SHOW_UI_NOTHING = 405;
	private static final int SHOW_UI_NO_NET = 406;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_at);

		// initView must come first, because getGroupMembers may call switchShowUI at once, and
		// that touches the views. preTransferData must come before getGroupMembers, which needs
		// groupId and a non-null alluserList.
		initView();
		preTransferData();
		getGroupMembers();
		setListener();
		initTitle();
	}

	private void initTitle() {
		txt_title.setText("选择提醒的人");
		titleRightRel.setVisibility(View.INVISIBLE);
		titleRightRel.setClickable(false);
	}

	private void preTransferData() {
		alluserList = new ArrayList<QHGroupMember>();
		groupId = getIntent().getLongExtra("chat_id", 0);
	}

	private void initView() {
		RootView = (FrameLayout) findViewById(R.id.RootView);
		layout_title = (LinearLayout) findViewById(R.id.title_out);
		txt_title = (TextView) findViewById(R.id.txt_title);
		ContentBg = (FrameLayout) findViewById(R.id.ContentBg);
		titleRightRel = (RelativeLayout) findViewById(R.id.title_right_rel);

		img_back = (LinearLayout) findViewById(R.id.back_lin);
		img_back.setVisibility(View.VISIBLE);

		// The field is made non-clickable, so its text listener in setListener only fires when
		// something else changes its text. Taps on the surrounding EditTextOut open the search
		// overlay instead.
		et_search = (TextView) findViewById(R.id.et_search);
		et_search.setClickable(false);
		et_search.clearFocus();

		LinearLayout edittext_outoutout = (LinearLayout) findViewById(R.id.EditTextOut);
		edittext_outoutout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AtSearchDialog_show();
			}
		});

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		contactAdapter = new ContactAdapter(this);
		listView.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();

		iv_search = (ImageView) findViewById(R.id.iv_search);
		total_lin = (LinearLayout) findViewById(R.id.total_lin);
		at_empty = (LinearLayout) findViewById(R.id.at_empty);
		at_no_internet_lin = (LinearLayout) findViewById(R.id.at_no_internet_lin);
		listview_out = (FrameLayout) findViewById(R.id.listview_out);

		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// 通过findViewById()方法实例需要的组件
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(listView);

		// The bubble is 80dp square, and is neither focusable nor touchable, so it never takes
		// touches meant for the list or the side bar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(Tools.dip2px(this, 80),
				Tools.dip2px(this, 80), WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	private void setListener() {
		img_back.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Matches a case-sensitive substring of the trimmed text against each nickname and
				// skips empty nicknames. Typing "an" keeps "Zhang" but drops "Ann". The everyone
				// entry is filtered like any other member.
				if (text.length() > 0) {
					indexBar.setVisibility(View.GONE);
					String name = et_search.getText().toString().trim();
					List<QHGroupMember> filterArray = new ArrayList<QHGroupMember>();
					for (QHGroupMember obj : alluserList) {
						String nick = obj.getNickname();
						if (!TextUtils.isEmpty(nick) && nick.contains(name)) {
							filterArray.add(obj);
						}
					}
					// With no match, the adapter keeps its previous rows; they are only hidden by
					// the empty screen.
					if (filterArray.isEmpty()) {
						switchShowUI(SHOW_UI_NOTHING);
					} else {
						switchShowUI(SHOW_UI_NORMAL);
						contactAdapter.updateData(filterArray);
						contactAdapter.notifyDataSetChanged();
					}
					indexBar.setVisibility(View.GONE);
				} else {
					switchShowUI(SHOW_UI_NORMAL);
					contactAdapter.updateData(alluserList);
					contactAdapter.notifyDataSetChanged();
					if (alluserList.size() > 0)
						listView.setSelection(0);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 获取群成员
	 */
	private void getGroupMembers() {
		// When offline, or when the group is not known locally, the no-net screen is shown and no
		// request is sent, so toastDialog stays null.
		if (!GlobalUtils.getInternetState(this)) {
			switchShowUI(SHOW_UI_NO_NET);
			return;
		}
		QHGroup group = QChatKitAgent.getQHGroup(groupId);
		if (group == null) {
			switchShowUI(SHOW_UI_NO_NET);
			return;
		}

		toastDialog = new ToastDialog(this, 57);
		toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
		toastDialog.setCanceledOnTouchOutside(false);
		toastDialog.show();
		final long selfId = QChatKitAgent.getUserId();
		// Work that touches views is posted to GlobalUtils.getHandler(). onDestroy is checked both
		// before and after posting, because the activity can be destroyed in between.
		QChatKitAgent.asyncGetGroupMembers(groupId, 0, new QChatCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (onDestroy) {
					return;
				}
				final List<QHGroupMember> members = (List<QHGroupMember>) obj;
				// sort runs before the null check below; it returns early on a null or empty list.
				sort(members);
				GlobalUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (onDestroy) {
							return;
						}
						hideToastDialog();
						if (members == null) {
							switchShowUI(SHOW_UI_NO_NET);
							return;
						}
						if (members.isEmpty()) {
							switchShowUI(SHOW_UI_NOTHING);
						} else {
							switchShowUI(SHOW_UI_NORMAL);
						}
						// alluserList stays the list object made in preTransferData; its contents are
						// replaced with the server's members.
						alluserList.clear();
						alluserList.addAll(members);

						// The entry is added only after the copy, at index 0, so it stays first
						// whatever the pinyin order is.
						QHGroupMember m_suoyouren = getSuoyouRenMember();
						if (m_suoyouren != null) {
							alluserList.add(0, m_suoyouren);
						}
						contactAdapter.updateData(alluserList);
						contactAdapter.notifyDataSetChanged();
					}
				});
			}

			// Removes null entries and the current user in place. Each removal steps i and count
			// back so the element that shifted into slot i is not skipped. For [A, self, B]: at
			// i=1 self is removed, count goes from 3 to 2, and i drops back to 0 and then rises to
			// 1, so B is still processed. Every member that remains gets its short and full pinyin
			// before the list is sorted with PinyinComparator.
			private void sort(List<QHGroupMember> members) {
				if (onDestroy) {
					return;
				}
				if (members == null || members.isEmpty()) {
					return;
				}
				int count = members.size();
				for (int i = 0; i < count; i++) {
					QHGroupMember member = members.get(i);
					if (member == null || selfId == member.getUserId()) {
						if (member != null) {
							isAdmin = member.isAdmin();
						}
						members.remove(i);
						count--;
						i--;
					} else {
						member.setNicknamePY(PingYinUtil.convFirstWordFirstLetter(member.getNickname()));
						member.setNicknamePYFull(PingYinUtil.getPingYin(member.getNickname()));
					}
				}
				Collections.sort(members, new PinyinComparator());
			}

			@Override
			public void onError(int code, String msg) {
				if (onDestroy) {
					return;
				}
				// Evaluated on the callback thread. If it returns true, the activity is finished
				// rather than showing the no-net screen.
				final boolean checkHasError = GlobalUtils.checkErrorInit(GroupAtPersonActivity.this, code);
				GlobalUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (onDestroy) {
							return;
						}
						if (GroupAtPersonActivity.this.isFinishing()) {
							return;
						}
						hideToastDialog();
						if (checkHasError) {
							GlobalUtils.finishActivity(GroupAtPersonActivity.this);
						} else {
							switchShowUI(SHOW_UI_NO_NET);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns a synthetic member only when the current user owns the group or isAdmin was set;
	 * otherwise it returns null. Its id of 0 is what getView uses to draw the group icon and hide
	 * the catalog letter.
	 */
	private QHGroupMember getSuoyouRenMember() {
		QHGroup group = QChatKitAgent.getQHGroup(groupId);
		if (group != null) {
			long currentID = QChatKitAgent.getUserId();
			if (group.getOwnerId() == currentID || isAdmin) {
				QHGroupMember suoyouRenMember = new QHGroupMember();
				suoyouRenMember.setNickname("所有人");
				suoyouRenMember.setId(0);
				suoyouRenMember.setGroupId(groupId);
				return suoyouRenMember;
			}
		}
		return null;
	}

	/**
	 * Any other kind value leaves every view unchanged. SHOW_UI_NO_NET does not touch
	 * listview_out.
	 */
	private void switchShowUI(int kind) {
		switch (kind) {
		case SHOW_UI_NORMAL:// 正常
			ALog.i("wjw02", "--GroupAtPersonActivity--switchShowUI--else-->>");
			at_empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			total_lin.setVisibility(View.VISIBLE);
			indexBar.setVisibility(View.VISIBLE);
			listview_out.setVisibility(View.VISIBLE);
			at_no_internet_lin.setVisibility(View.GONE);
			break;
		case SHOW_UI_NOTHING:
			ALog.i("wjw02", "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NOTHING-->>");
			at_empty.setVisibility(View.VISIBLE);
			at_no_internet_lin.setVisibility(View.GONE);
			total_lin.setVisibility(View.VISIBLE);
			listview_out.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			indexBar.setVisibility(View.GONE);
			break;
		case SHOW_UI_NO_NET:// 无网
			ALog.i("wjw02", "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NO_NET-->>");
			at_empty.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			total_lin.setVisibility(View.GONE);
			at_no_internet_lin.setVisibility(View.VISIBLE);
			indexBar.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The dialog is created lazily and reused on later taps; AtSearchDialog_recycle clears it so
	 * the next tap builds a new one.
	 */
	private void AtSearchDialog_show() {
		if (mAtSearchDialog == null) {
			// The dialog is built once with alluserList, whose contents getGroupMembers replaces
			// in place, so a dialog opened before the members arrive still searches them.
			mAtSearchDialog = new AtSearchDialog(this, alluserList, RootView, layout_title);
		}
		mAtSearchDialog.AddSelf();
		back_AtSearchDialog_show();
	}

	/**
	 * Hides the title bar and sets ContentBg's top margin to 0 so the overlay fills the screen.
	 * back_AtSearchDialog_dismiss reverses this with a 48dp margin.
	 */
	private void back_AtSearchDialog_show() {
		layout_title.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ContentBg.getLayoutParams();
		lp.topMargin = 0;
		ContentBg.setLayoutParams(lp);
	}

	AtSearchDialog mAtSearchDialog;
	public void back_AtSearchDialog_dismiss() {
		layout_title.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ContentBg.getLayoutParams();
		lp.topMargin = Tools.dip2px(this, 48);
		ContentBg.setLayoutParams(lp);
	}
	
	private void AtSearchDialog_dismiss() {
		if (mAtSearchDialog != null) {
			mAtSearchDialog.RemoveSelf();
		}
	}
	private void AtSearchDialog_recycle() {
		if (mAtSearchDialog != null) {
			mAtSearchDialog.RecycleSelf();
			mAtSearchDialog = null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideToastDialog();
		// Needed because the bubble was added to the WindowManager directly and is not released
		// with the activity's layout.
		mWindowManager.removeView(mDialogText);
	}

	@Override
	public void onBackPressed() {
		ALog.i("wjw02", "--GroupAtPersonActivity--onKeyUp--onBackPressed-->>");
		super.onBackPressed();
		hideToastDialog();
		GlobalUtils.finishActivity(GroupAtPersonActivity.this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_lin) {
			hideToastDialog();
			GlobalUtils.finishActivity(GroupAtPersonActivity.this);
		}
	}

	private void hideToastDialog() {
		if (toastDialog != null && toastDialog.isShowing()) {
			toastDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For userId 42 and nickname "Li", the result is "42 " and "@Li" followed by U+2005. The
		// result is delivered both through setResult and through GetActivityBackData.sendBackData.
		QHGroupMember member = (QHGroupMember) parent.getItemAtPosition(position);
		if (member != null) {
			Intent intent = new Intent();
			intent.putExtra("id", member.getUserId() + "\u0020");
			intent.putExtra("name", "@" + member.getNickname() + "\u2005");
			setResult(RESULT_OK, intent);
			finish();
			GetActivityBackData.sendBackData(RESULT_OK, intent);
		}
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvNick;
		TextView tvCatalog;
		View line;
	}

	/**
	 * Holds its own copy of the rows in mList, so later changes to alluserList appear only after
	 * another updateData and notifyDataSetChanged.
	 */
	public class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List<QHGroupMember> mList = new ArrayList<QHGroupMember>();
		private Context mContext;

		public ContactAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Always returns 0; getSections returns null. Only getPositionForSection supplies real
		 * values.
		 */
		public int getSectionForPosition(int position) { // 当前的位置
			return 0;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				holder.line = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset first, because recycled row views keep the visibility their previous member
			// left behind.
			holder.line.setVisibility(View.GONE);
			holder.tvCatalog.setVisibility(View.GONE);

			QHGroupMember user = getItem(position);
			if (user != null) {
				// An id of 0 marks the everyone entry, which has no pinyin letter or avatar URL.
				if (user.getId() != 0) {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(user.getNicknamePY());
					ImageUtils.showAvator(user.getAvatarUrl(), holder.ivAvatar);
				} else {
					holder.tvCatalog.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
					holder.ivAvatar.setImageResource(R.drawable.icon_group_all);
				}
				holder.tvNick.setText(user.getNickname());
			}
			return convertView;
		}

		/**
		 * Copies the list's elements, so the caller's list object is never held by the adapter.
		 */
		public void updateData(List<QHGroupMember> list) {
			mList.clear();
			mList.addAll(list);
		}

		@Override
		public int getPositionForSection(int section) {
			// Scans linearly and compares the first character of each short pinyin with section
			// taken as a char code. Section 66 ('B') returns the first index whose pinyin starts
			// with 'B', or -1 if none does. Entries with a null pinyin, such as the everyone
			// entry, are skipped.
			for (int i = 0, length = mList.size(); i < length; i++) {
				String l = mList.get(i).getNicknamePY();
				if (l != null) {
					char firstChar = l.charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Set when a back key-down reaches this activity. onKeyUp acts on a back release only when
	 * this flag was set first.
	 */
	boolean onKeyDown_time = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On a paired back release, the search overlay gets the first chance; if deal_BackPressed
		// returns true, the release is consumed. Otherwise the loading dialog is hidden and the
		// activity is finished.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!onKeyDown_time) {
				onKeyDown_time = false;
				return super.onKeyUp(keyCode, event);
			}

			ALog.i("wjw02", "--GroupAtPersonActivity--onKeyUp--KEYCODE_BACK-->>");
			if (mAtSearchDialog != null) {
				if (mAtSearchDialog.deal_BackPressed()) {
					return true;
				}
			}

			hideToastDialog();
			GlobalUtils.finishActivity(GroupAtPersonActivity.this);
			onKeyDown_time = false;
			break;
		default:
			onKeyDown_time = false;
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key-down keeps the framework's default back handling from starting;
		// the action happens in onKeyUp instead.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onKeyDown_time = true;
			ALog.i("wjw02", "--GroupAtPersonActivity--onKeyDown--KEYCODE_BACK-->>");
			return true;
		
		}
		return super.onKeyDown(keyCode, event);
	}
}
