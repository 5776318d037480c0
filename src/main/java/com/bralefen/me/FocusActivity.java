/*
 * Shows one user's follow list in a single-page pager and, when the list belongs to the signed-in
 * user, lets them check entries and unfollow them in bulk. onCreate decides ownership from the
 * "uid" extra and builds a MyFollowListView. For the owner, it wires the list's load and selection
 * callbacks to the top bar. The owner's bar runs a three-state mode kept in editState: 0 browsing,
 * 1 editing with nothing checked, 2 editing with at least one check. setMode rewrites both bar
 * buttons, the list's select mode and pager scrolling for each state; selection changes move
 * between 1 and 2, and a successful bulk unfollow returns to 0.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStripEx;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchatkit.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FocusActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = FocusActivity.class.getSimpleName();
	private TopBarView topBar;
	private PagerSlidingTabStripEx tabStrip;
	private ArrayList<View> pageViews;
	private String userId;
	private ViewPagerAdapter pagerAdapter;
	private NoScrollViewPager viewPager;
	private int editState = 0;// 0-非编辑模式 1-编辑模式 2-编辑模式选中item
	private MyFollowListView followListView;
	/**
	 * Last value reported by the list's load callback; the right button shows only while this is
	 * true and page 0 is current.
	 */
	private boolean hasData = false;
	/**
	 * True in modes 1 and 2; tab taps are ignored while it is set.
	 */
	private boolean editing = false;
	/**
	 * True when no uid was passed or it equals the signed-in user's id; only then are editing and
	 * the tab strip wired up.
	 */
	private boolean isSelf = false;

	/**
	 * A null or empty userId opens the signed-in user's own list. gender is added only when
	 * non-empty, and only picks the title when viewing another user's list.
	 */
	public static void launch(Context context, String userId, String gender) {
		Intent intent = new Intent(context, FocusActivity.class);
		intent.putExtra("uid", userId);
		if (!TextUtils.isEmpty(gender)) {
			intent.putExtra("gender", gender);
		}
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_left_btn) {
			finish();
		}
	}

	public void onClickTopLeftListener(View v) {
		finish();
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered check keeps this instance from being registered with the event bus a
		// second time.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this))
			EventBusManager.getInstance().getEventBus().register(this);
		if (getIntent() != null) {
			Intent intent = getIntent();
			userId = intent.getStringExtra("uid");
		}

		if (TextUtils.isEmpty(userId)) {
			isSelf = true;
		} else {
			isSelf = TextUtils.equals(userId, UserUtilsLite.getUserId()) ? true : false;
		}

		setContentView(com.ixvavan.kuaiya.R.layout.bq);

		topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		// The own list gets a fixed title. For another user, a gender of "F" or "M" in any case
		// swaps in a gendered title; any other value keeps the title set just above.
		if (isSelf) {//关注
			topBar.titleText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bq0));
		} else {//他关注
			topBar.titleText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bpi));
			if (getIntent() != null) {
				String gender = getIntent().getStringExtra("gender");
				if ("F".equalsIgnoreCase(gender)) {
					topBar.titleText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bph));
				} else if ("M".equalsIgnoreCase(gender)) {
					topBar.titleText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bpi));
				}
			}

		}

		if (isSelf) {
			pageViews = new ArrayList<View>();
			followListView = new MyFollowListView(this, isSelf, userId);
			// Load callback: shows the right (edit) button only when the list has items, and
			// records that in hasData for page changes.
			followListView.setDataLoadListener(new MyFollowListView.DataLoadListener() {
				@Override
				public void onDataLoaded(boolean hasItems) {
					hasData = hasItems;
					if (hasData) {
						topBar.rightButton.setVisibility(View.VISIBLE);
					} else {
						topBar.rightButton.setVisibility(View.GONE);
					}
				}
			});
			// Selection callback: any checked uid moves to mode 2 (setMode is skipped if already
			// there) and tints the button. No checks drops back to mode 1, so unchecking the last
			// item disables the unfollow button again.
			followListView.setItemDataSelectedListener(new MyFollowListView.ItemDataSelectedListener() {
				@Override
				public void onItemDataSelected() {
					List<String> selectedList = followListView.getCheckedUids();
					if (selectedList != null && selectedList.size() > 0) {
						if (editState != 2) {
							setMode(2);
						}
						topBar.rightButton.setTextColor(Color.parseColor("#FF3B80"));
					} else {
						setMode(1);
						topBar.rightButton.setTextColor(Color.parseColor("#666666"));
					}
				}
			});
			pageViews.add(followListView.getContentView());
			viewPager = (NoScrollViewPager) findViewById(com.ixvavan.kuaiya.R.id.a9x);
			pagerAdapter = new ViewPagerAdapter(pageViews);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(1);
			tabStrip = (PagerSlidingTabStripEx) findViewById(com.ixvavan.kuaiya.R.id.an4);
			tabStrip.setOnPagerTabClickListener(tabClickListener);
			tabStrip.setShouldExpand(true);
			tabStrip.setViewPager(viewPager);
			tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			tabStrip.setTabBackground(com.ixvavan.kuaiya.R.color.a6d);

			// Only page 0 can show the edit button, and only once data has loaded; with one page
			// this reapplies the load state.
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					if (arg0 == 0 && hasData) {
						topBar.rightButton.setVisibility(View.VISIBLE);
					} else {
						topBar.rightButton.setVisibility(View.GONE);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

			});

			// The button starts hidden until the list reports items. setMode(0) must come after
			// followListView and viewPager are set, since it uses both.
			topBar.rightButton.setVisibility(View.GONE);
			setMode(0);
		} else {
			// Another user's list has no load or selection callbacks and a hidden tab strip. This
			// branch does not call setMode, so the right button keeps its layout state.
			pageViews = new ArrayList<View>();
			followListView = new MyFollowListView(this, isSelf, userId);
			pageViews.add(followListView.getContentView());
			viewPager = (NoScrollViewPager) findViewById(com.ixvavan.kuaiya.R.id.a9x);
			pagerAdapter = new ViewPagerAdapter(pageViews);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(1);
			tabStrip = (PagerSlidingTabStripEx) findViewById(com.ixvavan.kuaiya.R.id.an4);
			tabStrip.setVisibility(View.GONE);
		}

		// Runs after setMode(0), so it replaces the listener setMode gave the left button and the
		// first back tap goes to onClick and finish. Later returns to mode 0 set the listener to
		// topBar again.
		topBar.leftButton.setOnClickListener(this);
	}

	/**
	 * Serves the prebuilt views in pages directly, each view being its own page key, so
	 * isViewFromObject is an identity check. titles holds one entry, so getPageTitle returns ""
	 * for any position past 0.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> pages;
		private List<String> titles;

		public ViewPagerAdapter(ArrayList<View> pages) {
			this.pages = pages;
			titles = Arrays.asList("关注");
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int pos) {
			if (!isValidIndex(pos)) {
				return "";
			}
			return titles.get(pos);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// destroyItem removes the same stored view that instantiateItem added. A view must
			// have no parent when added, or addView throws.
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		private boolean isValidIndex(int pos) {
			return pos >= 0 && pos < titles.size();
		}
	}

	/**
	 * Tab taps switch pages only outside edit mode, matching setMode turning pager scrolling off
	 * while editing.
	 */
	private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {

		@Override
		public void onTabClick(int index) {
			if (!editing && viewPager != null) {
				viewPager.setCurrentItem(index);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Toasts from the list are enabled only between onResume and onStop.
		if (followListView != null) {
			followListView.enableToast();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (followListView != null) {
			followListView.release();
		}
		hasData = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (followListView != null) {
			followListView.disableToast();
		}
	}

	/**
	 * Bound only in mode 2. Joins the checked uids with commas, e.g. ["11","22","33"] gives
	 * "11,22,33". It then asks for confirmation and, on OK, sends one unfollow request for all of
	 * them.
	 */
	private final View.OnClickListener cancelFollowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final List<String> selectedList = followListView.getCheckedUids();
			LivingLog.debug(TAG, String.format("选择一键取消个数:%d", selectedList.size()));
			if (selectedList != null && selectedList.size() > 0) {
				final CustomDialogNew dialogNew = new CustomDialogNew(
						FocusActivity.this);
				dialogNew.setContent(String.format(
						"您选中%d个用户，确定要取消吗？取消后不可恢复哦", selectedList.size()));
				StringBuilder sb = new StringBuilder();
				int index = 0;
				for (String s : selectedList) {
					if (index == 0) {
						sb.append(s);
					} else {
						sb.append(",");
						sb.append(s);
					}
					index++;
				}
				final String ids = sb.toString();
				// The dialog closes only through its buttons, not by a touch outside.
				dialogNew.setCanceledOnTouchOutside(false);
				dialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
					@Override
					public void onCLickOk() {
						// With no connection, a toast is shown and no request is sent.
						if (!NetworkUtils.isNetworkConnected(FocusActivity.this)) {
							ToastUtils.showToast(FocusActivity.this, "网络异常，请检查网络设置");
							return;
						}
						UserNetHelper.followCancel(ids,
								new ModelRequestListener<BaseBean>() {
									@Override
									public void onFailure(HttpError arg0,
											int arg1, String arg2, BaseBean arg3) {
										ToastUtils.showToast(FocusActivity.this, "取消失败");
									}

									@Override
									public void onResponse(BaseBean modle) {
										LivingLog.debug(TAG, modle.data);
										// errno 0 is success: the selected uids are removed from
										// the list and the screen returns to browsing mode. Any
										// other errno, or the failure callback, only shows a toast
										// and leaves list and mode unchanged.
										if (modle != null && modle.errno == 0) {
											ToastUtils
													.showToast(FocusActivity.this, "已取消关注");
											followListView
													.removeAuthors(selectedList);
											setMode(0);
										} else {
											ToastUtils.showToast(FocusActivity.this, "取消失败");
										}
									}

									@Override
									public void onAsyncResponse(BaseBean modle) {

									}
								});
					}

					@Override
					public void onClickCancel() {
						dialogNew.dismiss();
					}

					@Override
					public void Trigger(Object result) {
					}
				});
				dialogNew.show();
			}
		}
	};

	/**
	 * Enters edit mode only from page 0, the follow-list page.
	 */
	private final View.OnClickListener editToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (viewPager.getCurrentItem() != 0) {
				return;
			}
			setMode(1);
		}
	};
	private final View.OnClickListener exitEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMode(0);
		}
	};

	/**
	 * Applies one of three modes to the bar, list and pager; any other value only stores
	 * editState. Mode 1 disables the right button but leaves its previous listener in place, so
	 * taps reach nothing until mode 2 re-enables it with cancelFollowListener.
	 */
	public void setMode(int editState) {
		this.editState = editState;
		if (editState == 0) {// 非编辑模式
			topBar.rightButton.setText("编辑");
			topBar.rightButton.setTextSize(14);
			topBar.rightButton.setTextColor(Color.parseColor("#666666"));
			topBar.rightButton.setEnabled(true);
			topBar.rightButton.setOnClickListener(editToggleListener);

			// Restores the back arrow and clears the cancel text that the edit modes put on the
			// left button.
			topBar.leftButton.setText("");
			topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.top_back_selector_black, 0, 0, 0);
			topBar.leftButton.setOnClickListener(topBar);

			followListView.setSelectMode(false);
			viewPager.setScrollEnabled(true);
			editing = false;
		} else if (editState == 1) {// 编辑模式 未选中item
			topBar.rightButton.setText("取消关注");
			topBar.rightButton.setTextColor(getResources().getColor(
					R.color.top_bar_right_btn_text_color));
			topBar.leftButton.setText("取消");
			topBar.leftButton.setTextColor(getResources().getColor(
					R.color.top_bar_right_btn_text_color));
			topBar.leftButton.setTextSize(14);
			topBar.leftButton.setOnClickListener(exitEditListener);
			// Edit modes remove the back arrow so only the cancel text shows.
			topBar.leftButton
					.setCompoundDrawables(null, null, null, null);

			followListView.setSelectMode(true);
			viewPager.setScrollEnabled(false);
			topBar.rightButton.setEnabled(false);
			editing = true;
		} else if (editState == 2) {// 编辑模式 已选中item

			topBar.rightButton.setText("取消关注");
			topBar.leftButton.setText("取消");
			topBar.leftButton.setTextColor(getResources().getColor(
					R.color.top_bar_right_btn_text_color));
			topBar.leftButton.setTextSize(14);
			topBar.leftButton.setOnClickListener(exitEditListener);
			topBar.leftButton
					.setCompoundDrawables(null, null, null, null);
			topBar.rightButton.setEnabled(true);
			topBar.rightButton.setOnClickListener(cancelFollowListener);
			editing = true;
			followListView.setSelectMode(true);
			viewPager.setScrollEnabled(false);
		}
	}

	/**
	 * Request 1001 passes a follow change for one uid to the list, ignoring an empty uid. Request
	 * 2001 with RESULT_OK resets the list. Both checks run, then the superclass handles the
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK && data != null) {
				boolean focused = data.getBooleanExtra("focused", false);
				String uid = data.getStringExtra("uid");
				if (TextUtils.isEmpty(uid)) {
					return;
				}
				if (followListView != null) {
					followListView.onFollowResult(1, uid,
							focused, false);
				}
			}
		}
		if (requestCode == 2001) {
			if (resultCode == RESULT_OK) {
				if (followListView != null) {
					followListView.reset();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
