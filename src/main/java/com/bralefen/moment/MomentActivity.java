/*
 * Shows a paged list of moments for the id passed as "relateid", and finishes at once if that id
 * is empty. loadMoments handles every load. Offset "0" means the first page: it replaces the items
 * and shows an error view on failure. Later offsets append to the list. The server's offset and
 * more flag are stored for the next footer pull, and isLoading blocks overlapping footer and swipe
 * loads. Event-bus follow results update the header user.
 */
package com.bralefen.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentFootBean;
import com.bralefen.moment.bean.MomentHeadBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentActivity extends BaseActivity implements View.OnClickListener,MomentAdapter.MomentsAapterCallback{
	private TopBarView topBar;
	private RefreshListView listView;
	private MomentAdapter adapter;
	private View loadingView;
	private View errorView;
	private ViewEmpty emptyView;
	private String relateId;
	private MomentHeadBean headBean;
	private MomentFootBean footBean;
	private String fromSource;

	/**
	 * Paging cursor returned by the server; "0" marks a first-page load throughout loadMoments.
	 */
	private String offset = "0";
	/**
	 * A value of 1 means the server reported more pages, which enables footer loading.
	 */
	private int hasMore = 0;
	/**
	 * Accumulated rows handed to the adapter; cleared only on a first-page load or a reload.
	 */
	private ArrayList<MomentItemBean> items = new ArrayList<MomentItemBean>();
	private boolean isLoading=false;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Taken from the intent; it gates whether the tail footer is shown and whether it is reset on
	 * refresh.
	 */
	private boolean showFooter=true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.ixvavan.kuaiya.R.layout.a9s);
		// If reading the extras fails, relateId stays null and the check below finishes the
		// activity.
		try{
			Intent intent = getIntent();
			relateId = intent.getStringExtra("relateid");
			showFooter = intent.getBooleanExtra("showMomentFooter", showFooter);
			fromSource = intent.getStringExtra("from");
		}catch(Exception e){
		}
		if(TextUtils.isEmpty(relateId)){
			finish();
			return;
		}

		topBar = (TopBarView)findViewById(com.ixvavan.kuaiya.R.id.ca6);
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector, 0, 0, 0);
		topBar.getBackground().setAlpha(0);
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector, 0, 0, 0);
		topBar.setRightVisible(false);
		topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bg7));
		topBar.titleView.setTextColor(-1);

		refreshLayout = (SwipeRefreshLayout)findViewById(com.ixvavan.kuaiya.R.id.dn8);
		refreshLayout.setColorSchemeResources(com.ixvavan.kuaiya.R.color.a7z, com.ixvavan.kuaiya.R.color.a80);
		refreshLayout.setSize(1);
		refreshLayout.setProgressBackgroundColorSchemeResource(com.ixvavan.kuaiya.R.color.a7y);
		refreshLayout.setEnabled(true);
		refreshLayout.setOnRefreshListener(swipeRefreshListener);

		loadingView = findViewById(R.id.loading_view);
		errorView = findViewById(R.id.error_view);
		errorView.setOnClickListener(this);
		errorView.setVisibility(View.GONE);
		emptyView = (ViewEmpty) findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);

		listView = (RefreshListView) findViewById(com.ixvavan.kuaiya.R.id.bv7);
		listView.setHeaderRefreshEnable(false);
		listView.setFooterRefreshEnable(true);
		listView.setFootTextViewText("");
		listView.setOnMyScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				// fade the top bar in as the header scrolls under it
				if(firstVisibleItem<2){
					View c = listView.getChildAt(0);
					if (c == null) {
						return;
					}
					// Uses the bottom edge of the first visible child. For example, with height
					// 600, bottom 300 and a top bar of 100, the bar is not fully opaque, so alpha
					// is |600-300|*255/600 = 127. Once the bottom lies between 0 and the bar
					// height, the bar becomes opaque with black text and icon.
					int top = c.getBottom();
					int height = c.getHeight();
					int titleHeight = topBar.getHeight();
					if (top>0&&top < titleHeight) {
						topBar.getBackground().setAlpha(255);
						topBar.titleView.setTextColor(getResources().getColor(R.color.black));
						topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector_black, 0, 0, 0);
					} else {
						int alpha = 0;
						// A zero-height child leaves alpha at 0 and skips the color and icon
						// change.
						if(0!=height){
							alpha = (Math.abs(height -  top) * 255 / height);
							topBar.titleView.setTextColor(getResources().getColor(R.color.white));
							topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector, 0, 0, 0);
							if (alpha > 255) {
								alpha = 255;
							}
						}
						topBar.getBackground().setAlpha(alpha);
					}
				}
			}
		});
		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener(){
			@Override
			public void headerRefresh() {

			}

			@Override
			public void footerRefresh() {
				// A footer pull does nothing while a request is in flight or when the last
				// response reported no more pages.
				if (isLoading) {
					return;
				}
				if (hasMore == 1) {
					loadMoments(offset);
				}
			}
		});
		adapter = new MomentAdapter(this,fromSource);
		adapter.setCallback(this);
		listView.setAdapter(adapter);
		// Checked first so that a second registration of the same subscriber is avoided.
		if(!EventBusManager.getInstance().getSubscribeBus().isRegistered(this)) {
			EventBusManager.getInstance().getSubscribeBus().register(this);
		}
		loadingView.setVisibility(View.VISIBLE);
		loadMoments(offset);
		EventBusManager.getInstance().getPostBus().post(7001);
	}

	@Override
	protected void onDestroy()
	{
		EventBusManager.getInstance().getPostBus().post(7002);
		super.onDestroy();
		if(EventBusManager.getInstance().getSubscribeBus().isRegistered(this)){
			EventBusManager.getInstance().getSubscribeBus().unregister(this);
		}
	}

	/**
	 * isLoading is set after sending and cleared in both callbacks. Every response hides the
	 * loading view and finishes the list's refresh indicators.
	 */
	private void loadMoments(final String requestOffset) {
		ModelRequestListener listener = new ModelRequestListener<MomentBean>() {
			@Override
			public void onFailure(HttpError error, int httpCode, String msg, MomentBean returnObject) {
				isLoading = false;
				listView.setHeaderRefreshFinish(true);
				listView.setFooterRefreshFinish();
				loadingView.setVisibility(View.GONE);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}

				// Only a failed first page replaces the list with the error view; a failed later
				// page just ends the footer refresh.
				if(TextUtils.equals("0",requestOffset)){
					listView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponse(MomentBean response) {
				isLoading = false;
				listView.setHeaderRefreshFinish(true);
				listView.setFooterRefreshFinish();
				loadingView.setVisibility(View.GONE);
				// A null response on the first page is routed through onFailure to show the error
				// view; on a later page it is ignored.
				if (response == null) {
					if(TextUtils.equals("0",requestOffset)) {
						onFailure(new HttpError("数据为空"), -1, "", null);
					}
				}else{
					offset = response.offset;
					hasMore = response.more;
					refreshLayout.setVisibility(View.VISIBLE);
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
					if (response.head != null && response.head.userInfo != null) {
						headBean = response.head;
						adapter.setHead(response.head);
					}
					// A first page replaces the items and later pages append. A first page with no
					// list empties the adapter.
					if (response.list != null) {
						if(TextUtils.equals("0",requestOffset)){
							items.clear();
						}
						items.addAll(response.list);
						adapter.setItems(items);
					}else if (response.list == null  && TextUtils.equals("0",requestOffset)) {
						items.clear();
						adapter.setItems(items);
					}

					// When no more pages exist, footer loading is switched off, and the tail is
					// shown only if its duration is positive and showFooter is set.
					if (hasMore == 1) {
						listView.setFooterRefreshEnable(true);
						listView.setFooterRefreshNoMore(false);
						listView.setFootTextViewText(StringUtils.getString(R.string.text_loading));
					} else {
						if (response.tail != null && response.tail.duration > 0 && showFooter) {
							footBean = response.tail;
							adapter.setFoot(footBean);
						}
						listView.setFooterRefreshNoMore(true);
						listView.setFooterRefreshEnable(false);
					}
					adapter.notifyDataSetChanged();
					if(listView.getVisibility()!=View.VISIBLE){
						listView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onAsyncResponse(MomentBean response) {

			}
		};
		HttpRequest request = new ModelRequest<MomentBean>(HttpConstant.FEED.MOMENT_LIST, listener);
		request.addGetParameter("relateid", this.relateId);
		request.addGetParameter("offset", String.valueOf(requestOffset));
		HttpClient.send(request);
		isLoading = true;
	}

	/**
	 * Called from the error view. It resets paging to the first page, assumes more pages, drops
	 * the items and footer, and shows the loading view before requesting again.
	 */
	private void reloadMoments(){
		listView.setVisibility(View.GONE);
		offset = "0";
		hasMore=1;
		footBean = null;
		items.clear();
		if(showFooter){
			adapter.setFoot(footBean);
		}
		loadingView.setVisibility(View.VISIBLE);
		loadMoments(offset);
	}

	private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener= new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Runs after 1000 ms and is skipped if a load is already in flight. Items are not
			// cleared here, because the first-page response replaces them.
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isLoading) {
						return;
					}
					offset = "0";
					footBean = null;
					if(showFooter){
						adapter.setFoot(footBean);
					}
					loadMoments(offset);
				}
			}, 1000);

		}
	};

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.error_view){
			reloadMoments();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean userBeanEvent) {
		// follow result for the owner shown in the header
		if(userBeanEvent.type==3){
			if(headBean!=null&&headBean.userInfo!=null&&TextUtils.equals(userBeanEvent.mUserId,headBean.userInfo.getUid())){
				if (userBeanEvent.errno != 0) {
					if(TextUtils.isEmpty(userBeanEvent.errmsg)){
						ToastUtils.showToastRes(this, com.ixvavan.kuaiya.R.string.che);
					}else{
						ToastUtils.showToast(this, userBeanEvent.errmsg);
					}
				}else{
					headBean.userInfo.followed=true;
					adapter.setHead(headBean);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public String getPageTag() {
		return relateId;
	}

	@Override
	public String getScene() {
		return offset;
	}
}
