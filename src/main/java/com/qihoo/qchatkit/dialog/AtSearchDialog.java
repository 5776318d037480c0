/*
 * Shows a full-screen search over a group's members so the user can pick one to @-mention,
 * filtering the caller's member list by nickname on every keystroke and listing the matches
 * through ContactAdapter. Tapping a match packs the member's id and "@nickname" into an Intent,
 * hands it back to GroupAtPersonActivity through setResult and GetActivityBackData, and finishes
 * that activity. The same inflated SelfView serves two display modes: as this dialog's content
 * (AddSelf, deal_BackPressed) or as a child added to ParentView (AddSelf_b, RemoveSelf,
 * deal_BackPressed_). The constructor builds every view, so the public methods can be called right
 * after construction. Raising the keyboard is retried every 100 ms, up to 40 times, through
 * deal_showSoft.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupAtPersonActivity;
import com.qihoo.qchatkit.common.DialogFullFrame;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.NoInterpolator;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ClearEditText;
import com.tencent.mars.xlog.TLog;

import java.util.ArrayList;
import java.util.List;

public class AtSearchDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Host activity: used for inflation, the input-method service, delivering the result, and
	 * being told of dismissal through back_AtSearchDialog_dismiss.
	 */
	public GroupAtPersonActivity mActivity;
	private WindowManager mWindowManager;

	private ListView listView;
	/**
	 * Caller's member list, held by reference and scanned in full on each text change; this class
	 * only reads it.
	 */
	private List<QHGroupMember> alluserList;
	private ContactAdapter contactAdapter;
	private RelativeLayout titleRightRel;
	private ImageView iv_search;
	private LinearLayout total_lin;
	private LinearLayout at_no_internet_lin;
	private ToastDialog toastDialog;

	private long groupId;
	/**
	 * Inflated once in init and shared by both display modes, so the dialog and the embedded view
	 * use the same search box, list and adapter.
	 */
	DialogFullFrame SelfView;
	LinearLayout layout_title;
	/**
	 * Counts keyboard retries in deal_showSoft; AddSelf and AddSelf_b reset it to 0, giving each
	 * showing its own budget of 40 retries.
	 */
	int deal_showSoft_num = 0;
	/**
	 * Posted to et_search after a failed showSoftInput so deal_showSoft runs again 100 ms later.
	 */
	Runnable Runnable_autoFocus = new Runnable() {
		@Override
		public void run() {
			deal_showSoft();
		}
	};

	private ClearEditText et_search;

	/**
	 * Container that AddSelf_b attaches SelfView to and that RemoveSelf and deal_BackPressed_ look
	 * it up in; dialog mode does not touch it.
	 */
	FrameLayout ParentView;
	FrameLayout ListOut;
	View CutLine;

	public AtSearchDialog(GroupAtPersonActivity mActivity, List<QHGroupMember> alluserList2, FrameLayout frameLayout, LinearLayout layout_title) {
		super(mActivity, R.style.Dialog_Full_Transparent);
		this.mActivity = mActivity;
		this.alluserList = alluserList2;
		this.ParentView = frameLayout;
		this.layout_title = layout_title;
		// All views are built here instead of in onCreate, because onCreate only runs on the first
		// show() while AddSelf_b needs SelfView without the dialog ever being shown.
		init(mActivity);
	}

	private void init(FragmentActivity mActivity2) {
		TLog.i("wjw02", "--AtSearchDialog--init-->>");
		// 获取Dialog视图
		SelfView = (DialogFullFrame) FrameLayout.inflate(mActivity, R.layout.activity_chat_at_search, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		SelfView.setLayoutParams(lp);
		// Alpha 110 of 255 gives a half-dark scrim over whatever lies beneath.
		SelfView.setBackgroundColor(Color.argb(110, 0, 0, 0));

		SelfView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截遮罩层的点击，不做处理
			}
		});

		//设置软件盘的弹出模式
		mActivity2.getWindow()
			.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// initView must come first because setListener attaches the watcher to the et_search it
		// finds.
		initView();
		setListener();
	}

	private void initView() {
		TLog.i("wjw02", "--AtSearchDialog--init-2->>");
		ListOut = (FrameLayout) SelfView.findViewById(R.id.ListOut);
		// Stays transparent until text is typed; onTextChanged switches it between this and the
		// BgA1 colour.
		ListOut.setBackgroundColor(Color.argb(0, 0, 0, 0));

		CutLine = SelfView.findViewById(R.id.CutLine);
		// Hidden until switchShowUI has a non-empty result list to show.
		CutLine.setVisibility(View.GONE);

		//edittext框
		et_search = (ClearEditText) SelfView.findViewById(R.id.et_search);
		et_search.setClickable(true);
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		et_search.requestFocus();
		et_search.requestFocusFromTouch();
		et_search.findFocus(); //查找焦点
		// Focus and keyboard are asked for at construction, before any window shows SelfView;
		// AddSelf and AddSelf_b ask again when it actually appears.
		Tools.showSoft(SelfView.getContext(), et_search);

		//cancel键
		TextView cancel = (TextView) SelfView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deal_BackPressed();
			}
		});

		listView = (ListView) SelfView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// The adapter starts with no rows and only gets data through updateData.
		contactAdapter = new ContactAdapter(mActivity);
		listView.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();

		//搜索的灰色icon
		iv_search = (ImageView) SelfView.findViewById(R.id.iv_search);

		total_lin = (LinearLayout) SelfView.findViewById(R.id.total_lin);
		at_no_internet_lin = (LinearLayout) SelfView.findViewById(R.id.at_no_internet_lin);

		//调试包：点击搜索图标打印布局尺寸，并让所有父布局铺满
		if (Tools.isApkDebugable(getContext())) {
			iv_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ALog.i("wjw02", "--AtSearchDialog--SelfView--OnClickListener--test-2->>");
					ALog.i("wjw02", "--AtSearchDialog--test--total_lin.getWidth()-->>" + total_lin.getWidth());
					ALog.i("wjw02", "--AtSearchDialog--test--total_lin.getHeight()-->>" + total_lin.getHeight());
					ALog.i("wjw02",
							"--AtSearchDialog--test--total_lin.getLayoutParams().width-->>" + total_lin.getLayoutParams().width);
					ALog.i("wjw02",
							"--AtSearchDialog--test--total_lin.getLayoutParams().height-->>" + total_lin.getLayoutParams().height);

					ALog.i("wjw02", "--AtSearchDialog--test--SelfView.getWidth()-->>" + SelfView.getWidth());
					ALog.i("wjw02", "--AtSearchDialog--test--SelfView.getHeight()-->>" + SelfView.getHeight());
					ALog.i("wjw02", "--AtSearchDialog--test--SelfView.getLayoutParams().width-->>" + SelfView.getLayoutParams().width);
					ALog.i("wjw02", "--AtSearchDialog--test--SelfView.getLayoutParams().height-->>" + SelfView.getLayoutParams().height);

					View mView = SelfView;
					// Climbs from SelfView through each parent that is a View, logging and then
					// forcing MATCH_PARENT size, zero margins and zero padding; it stops at a null
					// parent, at the first parent that is not a View, or at any exception.
					for (; ; ) {
						ViewParent mViewp = mView.getParent();
						if (mViewp == null)
							break;
						ALog.i("wjw02",
								"--AtSearchDialog--test--test--mView.getClass().toString()-->>" + mViewp.getClass().toString());
						try {
							if (mViewp instanceof View) {
								mView = (View) mViewp;

								ViewGroup.LayoutParams FrameLayoutParams = mView.getLayoutParams();
								{
									ALog.i("wjw02",
											"--AtSearchDialog--test--test--mView.getClass().toString()-Params.width->>" + FrameLayoutParams.width);
									ALog.i("wjw02",
											"--AtSearchDialog--test--test--mView.getClass().toString()-Params.height->>"
													+ FrameLayoutParams.height);

									FrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
									FrameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

									if (FrameLayoutParams instanceof ViewGroup.MarginLayoutParams) {
										ALog.i("wjw02",
												"--AtSearchDialog--test--test--mView.getClass().toString()-ViewGroup.MarginLayoutParams->>");
										((ViewGroup.MarginLayoutParams) FrameLayoutParams).leftMargin = 0;
										((ViewGroup.MarginLayoutParams) FrameLayoutParams).rightMargin = 0;
										((ViewGroup.MarginLayoutParams) FrameLayoutParams).topMargin = 0;
										((ViewGroup.MarginLayoutParams) FrameLayoutParams).bottomMargin = 0;
									}

									mView.setPadding(0, 0, 0, 0);
									mView.setLayoutParams(FrameLayoutParams);
								}
							} else {
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvNick;
		View line;
	}

	/**
	 * Only SHOW_UI_NOTHING is tested in switchShowUI; any other value takes the results branch.
	 */
	private static final int SHOW_UI_NORMAL = 0;
	private static final int SHOW_UI_NOTHING = 405;

	private void setListener() {
		//输入文字时即使更新
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					//搜索非空时显示浅灰色背景
					ListOut.setBackgroundColor(Tools.getColor(mActivity, R.color.BgA1));

					// Matching uses trimmed text while the branch above tests the raw length, so
					// input of only spaces has length > 0, gets the grey background, matches
					// nobody and shows the empty-result state.
					String inputContent = et_search.getText().toString().trim();
					List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
					if (!inputContent.equals("")) {
						for (QHGroupMember user : alluserList) {
							String userName = user.getNickname();
							// Case-sensitive substring test that keeps the member list's order:
							// "an" matches "Dan" but not "DAN", and members with a null or empty
							// nickname are skipped.
							if (!TextUtils.isEmpty(userName) && userName.contains(inputContent)) {
								users_temp.add(user);
							}
						}
					}

					// With no matches the adapter keeps its previous rows, but the list itself is
					// hidden by switchShowUI.
					if (users_temp.isEmpty()) {
						switchShowUI(SHOW_UI_NOTHING, users_temp);
					} else {
						switchShowUI(SHOW_UI_NORMAL, users_temp);
						// updateData replaces the adapter's rows, notifyDataSetChanged redraws
						// them, and setSelection(0) scrolls back to the first match.
						contactAdapter.updateData(users_temp);
						contactAdapter.notifyDataSetChanged();
						if (users_temp.size() > 0) {
							listView.setSelection(0);
						}
					}
				} else {
					//搜索为空时取消显示浅灰色背景
					ListOut.setBackgroundColor(Color.argb(0, 0, 0, 0));

					// Clearing the box shows an empty but visible list with the cut line hidden,
					// not the no-result panel.
					List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
					switchShowUI(SHOW_UI_NORMAL, users_temp);
					contactAdapter.updateData(users_temp);
					contactAdapter.notifyDataSetChanged();
					if (users_temp.size() > 0) {
						listView.setSelection(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Switches between the no-result panel and the result list; in the results state the cut line
	 * shows only when there is at least one row, and a null list leaves every visibility
	 * unchanged.
	 */
	private void switchShowUI(int statu, List<QHGroupMember> users_temp) {
		if (statu == SHOW_UI_NOTHING) {//无搜索结果
			ALog.i("wjw02", "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NOTHING-->>");
			at_no_internet_lin.setVisibility(View.VISIBLE);
			total_lin.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			CutLine.setVisibility(View.GONE);
		} else {
			if (users_temp == null) {
				return;
			}
			ALog.i("wjw02", "--GroupAtPersonActivity--switchShowUI--else--users_temp.size()-2->>" + users_temp.size());
			listView.setVisibility(View.VISIBLE);
			total_lin.setVisibility(View.VISIBLE);
			at_no_internet_lin.setVisibility(View.GONE);

			if (users_temp.size() > 0) {
				CutLine.setVisibility(View.VISIBLE);
			} else {
				CutLine.setVisibility(View.GONE);
			}
		}
	}

	//显示对话框
	public void AddSelf() {
		// Dialog mode: show() comes first so the first call runs onCreate and installs SelfView,
		// then the title is hidden, the retry count reset, the adapter and text cleared and the
		// keyboard raised.
		show();

		//隐藏标题
		layout_title.setVisibility(View.GONE);
		//设置标志
		deal_showSoft_num = 0;
		//设置焦点
		et_search.setClickable(true);
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		et_search.requestFocus();
		et_search.requestFocusFromTouch();
		et_search.findFocus(); //查找焦点
		//清空数据
		List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
		contactAdapter.updateData(users_temp);
		et_search.getText().clear();
		//show soft
		deal_showSoft();
	}

	//动态增加View
	public void AddSelf_b() {
		// View mode: only acts when SelfView is not yet a child of ParentView, so repeated calls
		// do not add it twice or reset the search.
		int index = ParentView.indexOfChild(SelfView);
		if (index == -1) {
			// 加载布局
			ParentView.addView(SelfView);

			//隐藏标题
			layout_title.setVisibility(View.GONE);
			//设置标志
			deal_showSoft_num = 0;
			//设置焦点
			et_search.setClickable(true);
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			et_search.requestFocusFromTouch();
			et_search.findFocus(); //查找焦点
			//清空数据
			List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
			contactAdapter.updateData(users_temp);
			et_search.getText().clear();
			//show soft
			deal_showSoft();
		}
	}

	public void deal_showSoft() {
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		et_search.requestFocus();
		et_search.requestFocusFromTouch();
		et_search.findFocus(); //查找焦点

		// restartInput makes the input method pick up et_search as the current editor before
		// showSoftInput forces the keyboard open.
		InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 先重启输入法，再拉起键盘
		mInputMethodManager.restartInput(et_search);
		boolean AddSelf_showSoft = mInputMethodManager.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
		ALog.i("wjw02", "--AtSearchDialog--AddSelf-showSoft-->>" + AddSelf_showSoft);
		ALog.i("wjw02", "--AtSearchDialog--AddSelf-deal_showSoft_num-->>" + deal_showSoft_num);

		//不成功的话重复开启呼起键盘
		if (!AddSelf_showSoft) {
			// A false result schedules a retry; after the 40th failed retry (about 4 seconds) no
			// more are posted, and a success stops the chain without resetting the counter.
			if (deal_showSoft_num < 40) {
				deal_showSoft_num++;
				et_search.postDelayed(Runnable_autoFocus, 100);
			}
		}
	}

	//移除View本身
	public void RemoveSelf() {
		int index = ParentView.indexOfChild(SelfView);
		if (index != -1) {
			// Order matters: the activity is told first, the box stops taking focus, the keyboard
			// is hidden while et_search still has a window token, and only then is SelfView
			// detached.
			mActivity.back_AtSearchDialog_dismiss();

			//移除界面时，也移除输入框焦点，以免输入框回退导致EditText再次获取焦点，从而弹出键盘
			et_search.setClickable(false);
			et_search.setFocusable(false);
			et_search.clearFocus(); //清除焦点
			et_search.setFocusableInTouchMode(false);

			//关闭键盘
			autoHide();

			// 移除布局
			ParentView.removeView(SelfView);
		}
	}

	@Override
	public void onClick(View v) {
		// Finishes the host activity when the view with id back_lin is clicked.
		int id = v.getId();
		if (id == R.id.back_lin) {
			GlobalUtils.finishActivity(mActivity);
		}
	}

	//隐藏键盘
	protected void autoHide() {
		// Hides the keyboard for whatever window et_search is currently in.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		TLog.i("wjw02", "--AtSearchDialog--onBackPressed-->>");
		super.onBackPressed();
	}

	public boolean deal_BackPressed_() {
		// View-mode back handling: returns true after removing SelfView, or false when it is not
		// attached so the caller can handle back itself.
		int index = ParentView.indexOfChild(SelfView);
		if (index != -1) {
			RemoveSelf();
			ALog.i("wjw02", "--AtSearchDialog--deal_BackPressed--true-->>");
			return true;
		} else {
			return false;
		}
	}

	public boolean deal_BackPressed() {
		// Dialog-mode back handling, with the same teardown order as RemoveSelf but ending in
		// dismiss(); returns false when the dialog is not showing.
		if (isShowing()) {
			mActivity.back_AtSearchDialog_dismiss();

			//移除界面时，也移除输入框焦点，以免输入框回退导致EditText再次获取焦点，从而弹出键盘
			et_search.setClickable(false);
			et_search.setFocusable(false);
			et_search.clearFocus(); //清除焦点
			et_search.setFocusableInTouchMode(false);

			//关闭键盘
			autoHide();
			dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parenter, View view, int position, long id) {
		// Resolves the tapped row through the adapter's getItem, so the position refers to the
		// current filtered list.
		QHGroupMember user = (QHGroupMember) parenter.getItemAtPosition(position);
		if (user != null) {
			Intent intent = new Intent();
			// For user id 123 named "Tom" the extras are id "123 " and name "@Tom" followed by
			// U+2005, a four-per-em space.
			intent.putExtra("id", String.valueOf(user.getUserId()) + " ");//" "的作用是防止跟昵称粘到一起了
			intent.putExtra("name", "@" + user.getNickname() + '\u2005');
			// The result goes out two ways: setResult for a caller waiting on the activity result,
			// and GetActivityBackData with its requestCode set to -1 first.
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			GetActivityBackData.requestCode = -1;
			GetActivityBackData.sendBackData(Activity.RESULT_OK, intent);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up only when the matching key-down reached this dialog and set
		// onKeyDown_time; the flag is cleared on every key-up, so one press triggers
		// deal_BackPressed at most once.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//设置记录，防止在dialog界面点击返回页面会同时提交返回事件，造成的界面同时返回了多次
			if (onKeyDown_time == false) {
				onKeyDown_time = false;
				return super.onKeyUp(keyCode, event);
			}
			ALog.i("wjw02", "--AtSearchDialog--onKeyUp--KEYCODE_BACK-->>");
			deal_BackPressed();
			onKeyDown_time = false;
			return super.onKeyUp(keyCode, event);
		default:
			break;
		}
		onKeyDown_time = false;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Set on a back key-down and read and cleared in onKeyUp.
	 */
	boolean onKeyDown_time = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming the key-down leaves the back action to onKeyUp, which runs
			// deal_BackPressed.
			onKeyDown_time = true;
			ALog.i("wjw02", "--AtSearchDialog--onKeyDown--KEYCODE_BACK-->>");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {
		TLog.i("wjw02", "--AtSearchDialog--dismiss-->>");
		super.dismiss();
	}

	@Override
	protected void onStop() {
		TLog.i("wjw02", "--AtSearchDialog--onStop-->>");
		super.onStop();
	}

	@Override
	public void show() {
		TLog.i("wjw02", "--AtSearchDialog--show-->>");
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TLog.i("wjw02", "--AtSearchDialog--onCreate-->>");
		super.onCreate(savedInstanceState);
		View mView;

		// Stretches the dialog window to the full screen before the content is set.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(layoutParams);
		//设置软件盘的弹出模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Attaching SelfView here gives it a parent chain inside the dialog window, which the loop
		// below walks.
		setContentView(SelfView);

		//让所有父布局铺满窗口
		mView = SelfView;
		for (; ; ) {
			ViewParent mViewp = mView.getParent();
			if (mViewp == null)
				break;
			ALog.i("wjw02",
					"--AtSearchDialog--test--test--mView.getClass().toString()-->>" + mViewp.getClass().toString());
			try {
				if (mViewp instanceof View) {
					mView = (View) mViewp;

					ViewGroup.LayoutParams FrameLayoutParams = mView.getLayoutParams();
					{
						ALog.i("wjw02",
								"--AtSearchDialog--test--test--mView.getClass().toString()-Params.width->>" + FrameLayoutParams.width);
						ALog.i("wjw02",
								"--AtSearchDialog--test--test--mView.getClass().toString()-Params.height->>" + FrameLayoutParams.height);

						FrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						FrameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

						if (FrameLayoutParams instanceof ViewGroup.MarginLayoutParams) {
							ALog.i("wjw02",
									"--AtSearchDialog--test--test--mView.getClass().toString()-ViewGroup.MarginLayoutParams->>");
							((ViewGroup.MarginLayoutParams) FrameLayoutParams).leftMargin = 0;
							((ViewGroup.MarginLayoutParams) FrameLayoutParams).rightMargin = 0;
							((ViewGroup.MarginLayoutParams) FrameLayoutParams).topMargin = 0;
							((ViewGroup.MarginLayoutParams) FrameLayoutParams).bottomMargin = 0;
						}

						mView.setPadding(0, 0, 0, 0);
						mView.setLayoutParams(FrameLayoutParams);
					}
				} else {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	public void RecycleSelf() {
	}

	public void setEnterAnima() {
		// Clears any running animation so a repeated call starts from the beginning.
		SelfView.clearAnimation();

		AnimationSet animationSet = null;
		animationSet = new AnimationSet(true);
		// Slides SelfView up from 50 dp below its place while fading from 0.5 to full opacity over
		// 200 ms; fill-after keeps the final position.
		final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0
				, Animation.ABSOLUTE, 0
				, Animation.ABSOLUTE, (float) Tools.dip2px(mActivity, 50)
				, Animation.ABSOLUTE, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);
		animationSet.setFillBefore(true);
		animationSet.setInterpolator(new NoInterpolator());
		animationSet.setDuration(200);
		SelfView.startAnimation(animationSet);
		// The listener is attached after the start and only logs the animation's stages.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ALog.i("wjw02", "--AtSearchDialog--setUnreadMsgAnimaVisibleDo--onAnimationStart-->>");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ALog.i("wjw02", "--AtSearchDialog--setUnreadMsgAnimaVisibleDo--onAnimationEnd-->>");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				ALog.i("wjw02", "--AtSearchDialog--setUnreadMsgAnimaVisibleDo--onAnimationRepeat-->>");
			}
		});
	}

	/**
	 * Backs the result list with its own copy of the members, filled only through updateData.
	 */
	public class ContactAdapter extends BaseAdapter implements SectionIndexer {

		private List<QHGroupMember> mList;
		private Context mContext;

		public ContactAdapter(Context context) {
			this.mList = new ArrayList<QHGroupMember>();
			this.mContext = context;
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
			ViewHolder viewHolder;
			// Inflates a row and its holder only when no recycled view is passed in; otherwise the
			// holder is read from the tag.
			if (convertView == null) {
				final View view;
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.contact_item_search, null);
				viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
				viewHolder.line = view.findViewById(R.id.line);

				view.setTag(viewHolder);
				convertView = view;
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			QHGroupMember contacts = getItem(position);
			final String nicPY_temp = contacts.getNicknamePY();
			// The divider shows above a row only when its getNicknamePY value equals the previous
			// row's, and never on the first row: rows with values "li", "li", "wang" show it only
			// on the second.
			if (position == 0) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				QHGroupMember temp = mList.get(position - 1);
				if (temp != null) {
					final String nicPY_pre = temp.getNicknamePY();
					if (nicPY_temp.equals(nicPY_pre)) {
						viewHolder.line.setVisibility(View.VISIBLE);
					} else {
						viewHolder.line.setVisibility(View.GONE);
					}
				}
			}
			ImageUtils.showAvator(contacts.getAvatarUrl(), viewHolder.ivAvatar);
			viewHolder.tvNick.setText(contacts.getNickname());

			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan returning the first row whose getNicknamePY value starts with the
			// character code section, skipping null values, or -1 when none match; section 65
			// matches a value starting with 'A'.
			final int size = mList.size();
			for (int i = 0; i < size; i++) {
				final String nicPY = mList.get(i).getNicknamePY();
				if (nicPY != null && nicPY.charAt(0) == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		public void updateData(List<QHGroupMember> list) {
			// Clears and copies, so the adapter never shares the caller's list; the caller still
			// has to call notifyDataSetChanged.
			mList.clear();
			mList.addAll(list);
		}
	}
}
