/*
 * Shows a paged nobility gift rank list, with a keyword search mode on top of it. loadData is the
 * single entry point for loads: it blocks overlapping requests and handles being offline, then
 * calls loadRank or searchRank according to the searching flag. Both post a secure JSON request
 * and bind results through bindRankList. The normal list's rows, offset and more flag are mirrored
 * into a Cache, so leaving search (expand, collapse or exit) restores them through
 * restoreFromCache without a new request. View changes go through WeakHandler messages and the
 * show methods, each of which makes exactly one of the list, loading, error, empty and hint views
 * visible.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import com.bralefen.me.nobilitysetting.NobilityGiftRankHiddenListAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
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
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.search.search.CallBack;
import com.ixvavan.kuaiya.search.search.SearchHolder;
import com.ixvavan.kuaiya.search.search.SearchTopBar;
import com.ixvavan.kuaiya.search.search.view.SearchSuggestView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class NobilityGiftRankHiddenListActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Message ids handled in handleMessage; posting them instead of calling the show methods
     * directly defers the view change to the handler's queue.
     */
    private static final int MSG_SHOW_LOADING = 3203;
    private static final int MSG_RANK_LIST_REFRESH_FOOTER = 3204;
    private static final int MSG_SHOW_ERROR = 3201;
    private static final int MSG_SHOW_EMPTY = 3202;

    private NobilityGiftRankHiddenListAdapter adapter;
    /**
     * Offset for the next request, taken from the server's last response; while it is 0, loadData
     * treats the load as a first page and shows the loading view.
     */
    private int offset;
    /**
     * Set in onDestroy so request callbacks that arrive afterwards return without touching views.
     */
    private boolean destroyed;
    private RefreshListView listView;
    // 数据为空的界面
    private ViewEmpty emptyView = null;
    private TopBarView topBar;
    /**
     * True while a request is outstanding; loadData starts nothing new until a callback or a mode
     * switch clears it.
     */
    private boolean loading;
    private View loadingView;
    private View hintView;
    private View errorView;
    /**
     * When set, onResume resets offset so the next load starts again from the first page.
     */
    private boolean refreshOnResume = false;
    /**
     * Server's "more" flag from the last response; refreshFooter uses it to choose between
     * enabling paging and showing the no-more footer.
     */
    private boolean hasMore = true;
    /**
     * Snapshot of the normal, non-search list; only loadRank writes to it.
     */
    private final Cache cache = new Cache();
    private SearchHolder searchHolder;
    private SearchTopBar searchTopBar;
    private SearchSuggestView searchSuggestView;
    /**
     * Picks which request loadData sends, and lets each response listener drop results meant for
     * the other mode.
     */
    private boolean searching = false;

    /**
     * Set by onSearch and sent as the search request's keyword parameter.
     */
    private String keyword;

    /**
     * The WeakHandler dispatches posted messages back to handleMessage on this activity.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * Search results come back in one request, so footer paging is off in search mode; otherwise
     * the footer either offers more or shows the no-more state.
     */
    private void refreshFooter() {

        if (searching) {
            listView.setFooterRefreshEnable(false);
        } else {
            if (hasMore) {
                listView.setFooterRefreshEnable(true);
                listView.setFooterRefreshNoMore(false);
            } else {
                listView.setFooterRefreshEnable(false);
                listView.setFooterRefreshNoMore(true);
            }
        }

    }

    private void showLoading() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showHint() {
        hintView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Returns the screen to the normal list when search ends. Header and footer are re-enabled
     * because searchRank turned them off. loading is cleared so that a search request still in
     * flight cannot block the next loadData; its late response is then dropped because searching
     * is false.
     */
    private void restoreFromCache() {

        listView.setFooterRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);

        searchSuggestView.setVisibility(View.INVISIBLE);
        loading = false;
        listView.setHeaderRefreshFinish(true);
        listView.setFooterRefreshFinish();
        offset = cache.offset;
        hasMore = cache.hasMore;

        ArrayList<RankInfoBean> rankList = cache.rankList;
        // With an empty cache, the empty view appears only when the adapter also holds nothing.
        if (rankList.size() > 0) {
            adapter.setData(rankList, true);
            listView.setSelection(0);
            handler.sendEmptyMessage(MSG_RANK_LIST_REFRESH_FOOTER);
            showList();
        } else {
            LivingLog.d("savelive", "获取网络数据 is null");
            if (adapter.getCount() <= 0) {
                showEmpty();
            }
        }
    }
    private void showEmpty() {
        hintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {

        // On MSG_SHOW_ERROR the error view replaces the list only if the adapter is empty, so a
        // failed page load or refresh keeps the rows already shown and just toasts.
        switch (msg.what) {
            case MSG_SHOW_ERROR:
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NETWORK_ERROR_TIP);
                if (adapter.getCount() == 0) {
                    showError();
                }
                break;
            case MSG_SHOW_EMPTY:
                showEmpty();
                break;
            case MSG_SHOW_LOADING:
                showLoading();
                break;
            case MSG_RANK_LIST_REFRESH_FOOTER:
                refreshFooter();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Reloads with refresh set, so a nonzero offset is reset to 0 before the request.
        if (v.getId() == R.id.cdu) {
            loadData(true, keyword);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd);

        topBar = this.findViewById(R.id.bti);
        topBar.titleView.setText(StringUtils.getString(R.string.b4w));
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.rightButton.setVisibility(View.GONE);

        // Runs before the other views are looked up; it assigns hintView, which every show method
        // touches.
        initSearch();


        emptyView = (ViewEmpty) findViewById(R.id.aac);
        emptyView.setEmptyText(StringUtils.getString(R.string.b6s));

        loadingView = findViewById(R.id.bjl);
        errorView = findViewById(R.id.aav);
        findViewById(R.id.cdu).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        listView = (RefreshListView) findViewById(R.id.btj);
        listView.setHeaderRefreshEnable(true);
        // Footer paging stays off until loadRank enables it and a response sets hasMore.
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                // 重新加载
                loadData(true, keyword);
            }

            @Override
            public void footerRefresh() {

                // Loads the page that starts at the current offset, without resetting it.
                loadData(false, "");
            }
        });

        adapter = new NobilityGiftRankHiddenListAdapter(this);
        listView.setAdapter(adapter);

        // First load: offset is still 0, so loadData posts the loading view before the request.
        loadData(false, "");

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved under the same key that onResume restores from.
        searchHolder.saveHistory("nobility_hidden_search");

    }

    @Override
    protected void onResume() {
        super.onResume();
        searchHolder.restoreHistory("nobility_hidden_search");

        // Resetting offset here makes the next loadData take the first-page path.
        if (refreshOnResume) {
            refreshOnResume = false;
            offset = 0;
        }
    }


    private void initSearch() {

        hintView = findViewById(R.id.cmf);

        searchTopBar = findViewById(R.id.cnm);

        searchSuggestView = findViewById(R.id.cni);
        searchHolder = new SearchHolder(searchTopBar, searchSuggestView);
        // Suggestions are not shown automatically while typing.
        searchHolder.setAutoShowSuggest(false);
        searchHolder.callBack = new CallBack() {

            @Override
            public void onExpand() {
                //展开回调
                searching = false;

                // Expanding the search bar leaves search mode and shows the cached normal list
                // again.
                restoreFromCache();

            }

            @Override
            public void onSearch(@NotNull String s) {
                // 开始搜索回调
                searching = true;

                keyword = s;

                searchSuggestView.setVisibility(View.GONE);

                // Cleared so a pending normal-list request cannot block the search; that request's
                // response is ignored later because searching is now true.
                loading = false;
                loadData(true, keyword);

            }

            @Override
            public void onCollapse() {
                //收起回调

                searchTopBar.getSearchButton().setVisibility(View.VISIBLE);

                // Collapsing keeps the search button visible, unlike onExit, and also restores the
                // cached list.
                searching = false;

                restoreFromCache();

            }

            @Override
            public void onExit() {
                //退出回调
                searching = false;

                // Exit hides the search button, restores the normal list and closes the soft
                // keyboard.
                searchTopBar.getSearchButton().setVisibility(View.GONE);

                restoreFromCache();

                Utils.hideSoftInput(NobilityGiftRankHiddenListActivity.this);

            }
        };
    }

    /**
     * 正常的获取排行榜数据
     *
     * @param refresh
     */
    private void loadRank(final boolean refresh) {

        // Re-enables both pull directions, which searchRank turns off.
        listView.setFooterRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);

        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (destroyed) {
                    return;
                }
                // Clears the loading guard and stops both refresh indicators so the user can
                // retry; the posted error message decides whether the error view replaces the
                // list.
                listView.setFooterRefreshFinish();
                loading = false;
                listView.setHeaderRefreshFinish(true);


                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                }
            }


            @Override
            public void onResponse(JSONObject json) {

                // A response that arrives after the user entered search mode is dropped so it
                // cannot overwrite search results; onSearch has already cleared loading.
                if (destroyed || searching) {
                    return;
                }

                loading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();

                if (json == null) {
                    return;
                }
                try {

                    JSONObject dataJson = json.optJSONObject("data");
                    if (dataJson == null) {
                        return;
                    }

                    RankBean rankBean = JSONUtils.fromJson(RankBean.class, dataJson.toString());

                    if (rankBean == null) {

                        if (adapter.getCount() == 0) {
                            showEmpty();
                        }
                        return;
                    }

                    // The returned offset is what the next footer load sends. For example, a
                    // request with offset 0 that returns offset 20 and more true enables the
                    // footer, and the next pull posts offset 20.
                    offset = rankBean.offset;
                    hasMore = rankBean.more;

                    cache.offset = offset;
                    cache.hasMore = hasMore;
                    // The cache is emptied before it is refilled from the adapter below.
                    cache.rankList.clear();

                    ArrayList<RankInfoBean> rankList = rankBean.rank;

                    if (rankList != null && rankList.size() > 0) {
                        bindRankList(rankList, refresh);
                        // Copies what the adapter holds after binding, not only this response's
                        // rows.
                        cache.rankList.addAll(adapter.getData());
                        handler.sendEmptyMessage(MSG_RANK_LIST_REFRESH_FOOTER);
                        showList();
                    } else {
                        LivingLog.d("savelive", "获取网络数据 is null");

                        if (adapter.getCount() <= 0) {
                            showEmpty();
                        }
                    }

                } catch (Throwable e) {
                    // A parse failure is only logged; loading and the indicators were already
                    // reset above.
                    LivingLog.d("chenlei", "解析出错");
                }

            }


            @Override
            public void onAsyncResponse(JSONObject json) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");

        String url = HttpUtils.buildUrl(HttpConstant.LASHOU.NOBILITY_RANK_LIST, params);

        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        // The paging position travels in the secure post body.
        request.addSecurityPostParameter("offset", String.valueOf(offset));

        HttpClient.addRequest(request);
    }

    /**
     * Runs the keyword search as one request with paging disabled. It never writes the cache, so
     * the normal list can be restored afterwards. The adapter's data list is cleared first so the
     * results replace whatever was shown.
     */
    private void searchRank(final boolean refresh) {
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(false);

        adapter.getData().clear();

        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (destroyed) {
                    return;
                }
                listView.setFooterRefreshFinish();
                loading = false;
                listView.setHeaderRefreshFinish(true);


                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                }
            }


            @Override
            public void onResponse(JSONObject json) {

                // Dropped once the user has left search mode, because restoreFromCache has already
                // put the normal list back.
                if (destroyed || !searching) {
                    return;
                }

                loading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();

                if (json == null) {
                    return;
                }
                try {

                    JSONObject dataJson = json.optJSONObject("data");
                    if (dataJson == null) {
                        return;
                    }

                    RankBean rankBean = JSONUtils.fromJson(RankBean.class, dataJson.toString());

                    // In search mode a missing or empty result shows the hint view instead of the
                    // empty view.
                    if (rankBean == null) {

                        if (adapter.getCount() == 0) {
                            showHint();
                        }
                        return;
                    }

                    // These are overwritten from the cache when search ends, so they do not carry
                    // over into normal paging.
                    offset = rankBean.offset;
                    hasMore = rankBean.more;

                    ArrayList<RankInfoBean> rankList = rankBean.rank;

                    if (rankList != null && rankList.size() > 0) {
                        bindRankList(rankList, refresh);
                        handler.sendEmptyMessage(MSG_RANK_LIST_REFRESH_FOOTER);
                        showList();
                    } else {
                        LivingLog.d("savelive", "获取网络数据 is null");

                        if (adapter.getCount() <= 0) {
                            showHint();
                        }
                    }

                } catch (Throwable e) {
                    LivingLog.d("chenlei", "解析出错");
                }

            }


            @Override
            public void onAsyncResponse(JSONObject json) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");

        String url = HttpUtils.buildUrl(HttpConstant.WALLET.NOBILITY_RANK_SEARCH, params);

        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        // Only token and keyword are sent and no offset, so a single result set is requested.
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("keyword", keyword);

        HttpClient.addRequest(request);
    }

    /**
     * Offline, this only posts the error message; with a request pending, it does nothing. At
     * offset 0 it posts the loading view. At a nonzero offset, refresh resets offset to 0 and
     * normal mode keeps the list visible, while search mode always shows the loading view.
     * Example: after two pages offset might be 40; a header pull sets it to 0 and loadRank posts
     * offset 0.
     */
    private void loadData(boolean refresh, String keyword) {

        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            handler.sendEmptyMessage(MSG_SHOW_ERROR);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;

        if (offset == 0) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        } else {
            if (refresh) {
                offset = 0;
            }

            if (searching) {
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
            }
        }


        if (searching) {
            searchRank(refresh);
        } else {
            loadRank(refresh);
        }
    }

    /**
     * When this runs, offset already holds the server's new value, so the replace branch is taken
     * when refresh is set or the server returned offset 0; otherwise setData gets false for a
     * following page. It also enables the top bar's right button, which onCreate set to GONE.
     */
    private void bindRankList(ArrayList<RankInfoBean> rankList, boolean refresh) {

        if (rankList != null && rankList.size() > 0) {
            if (offset == 0 || refresh) {
                adapter.setData(rankList, true);
                listView.setSelection(0);
            } else {
                adapter.setData(rankList, false);
            }
            showList();
            topBar.rightButton.setEnabled(true);
        }
    }

    /**
     * Holds the normal list's state across search sessions; rankList is final and is cleared and
     * refilled in place.
     */
    static class Cache {
        int offset;
        boolean hasMore;

        final ArrayList<RankInfoBean> rankList = new ArrayList<>();
    }

    /**
     * Copies is_hide onto every cached row with a matching uid, so the change survives
     * restoreFromCache; only the cache is touched here, not the adapter's rows. TextUtils.equals
     * also counts two null uids as equal.
     */
    public void updateHideState(RankInfoBean item) {

        for (RankInfoBean rankInfo : cache.rankList) {

            if (TextUtils.equals(rankInfo.uid, item.uid)) {

                rankInfo.is_hide = item.is_hide;
            }
        }
    }
}
