/*
 * Search screen that shows a history list until a search runs and then pages through results.
 * refreshSearch starts a new query from offset "0". Each footer pull calls search again with the
 * offset returned by the previous reply. The loading flag allows one request at a time. requestId,
 * together with loading, makes replies to superseded requests do nothing. setFragment must be
 * called before any search, because it creates both adapters and resets the list to history mode.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralefen.base.BaseView;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.MusicSearchHistoryAdapter;
import com.bralefen.kmusic.adapter.MusicSearchResultAdapter;
import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.callback.KSearchMusicCallBack;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.qihoo.qchatkit.R;

import java.util.List;

public class MusicSearchView extends BaseView {

	private MusicSearchResultAdapter resultAdapter;
	private MusicSearchHistoryAdapter historyAdapter;
	private RefreshListView listView;
	public View emptyView;

	private String lastKeyword;
	/**
	 * Paging cursor as the server returns it; "0" means the first page, and error and empty
	 * handling depend on it.
	 */
	private String offset = "0";

	public boolean loading;
	/**
	 * Raised for each request; a callback acts only if it still holds the latest value.
	 */
	private int requestId;
	private String searchSource = null;

	public MusicSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@NonNull
	private String loadString(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * Errors on later pages keep the rows already loaded; only a first-page failure clears them
	 * and shows the error state.
	 */
	private void showLoadError() {
		if (offset.equals("0")) {
			resultAdapter.clear();
			emptyView.setVisibility(View.GONE);
			stateView.showError(R.drawable.state_error_bingbing,
					loadString(R.string.text_loading_error));
		}
	}

	@Override
	public void onRetry() {
		super.onRetry();
		refreshSearch(lastKeyword);
	}

	@Override
	public void initView() {
		super.initView();
		setContentLayout(com.ixvavan.kuaiya.R.layout.a0e);
		setContentContainer((ViewGroup) findViewById(com.qihoo.qchat.R.id.container));
		emptyView = findViewById(com.ixvavan.kuaiya.R.id.dck);
		listView = (RefreshListView) findViewById(com.ixvavan.kuaiya.R.id.d1c);
		listView.setHeaderRefreshEnable(false);
		listView.setFooterRefreshEnable(false);
		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

			@Override
			public void headerRefresh() {
				loading = false;
				search(lastKeyword);
			}

			@Override
			public void footerRefresh() {
				if (loading == false) {
					search(lastKeyword);
				}
			}
		});

		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

			@Override
			public void headerRefresh() {

			}

			@Override
			public void footerRefresh() {
				// search returns at once while a request is in flight, so repeated footer pulls do
				// not stack requests.
				search(lastKeyword);
			}
		});
	}

	public void setFragment(SearchFragment fragment) {
		resultAdapter = new MusicSearchResultAdapter(listView, fragment);
		historyAdapter = new MusicSearchHistoryAdapter(fragment, this);
		resetState();
	}

	public void addHistory(String key) {
		key = key.trim();
		if (!TextUtils.isEmpty(key)) {
			historyAdapter.addHistory(key);
		}
	}

	public void search(final String key) {
		if (loading) {
			return;
		}
		if (resultAdapter.getCount() <= 0) {
			emptyView.setVisibility(View.GONE);
		}
		this.stateView.showLoading();
		loading = true;
		// Captured so the callbacks can compare against requestId and drop replies to older
		// requests.
		final int id = ++requestId;

		KMusicManager.getInstance().searchMusic(key, offset, searchSource,
				new KSearchMusicCallBack() {

					@Override
					public void onFail(int p) {
						// A failure of an earlier request is ignored like its reply.
						if (id != requestId)
							return;
						loading = false;
						stateView.hideLoading();
						showLoadError();
						listView.setHeaderRefreshFinish(true);
						if (listView.getVisibility() == View.VISIBLE) {
							HttpUtilsLite.isNetworkConnected(getContext()
									.getApplicationContext());
						}
					}

					@Override
					public void onSuccess(SearchBean bean) {
						// Replies that come after resetState cleared loading are ignored, so a
						// stale result cannot overwrite the history list; replies to earlier
						// requests are ignored as well.
						if (loading && id == requestId) {
							loading = false;
							if (listView != null) {
								listView.setHeaderRefreshFinish(true);
							}
							stateView.hideLoading();
							if (bean.errno != 0) {
								showLoadError();
							} else {
								// A later page is appended; a first page replaces the list and
								// records the keyword for the adapter.
								if (!offset.equals("0")) {
									resultAdapter.addData(bean);
								} else {
									List<Songs> songs;
									if (bean != null && (songs = bean.songs) != null
											&& songs.size() > 0) {
										emptyView.setVisibility(View.GONE);
									} else {
										EventAgentWrapper.onEvent(getContext(),
												"k_nosongs", "keywords", key);
										emptyView.setVisibility(View.VISIBLE);
										stateView.showEmpty();
									}
									resultAdapter.setData(bean, key);
								}
							}
							// The footer stays enabled only while the server says more results
							// exist.
							if (bean.more) {
								listView.setFooterRefreshEnable(true);
							} else {
								listView.setFooterRefreshEnable(false);
							}
							// Saved after the page is applied, so the next footer pull asks for
							// the page that follows.
							offset = bean.offset;
						}
					}

				});
	}

	public void setSearchSource(String s) {
		searchSource = s;
	}

	/**
	 * Switches the list back to search history and clears loading, so a reply still in flight is
	 * ignored by onSuccess.
	 */
	public void resetState() {
		stateView.reset();
		stateView.hideLoading();
		emptyView.setVisibility(View.GONE);

		loading = false;

		listView.setAdapter(historyAdapter);
		listView.setHeaderRefreshEnable(false);
		listView.setFooterRefreshEnable(false);
	}

	/**
	 * Ignored while a request runs. Otherwise the key is trimmed and remembered so onRetry and
	 * footer pulls reuse it. An empty key shows the empty state without any request. Offset goes
	 * back to "0" only when the network is connected.
	 */
	public void refreshSearch(String key) {

		if (loading) {
			return;
		}
		key = key.trim();
		listView.setAdapter(resultAdapter);
		listView.setHeaderRefreshEnable(false);
		listView.setFooterRefreshEnable(true);

		lastKeyword = key;

		if (TextUtils.isEmpty(key)) {
			emptyView.setVisibility(View.VISIBLE);
			stateView.showEmpty();
			resultAdapter.clear();
			return;
		}

		emptyView.setVisibility(View.GONE);

		if (HttpUtilsLite.isNetworkConnected(getContext().getApplicationContext())) {
			offset = "0";
			search(key);
		} else {
			resultAdapter.clear();
			historyAdapter.clear();
			emptyView.setVisibility(View.GONE);
			stateView.showError(R.drawable.state_error_bingbing,
					loadString(R.string.text_loading_error));
		}
	}

}
