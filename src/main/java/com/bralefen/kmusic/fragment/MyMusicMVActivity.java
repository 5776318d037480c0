/*
 * Shows a list of music videos fetched through KMusicManager and lets the user pick and delete
 * them. Each onResume leaves select mode and reloads. The load result decides which of the list,
 * empty, error and loading views is visible. Select mode is adapter mode 1: the top bar's right
 * button toggles it, and the left button switches between select-all and unselect-all as the
 * adapter reports counts. A bottom delete button confirms through a dialog before asking
 * KMusicManager to delete. The headerAdded and footerAdded flags keep the header and footer from
 * being attached twice.
 */
package com.bralefen.kmusic.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.MusicMVAdapter;
import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.callback.KMVDeleteCallBack;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.MVDataCallBack;
import com.bralefen.kmusic.view.MVHeadView;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.ixvavan.kuaiya.R;

import java.util.Collections;
import java.util.List;

public class MyMusicMVActivity extends BaseActivity {
	
	private MVHeadView headView = null;
	private RefreshAbsListView listView = null;
	public TopBarView topBar;
	private ViewEmpty emptyView = null;
	private View loadingView;
	private View errorView;
	private View deleteButton;
	private MusicMVAdapter adapter = null;
	private TextView selectedCountText = null;
	/**
	 * Mirrors the adapter's last reported selection count. The delete button and dialog title read
	 * it, and it is reset to 0 whenever select mode is toggled or left after a delete.
	 */
	private int selectedCount = 0;
	private View footerView;
	/**
	 * Checked at the start of requestData; a call made while it is true returns without
	 * requesting.
	 */
	private boolean requesting;
	/**
	 * Tracks whether footerView is attached to the list, so that addFooter and removeFooter calls
	 * stay balanced.
	 */
	private boolean footerAdded = false;
	/**
	 * Tracks whether headView is attached, so that addHeader and removeHeader calls stay balanced.
	 */
	private boolean headerAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0c);
		initViews();
	}

	private void initViews() {
		listView = (RefreshAbsListView)findViewById(R.id.d18);
		topBar = (TopBarView) findViewById(R.id.cd0);
		selectedCountText = (TextView)findViewById(R.id.ej5);
		deleteButton = findViewById(R.id.ej8);
		errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
		emptyView = (ViewEmpty)findViewById(com.qihoo.qchatkit.R.id.empty_view);
		loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
		
		emptyView.setEmptyText(StringUtils.getString(R.string.bi1));
		emptyView.setButtonText(StringUtils.getString(R.string.bhi));
		emptyView.showButton();
		// The empty view's button opens PrepareLiveActivity with the "JUMP_LIVE" argument.
		emptyView.button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PrepareLiveActivity.launch(MyMusicMVActivity.this, "JUMP_LIVE", null, true);
			}
		});
		
		// Pull-to-refresh is off at both ends, so data is loaded only from onResume.
		listView.setHeaderRefreshEnable(false);
		listView.setFooterRefreshEnable(false);
		topBar.titleView.setText(StringUtils.getString(R.string.bhy));
		topBar.rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 0 is normal browsing; any other mode is treated as select mode and is left
				// on the next tap.
				if (adapter.getMode() == 0)
					enterSelectMode();
				else
					exitSelectMode();
				// Either branch leaves the local count at zero, matching the cleared or empty
				// selection.
				selectedCount = 0;
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 要先判断删除
				if (selectedCount == 0)
					return;
				
				// The dialog title is R.string.apz formatted with the current count, for example 3
				// when three rows are ticked.
				final CustomBottomDialog dialog = new CustomBottomDialog(MyMusicMVActivity.this);
				dialog.setTitle(getResources().getString(R.string.apz, selectedCount));
				dialog.setCancelText(StringUtils.getString(R.string.bgv));
				dialog.setConfirmText(StringUtils.getString(R.string.bh9));
				dialog.show();
				dialog.setDismissListener(new CustomBottomDialog.DismissListener(){
					@Override
					public void onResult(Object result) {

					}

					@Override
					public void onConfirm() {
						// Only the confirm path sends the delete, and the items are taken from the
						// adapter at the moment of confirming.
						KMusicManager.getInstance().deleteMVs(adapter.getSelectedItems(),new KMVDeleteCallBack() {
							@Override
							public void onSuccess() {
								adapter.removeSelected();
								exitSelectMode();
								selectedCount = 0;
								List<MVAdapterBean> array = adapter.getData();
								// When the deleted rows were the last ones, the page switches to
								// the empty view, which also removes the header and hides the
								// right button.
								if (array == null || array.size() == 0) {
									showEmptyView(); 
								}
							}

							@Override
							public void onFailure() {

							}
						});
						// Rows are removed from the adapter only once the delete request succeeds.
						// onSuccess then checks whether the adapter's remaining data is empty.
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
			}
		});
		
		adapter = new MusicMVAdapter(this);
		listView.setAdapter(adapter);
		// The adapter reports its selected count after every change, and this handler rewires the
		// left button each time.
		adapter.setOnSelectListener(new KMVonSelectListener(){

			@Override
			public void onSelectChanged(int selectedCount2) {
				selectedCount = selectedCount2;
				// For example, with 5 rows, ticking the fifth makes the count equal getCount(), so
				// the left button becomes unselect-all; unticking one drops it to 4 and select-all
				// returns.
				if (selectedCount == adapter.getCount()) {
					//此时需要显示全不选
					topBar.leftButton.setText(StringUtils.getString(R.string.bgw));
					topBar.leftButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adapter.unselectAll();
						} 
					});
				}
				else {
					//需要全选，对应的方法，adapter也要支持
					topBar.leftButton.setText(StringUtils.getString(R.string.c_3));
					topBar.leftButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adapter.selectAll();
						}
					});
				}
				// The count is passed to R.string.bhx as a string, so "" + selectedCount2 turns 2
				// into "2".
				selectedCountText.setText(getResources().getString(R.string.bhx,"" + selectedCount2));
			}});
		// Starts in normal mode so that, before any data arrives, the left button is the back
		// arrow and the right button carries R.string.bhc.
		exitSelectMode();
	}
	
	// 加载数据的逻辑
	private void loadData() {
		requestData();
	}
	
	private void requestData() {
		// 防止并发
		if (requesting) {
			return;
		}
		
		requesting = true;
		KMusicManager.getInstance().loadMVs(new MVDataCallBack() {
			@Override
			public void onFailure(int mResult) {
				showErrorView();
			}

			@Override
			public void onSuccess(List<MVAdapterBean> mMVBeanList) {
				// A null list and an empty list are both treated as having no videos and show the
				// empty view.
				if (mMVBeanList!=null && mMVBeanList.size()!=0){
					// The list from loadMVs is reversed in place before the adapter takes it, so
					// the last item returned is shown first.
					Collections.reverse(mMVBeanList);
					adapter.setData(mMVBeanList);
					showListView();
				}
				else {
					showEmptyView();
				}
			}
		});
		requesting = false;
	}
	
	private void showListView() {
		// The header is attached only once list data exists, and showEmptyView removes it again.
		addHeader();
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// 右上角的删除按钮
		topBar.rightButton.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView() {
		removeHeader();
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		// 右上角的删除按钮
		topBar.rightButton.setVisibility(View.INVISIBLE);
	}
	
	private void showErrorView() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Converts dp to pixels with the application context's display metrics; for example, 45 dp at
	 * density 2.0 gives 90 px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	public void addHeader(){
		if (headerAdded) {
			return;
		}
		// The header view is created once and reused after a removal.
		if (headView == null){
			headView = new MVHeadView(this);
		}
		headerAdded = true;
		listView.addHeaderView(headView);
	}

	public void enterSelectMode() {
		// Mode 1 is select mode. The right button's label becomes R.string.bgv, and the back arrow
		// is replaced by a text select-all button.
		adapter.setMode(1);
		topBar.rightButton.setText(StringUtils.getString(R.string.bgv));
		deleteButton.setVisibility(View.VISIBLE);
		topBar.leftButton.setTextSize(16);
		topBar.leftButton.setPadding(KMusicManager.dpToPx(6), 0, 0, 0);
		topBar.leftButton.setText(StringUtils.getString(R.string.c_3));
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.selectAll();
			}
		});
		// The 45 dp blank footer is added for as long as select mode lasts.
		addFooter();
	}

	public void exitSelectMode() {
		// The selection is cleared before the mode switch, and the counter text is reset to 0
		// directly rather than through the select listener.
		adapter.clearSelection();
		adapter.setMode(0);
		topBar.rightButton.setText(StringUtils.getString(R.string.bhc));
		deleteButton.setVisibility(View.INVISIBLE);
		selectedCountText.setText(getResources().getString(R.string.bhx,"" + 0));
		removeFooter();
		
		topBar.leftButton.setText("");
		// Restores the back-arrow icon and a click handler that finishes the activity.
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(com.qihoo.qchatkit.R.drawable.top_back_selector_black, 0, 0, 0);
		topBar.leftButton.setPadding(KMusicManager.dpToPx(6), 0, 0, 0);
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMusicMVActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// In select mode, Back only leaves select mode and the activity stays open.
		if (adapter != null && adapter.getMode() == 1) {
			exitSelectMode();
			return;
		}
		super.onBackPressed();
	}
	
	// 选择模式下在列表底部留出45dp空白
	private void addFooter(){
		if (footerAdded) {
			return;
		}
		// The footer is built once with a height of dpToPx(45) and reused each time select mode is
		// entered.
		if (footerView == null){
			footerView = new View(this);
			int height = dpToPx(45);
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		listView.addFooterView(footerView);
		footerAdded = true;
	}
	
	private void removeFooter(){
		// Removal happens only while the footer is attached, so calling this outside select mode
		// does nothing.
		if (footerAdded && footerView != null){
			listView.removeFooterView(footerView);
			footerAdded = false;
		}
	}
	
	private void removeHeader() {
		if (headerAdded && headView != null){
			listView.removeHeaderView(headView);
			headerAdded = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every return to the page drops any selection and starts a fresh load.
		exitSelectMode();
		loadData();
		
	}
}
