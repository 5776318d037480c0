/*
 * Shows the signed-in user's followings in a paged, pull-to-refresh list where each user can be
 * marked hidden, with a nickname search mode layered on the same list. Every load goes through
 * loadData, which checks the network and the isLoading guard, then calls requestFollowings or
 * requestSearchResult depending on isSearching. Followings responses are mirrored into Cache
 * (cursor, hasMore and the full row list), and restoreFromCache puts that state back whenever
 * search is cancelled, shown or cleared. View-state changes from callbacks are posted as message
 * codes to a WeakHandler and applied in handleMessage. Hide changes from the adapter or the popup
 * menu are also written into the cached rows, so a restored list keeps them.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.CallBack;
import com.bralefen.search.SearchHolder;
import com.bralefen.search.SearchTopBar;
import com.bralefen.search.view.SearchSuggestView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the error view's refresh-button click through OnClickListener and the posted message
 * codes through WeakHandler.IHandler.
 */
public class NobilityHideFollowingsListActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    private TopBarView topBar;
    private ViewEmpty emptyView;
    private View loadingView;
    private View errorView;
    private View hintView;
    private RefreshListView listView;
    private NobilityHideFollowingsListAdapter adapter;

    private SearchTopBar searchTopBar;
    private SearchSuggestView searchSuggestView;
    private SearchHolder searchHolder;
    private String searchKeyword;

    private NobilityHideStrangePopupMenu popupMenu;
    private boolean isSearching = false;

    /**
     * Only the followings response writes the cursor and rows here, so a search never replaces the
     * snapshot restoreFromCache brings back.
     */
    private final Cache cache = new Cache();
    private HttpTask requestTask;
    /**
     * Set in loadData and cleared by every response, every failure and restoreFromCache; while
     * true, further loadData calls return without a request.
     */
    private boolean isLoading;
    /**
     * Server-returned paging cursor, sent back as the "offset" parameter; 0 marks the first page
     * for loadData and showUsers.
     */
    private int offset = 0;
    private boolean isDestroyed = false;
    /**
     * When true, onResume sets offset back to 0 and clears the flag.
     */
    private boolean needReset = false;
    private boolean hasMore = true;
    /**
     * Messages sent here reach handleMessage, so request callbacks change views through one
     * switch.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * The users list is final and refilled in place with clear/addAll, so the same list object is
     * used for the whole activity.
     */
    static class Cache {
        int offset;
        boolean hasMore;
        final ArrayList<AuchorBean> users = new ArrayList<>();
    }

    /**
     * Search mode always turns load-more off whatever hasMore says; otherwise the footer allows
     * load-more while hasMore is true and shows the no-more state once it is false.
     */
    private void updateFooterState() {
        if (isSearching) {
            listView.setFooterRefreshEnable(false);
        } else if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }

    /**
     * A null or empty list is ignored and the current view stays. The first page (offset 0) or a
     * refresh passes true to setItems and scrolls to the top; later pages pass false.
     */
    private void showUsers(ArrayList<AuchorBean> users, boolean isRefresh) {
        if (users != null && users.size() > 0) {
            if (offset == 0 || isRefresh) {
                adapter.setItems(users, true);
                listView.setSelection(0);
            } else {
                adapter.setItems(users, false);
            }
            showList();
            topBar.rightButton.setEnabled(true);
        }
    }

    /**
     * Clears the adapter rows first, so during a search the adapter count starts at 0: a failure
     * then shows the error view and an empty result shows the hint view instead of stale
     * followings. Sends num 50 and the searchKeyword field.
     */
    private void requestSearchResult(int count, final boolean isRefresh, String keyword) {
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(false);
        adapter.getItems().clear();

        ModelRequestListener<FollowInfo> listener = new ModelRequestListener<FollowInfo>() {

            @Override
            public void onAsyncResponse(FollowInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FollowInfo response) {
                if (isDestroyed) {
                    return;
                }
                // Clears isLoading and ends both refresh indicators so the next pull or load-more
                // can start; the error message shows the error view only if no rows are listed.
                listView.setFooterRefreshFinish();
                isLoading = false;
                listView.setHeaderRefreshFinish(true);
                handler.sendEmptyMessage(Handler_NET_ERROR_TIPS);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }

            @Override
            public void onResponse(FollowInfo fi) {
                // Checked first because the request can finish after the activity is gone or the
                // search has ended; onDestroy cancels requestTask, but a response may already be
                // on its way.
                if (isDestroyed || !isSearching) {
                    return;
                }

                isLoading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();

                // A null body shows the search hint only when nothing is listed.
                if (fi == null) {
                    if (adapter.getCount() == 0) {
                        showHintView();
                    }
                    return;
                }

                // Search paging overwrites the shared fields but not the cache; restoreFromCache
                // puts the followings values back.
                offset = fi.offset;
                hasMore = fi.more;
                ArrayList<AuchorBean> users = new ArrayList<>();
                users = (ArrayList<AuchorBean>) fi.users;
                if (users != null && users.size() > 0) {
                    showUsers(users, isRefresh);
                    // With isSearching still true, updateFooterState keeps load-more off for
                    // search results.
                    handler.sendEmptyMessage(Handler_UPDATE_FOTTER_STATE);
                    showList();
                } else {
                    LivingLog.debug("savelive", "获取网络数据 is null");
                    if (adapter.getCount() <= 0) {
                        showHintView();
                    }
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("uid", UserUtilsLite.getUserId());
        params.put("full", "Y");
        params.put("num", "50");
        params.put("nickname", searchKeyword);

        HttpRequest hr = new ModelRequest<>(0, HttpConstant.Login.SEARCH_FOLLOWINGS, listener);
        hr.setGetParameter(params);
        requestTask = HttpClient.execute(hr);
    }

    /**
     * Turns both header refresh and footer load-more on; the footer is then adjusted by
     * updateFooterState once rows arrive.
     */
    private void requestFollowings(int count, final boolean isRefresh) {
        listView.setFooterRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);

        ModelRequestListener<FollowInfo> listener = new ModelRequestListener<FollowInfo>() {

            @Override
            public void onAsyncResponse(FollowInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FollowInfo response) {
                if (isDestroyed) {
                    return;
                }
                listView.setFooterRefreshFinish();
                isLoading = false;
                listView.setHeaderRefreshFinish(true);
                handler.sendEmptyMessage(Handler_NET_ERROR_TIPS);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }

            @Override
            public void onResponse(FollowInfo fi) {

                if (isDestroyed) {
                    return;
                }

                isLoading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();

                // Unlike search, an empty followings result shows the empty view rather than the
                // hint view.
                if (fi == null) {
                    if (adapter.getCount() == 0) {
                        showEmpty();
                    }
                    return;
                }

                offset = fi.offset;
                hasMore = fi.more;
                // Stored before the user list is checked.
                cache.offset = offset;
                cache.hasMore = hasMore;
                // Rows are replaced only when the response has users, so an empty or null user
                // list keeps the cached rows while offset and hasMore still take the new values.

                ArrayList<AuchorBean> users = new ArrayList<>();
                users = (ArrayList<AuchorBean>) fi.users;
                if (users != null && users.size() > 0) {
                    showUsers(users, isRefresh);
                    // Copies the adapter's whole item list after showUsers, so the cache holds
                    // everything listed across pages, not just this response.
                    cache.users.clear();
                    cache.users.addAll(adapter.getItems());
                    handler.sendEmptyMessage(Handler_UPDATE_FOTTER_STATE);
                    showList();
                } else {
                    LivingLog.debug("savelive", "获取网络数据 is null");
                    if (adapter.getCount() <= 0) {
                        showEmpty();
                    }
                }
            }
        };

        // num comes from count, which is 20 at every call in this class.
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("num", String.valueOf(count));
        params.put("simple", String.valueOf(1));

        HttpRequest hr = new ModelRequest<>(0, HttpConstant.Login.FOLLOWINGS, listener);
        hr.setGetParameter(params);
        requestTask = HttpClient.execute(hr);
    }

    /**
     * Returns early while the activity is going away. Updates the cached rows first, then the
     * adapter, so a list restored after a search shows the same hide state.
     */
    private void setAllHide(boolean isSet) {
        if (destroyed || isFinishing()) {
            return;
        }
        for (AuchorBean bean : cache.users) {
            bean.is_hide = isSet;
        }
        if (adapter != null) {
            adapter.setAllHidden(isSet);
        }
    }

    /**
     * Every callback except onSearch sets isSearching to false and restores the cached followings;
     * onSearch turns search mode on and starts a refresh load.
     */
    private void initSearch() {
        hintView = findViewById(R.id.dck);
        searchTopBar = findViewById(R.id.de2);
        searchSuggestView = findViewById(R.id.ddw);
        searchHolder = new SearchHolder(searchTopBar, searchSuggestView);
        searchHolder.setAutoFocus(false);
        searchHolder.loadHistory("nobility_hidden_search");

        searchHolder.callBack = new CallBack() {
            @Override
            public void onCancel() {
                // Hides the search bar and the soft keyboard as well as restoring the list.
                isSearching = false;
                searchTopBar.getSearchLayout().setVisibility(View.GONE);
                // 显示主列表
                restoreFromCache();
                Utils.hideSoftInput(NobilityHideFollowingsListActivity.this);
            }

            @Override
            public void onShowSearch() {
                // Showing the search bar starts no request; the cached followings stay until a
                // keyword is submitted.
                searchTopBar.getSearchLayout().setVisibility(View.VISIBLE);
                isSearching = false;
                restoreFromCache();
            }

            @Override
            public void onSearch(@NotNull String keyword) {
                isSearching = true;
                searchKeyword = keyword;
                searchSuggestView.setVisibility(View.GONE);
                // isRefresh true makes loadData reset a nonzero offset to 0, so each new keyword
                // starts at the first page; the search request sends num 50 whatever count is.
                loadData(20, true, keyword);
            }

            @Override
            public void onClear() {
                isSearching = false;
                restoreFromCache();
            }
        };
    }

    /**
     * Ends any open refresh or load-more and clears isLoading so a search request that is still
     * running does not block the next load. Its late response is dropped, because isSearching is
     * false by then.
     */
    private void restoreFromCache() {
        listView.setFooterRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);
        searchSuggestView.setVisibility(View.INVISIBLE);
        isLoading = false;
        listView.setHeaderRefreshFinish(true);
        listView.setFooterRefreshFinish();
        // Example: followings loaded to offset 40 and a search moved offset to 50; this sets it
        // back to 40, so the next load-more continues the followings list.
        offset = cache.offset;
        hasMore = cache.hasMore;
        ArrayList<AuchorBean> users = cache.users;
        if (users.size() > 0) {
            adapter.setItems(users, true);
            listView.setSelection(0);
            handler.sendEmptyMessage(Handler_UPDATE_FOTTER_STATE);
            showList();
        } else {
            LivingLog.debug("savelive", "获取网络数据 is null");
            // With an empty cache, the empty view appears only if the adapter also has no rows.
            if (adapter.getCount() <= 0) {
                showEmpty();
            }
        }
    }

    /**
     * No network ends both refresh indicators and posts the error message without touching
     * isLoading. An offset of 0 shows the loading view. Otherwise a refresh resets offset to 0
     * while the rows stay visible under the pull indicator; a search always shows the loading view
     * because its rows were cleared. Example: offset 40 and a pull-to-refresh set offset to 0, and
     * the response then replaces the list through showUsers.
     */
    private void loadData(int count, final boolean isRefresh, String keyword) {
        if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
            listView.setHeaderRefreshFinish(true);
            listView.setFooterRefreshFinish();
            handler.sendEmptyMessage(Handler_NET_ERROR_TIPS);
            return;
        }

        if (isLoading) {
            return;
        }

        isLoading = true;

        if (offset == 0) {// 加载的是第一页
            handler.sendEmptyMessage(Handler_LOADING_TIPS);
        } else {
            if (isRefresh) {
                offset = 0;
            }
            if (isSearching) {
                handler.sendEmptyMessage(Handler_LOADING_TIPS);
            }
        }

        if (isSearching) {
            requestSearchResult(count, isRefresh, searchKeyword);
        } else {
            requestFollowings(count, isRefresh);
        }
    }

    /**
     * Each of the five show helpers makes exactly one of hint, empty, loading, list and error
     * views visible.
     */
    private void showError() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showHintView() {
        hintView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Codes handled in handleMessage; each callback posts one instead of changing views directly.
     */
    private static final int Handler_NET_ERROR_TIPS = 3201;
    private static final int Handler_SHOW_EMPTY = 3202;
    private static final int Handler_LOADING_TIPS = 3203;
    private static final int Handler_UPDATE_FOTTER_STATE = 3204;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Handler_UPDATE_FOTTER_STATE:
                updateFooterState();
                break;
            case Handler_NET_ERROR_TIPS:
                // The toast always appears, but the error view replaces the list only when it has
                // no rows, so a failed load-more keeps the rows already shown.
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NETWORK_ERROR_MSG);
                if (adapter.getCount() == 0) {
                    showError();
                }
                break;
            case Handler_LOADING_TIPS:
                showLoading();
                break;
            case Handler_SHOW_EMPTY:
                showEmpty();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Retries from the error view as a refresh; loadData chooses search or followings by
        // isSearching, not by the keyword passed.
        if (v.getId() == com.qihoo.qchatkit.R.id.refresh_btn) {
            loadData(20, true, searchKeyword);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.qihoo.qchatkit.R.layout.dv);
        topBar = (TopBarView) findViewById(R.id.cek);
        topBar.titleView.setText(StringUtils.getString(R.string.b_m));
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.rightButton.setVisibility(View.GONE);
        topBar.rightImage.setImageResource(R.drawable.w8);
        topBar.rightImage.setVisibility(View.VISIBLE);
        topBar.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu == null) {
                    popupMenu = new NobilityHideStrangePopupMenu();
                    popupMenu.setAllHideListener(new NobilityHideStrangePopupMenu.AllHideListener() {
                        @Override
                        public void onAllHideChanged(boolean isAllHide) {
                            setAllHide(isAllHide);
                        }
                    });
                }
                popupMenu.show(NobilityHideFollowingsListActivity.this);
            }
        });
        initSearch();

        emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.cyd));
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
        findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        listView = (RefreshListView) findViewById(R.id.cel);
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void footerRefresh() {
                // Load-more keeps the current offset; header refresh passes true, which resets a
                // nonzero offset to 0.
                loadData(20, false, searchKeyword);
            }

            @Override
            public void headerRefresh() {
                loadData(20, true, searchKeyword);
            }
        });
        adapter = new NobilityHideFollowingsListAdapter(this);
        adapter.setHideClickListener(new NobilityHideFollowingsListAdapter.HideClickListener() {
            @Override
            public void onHideClick(AuchorBean bean) {
                // Copies the clicked user's is_hide into every cached row with the same uid, so
                // restoring from the cache keeps the change.
                updateCacheHideState(bean);
            }
        });
        listView.setAdapter(adapter);
        // First load: offset is 0 and isSearching is false, so it shows the loading view and
        // requests followings.
        loadData(20, false, "");
    }

    @Override
    protected void onDestroy() {
        // Set before the task is cancelled, so any callback that still arrives returns without
        // touching views.
        isDestroyed = true;
        super.onDestroy();
        if (requestTask != null) {
            requestTask.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Search history is saved on pause and loaded again on resume under this key.
        searchHolder.saveHistory("nobility_follow_search");
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchHolder.loadHistory("nobility_follow_search");
        // Makes the next load start from the first page.
        if (needReset) {
            needReset = false;
            offset = 0;
        }
    }

    /**
     * 更新缓存中的数据
     */
    public void updateCacheHideState(AuchorBean bean) {
        // Matches by uid with TextUtils.equals, which accepts null uids; every matching row is
        // updated, duplicates included.
        for (AuchorBean item : cache.users) {
            if (TextUtils.equals(item.getUid(), bean.getUid())) {
                item.is_hide = bean.is_hide;
            }
        }
    }
}
