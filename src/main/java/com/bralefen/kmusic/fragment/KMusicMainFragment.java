/*
 * Shows a paged song list inside a dialog parent fragment. Pages come from the song-list endpoint,
 * keyed by live id and an offset cursor. onViewCreated reads the arguments, builds the views and
 * starts the first load, and onHiddenChanged does the same whenever the fragment is shown again.
 * Each page is applied only after the compere setting arrives, and that setting also picks the
 * header tab. The flags isRequesting and isReloading stop requests from overlapping, four methods
 * switch between the list, loading, empty and error panels, and the navigation methods cast the
 * parent or grandparent fragment to reach dialog and page calls.
 */
package com.bralefen.kmusic.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.kmusic.KMusicDialogFragment;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.MainKMusicAdapter;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
import com.bralefen.kmusic.view.MainHeadView;
import com.bralefen.live.LiveFragment;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KMusicMainFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
	MainKMusicAdapter adapter;
	RefreshListView refreshList;
	/**
	 * Set from bean.more on each page that loads; decides whether footer paging stays enabled
	 * after a success or a failure.
	 */
	boolean hasMore;
	private ViewEmpty emptyView = null;
	private View loadingView;
	private View errorView;
	/**
	 * Set only by loadNextPage and cleared when any request ends, so a reload asked for while a
	 * request is running waits for that request to finish.
	 */
	boolean isReloading;// 重新加载中
	private int listenerCount = 0;
	String liveId = null;
	String comereId = null;
	/**
	 * Paging cursor returned by the server; null before the first page, and replaced only when a
	 * response carries a non-empty offset.
	 */
	String offset;
	/**
	 * Starts at 1 and is overwritten by switch_allow when a setting is present; passed to
	 * headView.selectTab after each page loads.
	 */
	int allowSwitch = 1;
	MainHeadView headView;

	private WeakHandler uiHandler = new WeakHandler(this);
	private TopBarView topBar;
	boolean isRequesting;//是否在请求数据
	private LinearLayout footerLayout;

	/**
	 * getArguments must not be null; a missing key yields 0 for the count and null for the ids,
	 * which then flow into the header and the request.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		listenerCount = bundle.getInt("bundle_listenercount");
		liveId = bundle.getString("bundle_liveid");
		comereId = bundle.getString("bundle_comereid");
	}

	private void initViews(View view) {
		if (view == null) {
			return;
		}
		topBar = (TopBarView) view.findViewById(R.id.c7e);
		refreshList = (RefreshListView) view.findViewById(R.id.c76);
		adapter = new MainKMusicAdapter(this);
		// The parent fragment must implement FragmentListener, or this cast throws.
		FragmentListener listener = (FragmentListener) getParentFragment();
		adapter.setFragmentListener(listener);
		headView = new MainHeadView(getActivity());
		// Reads listenerCount, liveId and comereId, so readArguments has to run first.
		headView.init(this, listenerCount, liveId, comereId);
		refreshList.addHeaderView(headView);
		// Header pull is disabled, so footer refresh is the only gesture that pages.
		refreshList.setHeaderRefreshEnable(false);
		refreshList.setFooterRefreshEnable(true);
		refreshList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

			@Override
			public void headerRefresh() {

			}

			@Override
			public void footerRefresh() {
				// Sends the stored cursor; if a request is already running, loadSongs drops this
				// call.
				loadSongs(offset);
			}
		});
		errorView = view.findViewById(com.qihoo.qchatkit.R.id.error_view);
		emptyView = (ViewEmpty) view.findViewById(com.qihoo.qchatkit.R.id.empty_view);
		loadingView = view.findViewById(com.qihoo.qchatkit.R.id.loading_view);
		refreshList.setAdapter(adapter);
		topBar.titleView.setText(StringUtils.getString(R.string.bhn));
		topBar.backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((KMusicDialogFragment) getParentFragment()).dismiss();
			}
		});

		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears a stale flag so loadNextPage inside reloadData is not skipped.
				isReloading = false;
				reloadData();
			}
		});

		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isReloading = false;
				reloadData();
			}
		});
		
		footerLayout = (LinearLayout) view.findViewById(R.id.c84);
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		showList();
	}

	/**
	 * Shows the loading panel, then asks for the page at the current cursor.
	 */
	private void reloadData() {
		showLoading();
		loadNextPage();
	}

	/**
	 * The offset parameter is the cursor this request was sent with, and the callbacks compare
	 * against it rather than against the field.
	 */
	private void loadSongs(final String offset) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		ModelRequest songRequest = new ModelRequest(
				HttpConstant.MUSIC.SONG_LIST,
				new ModelRequestListener<SungBean>() {

					@Override
					public void onFailure(HttpError error, int errno,
							String errmsg, final SungBean bean) {
						// A detached fragment only resets both flags so later loads are not
						// blocked.
						if (isFragmentInvalid()) {
							isRequesting = false;
							isReloading = false;
							return;
						}
						LivingLog.logDebug("choosesongfragment",
								"加载失败");
						// With nothing shown, a failure swaps in the error panel and turns paging
						// off; otherwise the list stays and footer paging follows the last
						// hasMore.
						if (adapter.getCount() == 0) {
							refreshList.setFooterRefreshEnable(false);
							refreshList.setFooterRefreshNoMore(true);
							showError();
						} else {
							showList();
							refreshList.setHeaderRefreshFinish(true);
							if (hasMore) {
								refreshList.setFooterRefreshEnable(true);
								refreshList.setFooterRefreshNoMore(false);
							} else {
								refreshList.setFooterRefreshEnable(false);
								refreshList.setFooterRefreshNoMore(true);
							}
						}
						isRequesting = false;
						isReloading = false;
					}

					@Override
					public void onResponse(final SungBean bean) {
						// the song list is shown only after the compere setting is loaded
						KMusicManager.getInstance().getCompereSetting(liveId, comereId,new KCompereSettingCallBack() {

							@Override
							public void onSettingLoaded(final KSetting kSetting) {
								// Runs the setting handling through the list view's post so the
								// view updates happen on the UI thread.
								refreshList.post(new Runnable() {

									@Override
									public void run() {
										// A missing setting keeps the previous allowSwitch value.
										if (kSetting != null && kSetting.setting != null) {
											allowSwitch = kSetting.setting.switch_allow;
										}
										headView.selectTab(allowSwitch);
										if(isFragmentInvalid()){
											isRequesting = false;
											isReloading = false;
											return;
										}
										// A null page is handled like a setting failure: error
										// panel if empty, else the list stays.
										if(bean==null){
											onSettingFailed(-1);
											return;
										}
										if(!TextUtils.isEmpty(bean.offset)){
											KMusicMainFragment.this.offset= bean.offset;
										}
										// Both branches append the same way; an empty offset only
										// marks a first page. Example: a first call with a null
										// offset gets offset "20" and more true, so the field
										// becomes "20", the footer is enabled, and the next
										// footerRefresh sends offset=20.
										if (TextUtils.isEmpty(offset)) {
											hasMore = bean.more;
											if(bean.songs.size()>0){
												adapter.addSongs(bean.songs);
											}
										} else {
											LivingLog.logDebug("choosesongfragment", "加载更多-----返回");
											hasMore = bean.more;
											if(bean.songs.size()>0){
												adapter.addSongs(bean.songs);
											}
										} 
										// If the first page is empty the empty panel shows;
										// tapping it reloads.
										if (adapter.getCount() == 0) {
											showEmpty();
										} else {
											showList();
										}
										refreshList.setHeaderRefreshFinish(true);
										isRequesting = false;
										isReloading = false;
										if (hasMore) {
											refreshList.setFooterRefreshEnable(true);
											refreshList.setFooterRefreshNoMore(false);
										}else{
											refreshList.setFooterRefreshEnable(false);
											refreshList.setFooterRefreshNoMore(true);
										}
									}
								});
							}

							@Override
							public void onSettingFailed(int errno) {
								if (isFragmentInvalid()) {
									isRequesting = false;
									isReloading = false;
									return;
								}
								LivingLog.logDebug("choosesongfragment",
										"加载失败");
								if (adapter.getCount() == 0) {
									refreshList.setFooterRefreshEnable(false);
									refreshList.setFooterRefreshNoMore(true);
									showError();
								} else {
									showList();
									refreshList.setHeaderRefreshFinish(true);
									if (hasMore) {
										refreshList.setFooterRefreshEnable(true);
										refreshList.setFooterRefreshNoMore(false);
									} else {
										refreshList.setFooterRefreshEnable(false);
										refreshList.setFooterRefreshNoMore(true);
									}
								}
								isRequesting = false;
								isReloading = false;
							}
						});
					}

					@Override
					public void onAsyncResponse(final SungBean bean) {

					}

				});

		// The offset parameter is left out on the first page, so the server starts from the
		// beginning.
		songRequest.addGetParameter("name", "common");

		songRequest.addGetParameter("liveid", liveId);
		if (!TextUtils.isEmpty(offset)) {
			songRequest.addGetParameter("offset", offset);
		}
		HttpClient.send(songRequest);

	}

	/**
	 * Arguments must hold the keys read by readArguments.
	 */
	public static KMusicMainFragment newInstance(Bundle args) {
		KMusicMainFragment fragment = new KMusicMainFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The isReloading check lets only one reload run at a time.
	 */
	private void loadNextPage() {
		if (isReloading) {
			return;
		}
		isReloading = true;
		loadSongs(offset);
	}

	/**
	 * Each of these four methods hides the other three panels, so exactly one shows.
	 */
	final void showList() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		refreshList.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		emptyView.setVisibility(View.GONE);
		refreshList.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	final void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		refreshList.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	final void showError() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		refreshList.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleMessage(Message msg) {
	}
	
	/**
	 * Asks the parent, through FragmentListener, to open a child page.
	 */
	public void openSearchTab(){
		FragmentListener fragListener = (FragmentListener)getParentFragment();
		fragListener.openChildPage(11);
		
	}
	/**
	 * The parent must be a KMusicDialogFragment.
	 */
	public void closeDialog(){
		KMusicDialogFragment  dialogFragment= (KMusicDialogFragment)getParentFragment();
		dialogFragment.hideDialog();
	}
	public void openRecommendTab(){
		FragmentListener fragListener = (FragmentListener)getParentFragment();
		fragListener.openChildPage(10);
		
	}
	public void showDialogFirstTab(){
		KMusicDialogFragment kMusicDialogFragment = (KMusicDialogFragment)getParentFragment();
		kMusicDialogFragment.showPage(0);
	}
	/**
	 * Needs a LiveFragment as grandparent; prepareKMusic runs before the parent switches to page
	 * 1.
	 */
	public void openKMusicPage(){
		LiveFragment liveFragment = (LiveFragment)getParentFragment().getParentFragment();
		liveFragment.prepareKMusic();
		FragmentListener fragListener = (FragmentListener)getParentFragment();
		fragListener.showPage(1);
	}
	/**
	 * Registration is checked first so the subscriber is never registered twice; onDestroyView
	 * undoes it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.a8l,container, false);
		return root;
	}

	@Override
	public void onDestroyView() {
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		super.onDestroyView();
	}
	/**
	 * Re-reads the arguments and loads again each time the fragment is shown. The adapter and
	 * cursor are kept, so the load continues from the stored offset and appends.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			readArguments();
			reloadData();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Arguments are read before the views use them, and the views exist before reloadData changes
	 * panel visibility.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		readArguments();
		initViews(view);
		reloadData();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChargeResult result) {
	}

	@Override
	public void onClick(View v) {
		
	}
}
