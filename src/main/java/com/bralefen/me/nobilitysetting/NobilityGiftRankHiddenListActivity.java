/*
 * Shows a paged list of hidden rank entries, with a keyword search mode layered on top. loadData
 * guards against overlapping requests and then, based on isSearching, calls either requestRank
 * (offset-paged list) or searchRank (keyword lookup). Their listeners update offset and hasMore,
 * hand rows to the adapter through showRankList, and post message codes to handleMessage through
 * the WeakHandler, which switches between the loading, error, empty, placeholder and list views.
 * List results are mirrored into Cache so that leaving search can put the earlier rows, offset and
 * paging state back without a new request. isLoading and isSearching are shared by every callback,
 * and each response path must clear isLoading or later loads are dropped.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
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
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class NobilityGiftRankHiddenListActivity extends BaseActivity
        implements View.OnClickListener, WeakHandler.IHandler {

    private View placeholderView;
    private TopBarView topBarView;
    private RefreshListView refreshListView;
    private NobilityGiftRankHiddenListAdapter rankAdapter;
    private SearchTopBar searchTopBar;
    private SearchSuggestView searchSuggestView;
    private SearchHolder searchHolder;
    private View errorView;
    private View loadingView;
    /**
     * Set only by onSearch and sent by searchRank; header refresh and the retry button also pass
     * it, so it stays null until the first search.
     */
    private String searchKeyword;
    /**
     * Set by loadData and cleared by listener callbacks, restoreFromCache and onSearch; while
     * true, loadData returns without sending anything.
     */
    private boolean isLoading;
    /**
     * Selects the request loadData sends, and each response handler drops results whose mode no
     * longer matches this flag.
     */
    private boolean isSearching = false;
    /**
     * Server cursor for the next list page: requestRank sends it and responses overwrite it. When
     * it is 0, loadData shows the loading view and showRankList replaces rows instead of
     * appending.
     */
    private int offset = 0;
    private boolean isDestroyed = false;
    /**
     * Copied from the response's more flag; updateLoadMoreState uses it to enable the footer or
     * mark it as having no more rows.
     */
    private boolean hasMore = true;
    private ViewEmpty emptyView = null;

    /**
     * When true at onResume, it is cleared and offset is rewound to 0, so the next list load
     * starts at the first page.
     */
    private boolean needsReset = false;
    /**
     * Only requestRank and updateHiddenStatus write to it; restoreFromCache reads it back when
     * search ends.
     */
    private final Cache cache = new Cache();

    /**
     * Delivers message codes to handleMessage: 3201 is toast plus error view when empty, 3202 is
     * empty view, 3203 is loading view, 3204 is footer refresh state.
     */
    private Handler handler = new WeakHandler(this);

    /** Last non-search result, restored when the search is left. */
    static class Cache {
        /**
         * Cursor and paging flag from the last non-null list response, copied back into the
         * activity fields on restore.
         */
        int offset;
        boolean hasMore;
        /**
         * Holds every row the adapter showed after the last list response with rows, so it covers
         * all pages loaded so far and not only the last one.
         */
        final ArrayList<RankInfoBean> rankList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobility_gift_rank_hidden_list);

        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.titleView.setText(StringUtils.getString(R.string.nobility_gift_rank_hidden_title));
        topBarView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NobilityGiftRankHiddenListActivity.this.finish();
            }
        });

        // Hidden here; showRankList later enables this button whenever rows are shown, but it
        // stays hidden.
        topBarView.rightButton.setVisibility(View.GONE);

        // Runs before the state views are looked up; the search callbacks only fire on user input,
        // by which time onCreate has finished.
        initSearchBar();

        emptyView = (ViewEmpty) findViewById(com.qihoo.qchatkit.R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.nobility_gift_rank_hidden_empty));
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
        View retryButton = findViewById(com.qihoo.qchatkit.R.id.refresh_btn);
        retryButton.setOnClickListener(this);
        errorView.setVisibility(View.GONE);
        refreshListView = (RefreshListView) findViewById(R.id.rank_list_view);
        refreshListView.setHeaderRefreshEnable(true);
        // Paging stays off until requestRank turns it on for the first list request.
        refreshListView.setFooterRefreshEnable(false);
        refreshListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void headerRefresh() {
                // reset=true makes loadData rewind a non-zero offset to 0, so the pull-down
                // reloads the first page in the current mode.
                NobilityGiftRankHiddenListActivity.this.loadData(true, searchKeyword);
            }

            @Override
            public void footerRefresh() {
                // reset=false keeps the current offset, so requestRank asks for the page after the
                // rows already shown.
                NobilityGiftRankHiddenListActivity.this.loadData(false, "");
            }
        });

        rankAdapter = new NobilityGiftRankHiddenListAdapter(this);
        refreshListView.setAdapter(rankAdapter);

        // offset is still 0, so this first call shows the loading view and fetches the first list
        // page.
        loadData(false, "");
    }

    /**
     * Does nothing for a null or empty list. offset has already been overwritten by the response,
     * so the replace branch runs when the server returns offset 0 or the caller reset. For
     * example, a footer load with reset=false that gets offset 40 takes the else branch and passes
     * false.
     */
    private void showRankList(ArrayList<RankInfoBean> rankList, boolean reset) {
        if (rankList != null && rankList.size() > 0) {
            if (offset == 0 || reset) {
                rankAdapter.updateData(rankList, true);
                refreshListView.setSelection(0);
            } else {
                rankAdapter.updateData(rankList, false);
            }
            showListState();
            topBarView.rightButton.setEnabled(true);
        }
    }

    private void initSearchBar() {
        placeholderView = findViewById(R.id.search_no_result_view);
        searchTopBar = (SearchTopBar) findViewById(R.id.search_top_bar);
        searchSuggestView = (SearchSuggestView) findViewById(R.id.search_suggest_view);
        // SearchHolder reacts to the search bar and suggestion view and reports back through the
        // callback below.
        searchHolder = new SearchHolder(searchTopBar, searchSuggestView);
        searchHolder.setAutoFocus(false);
        searchHolder.callBack = new CallBack() {
            @Override
            public void onCancel() {
                // Leaving search restores the cached list state and hides the keyboard.
                isSearching = false;
                searchTopBar.getCancelButton().setVisibility(View.GONE);
                restoreFromCache();
                Utils.hideKeyboard(NobilityGiftRankHiddenListActivity.this);
            }

            @Override
            public void onShowSearch() {
                // Opening the search bar does not search yet; it keeps showing the list data from
                // the cache.
                searchTopBar.getCancelButton().setVisibility(View.VISIBLE);
                isSearching = false;
                restoreFromCache();
            }

            @Override
            public void onSearch(@NotNull String keyword) {
                isSearching = true;
                NobilityGiftRankHiddenListActivity.this.searchKeyword = keyword;
                searchSuggestView.setVisibility(View.GONE);
                // Cleared so a list request still in flight cannot block the search. Its late
                // response is dropped because isSearching is now true.
                isLoading = false;
                loadData(true, keyword);
            }

            @Override
            public void onClear() {
                // Clearing the keyword returns to the cached list, like a cancel but without
                // hiding the cancel button or keyboard.
                isSearching = false;
                restoreFromCache();
            }
        };
    }

    /**
     * Puts the list mode back after search: re-enables both refresh directions, ends any pending
     * indicators and clears isLoading. A search response dropped by the isSearching check never
     * clears that flag itself.
     */
    private void restoreFromCache() {
        refreshListView.setFooterRefreshEnable(true);
        refreshListView.setHeaderRefreshEnable(true);
        searchSuggestView.setVisibility(View.INVISIBLE);
        isLoading = false;
        refreshListView.setHeaderRefreshFinish(true);
        refreshListView.setFooterRefreshFinish();

        // Any offset or hasMore written by a search response is overwritten here by the last list
        // values.
        offset = cache.offset;
        hasMore = cache.hasMore;
        ArrayList<RankInfoBean> rankList = cache.rankList;
        if (rankList.size() > 0) {
            rankAdapter.updateData(rankList, true);
            refreshListView.setSelection(0);
            // Re-evaluates the footer with the restored hasMore; isSearching is already false at
            // every call site.
            handler.sendEmptyMessage(3204);
            showListState();
        } else {
            LivingLog.log("savelive", "获取网络数据 is null");
            // With an empty cache, the empty view appears only when the adapter also has no rows.
            if (rankAdapter.getCount() <= 0) {
                showEmptyState();
            }
        }
    }

    /**
     * Starts a page load, either a search or the normal hidden-rank list depending on isSearching.
     * With no network it ends both refresh indicators, posts 3201 (toast, plus the error view when
     * the adapter is empty) and returns. While a request is in flight, later calls are dropped, so
     * isLoading must be cleared on every response, failure and restore.
     */
    private void loadData(final boolean reset, String keyword) {
        if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
            refreshListView.setHeaderRefreshFinish(true);
            refreshListView.setFooterRefreshFinish();
            handler.sendEmptyMessage(3201);
            return;
        }
        if (isLoading) return;
        isLoading = true;
        // At offset 0 the loading view always shows. Otherwise reset rewinds the cursor, but only
        // a search shows the loading view. For example, offset 20, reset=true, not searching:
        // offset becomes 0 and the current rows stay visible during the refresh.
        if (offset == 0) {
            handler.sendEmptyMessage(3203);
        } else {
            if (reset) {
                offset = 0;
            }
            if(isSearching) {
                handler.sendEmptyMessage(3203);
            }
        }

        if(isSearching) {
            searchRank(reset);
        }else {
            requestRank(reset);
        }
    }


    /**
     * Turns off both refresh directions while searching and empties the adapter's row list before
     * the request, so results replace earlier rows instead of joining them.
     */
    private void searchRank(final boolean reset) {
        refreshListView.setFooterRefreshEnable(false);
        refreshListView.setHeaderRefreshEnable(false);
        rankAdapter.getRankList().clear();
        JsonAsyncRequestListener jsonRequestListener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncJsonResponse(JSONObject arg0) {

            }

            @Override
            public void onFailure(HttpError arg0, final int errno, final String msg, final JSONObject json) {
                // The failure path clears isLoading and ends both indicators even after leaving
                // search; 3201 toasts, and the error view shows if the adapter is empty.
                if (isDestroyed) return;
                refreshListView.setFooterRefreshFinish();
                isLoading = false;
                refreshListView.setHeaderRefreshFinish(true);
                handler.sendEmptyMessage(3201);
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
            }

            @Override
            public void onResponse(final JSONObject response) {
                // Drops results that arrive after the user left search; isLoading stays as is here
                // and restoreFromCache clears it.
                if (isDestroyed || !isSearching) return;
                isLoading = false;
                refreshListView.setHeaderRefreshFinish(true);
                refreshListView.setFooterRefreshFinish();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject data = response.optJSONObject("data");
                    // Unlike the list request, missing data here ends silently with no error
                    // message.
                    if (data == null) return;
                    RankBean rankBean = JSONUtils.fromJson(RankBean.class, data.toString());
                    if (rankBean == null) {
                        if (rankAdapter.getCount() == 0) {
                            showPlaceholderState();
                        }
                        return;
                    }
                    // These values are not copied to the cache, so restoreFromCache replaces them
                    // on leaving search.
                    offset = rankBean.offset;
                    hasMore = rankBean.more;

                    ArrayList<RankInfoBean> rankList = rankBean.rank;
                    if (rankList != null && rankList.size() > 0) {
                        showRankList(rankList, reset);
                        handler.sendEmptyMessage(3204);
                        showListState();
                    } else {
                        LivingLog.log("savelive", "获取网络数据 is null");
                        if (rankAdapter.getCount() <= 0) {
                            // When a search finds nothing and no rows are shown, the no-result
                            // placeholder appears instead of the empty view.
                            showPlaceholderState();
                        }
                    }
                } catch (Throwable e) {
                    LivingLog.log("rank_parse", "解析出错");
                }
            }
        };

        Map<String, String> timeMap = new HashMap<>();
        timeMap.put("f", "wuye_android");
        String timeUrl = HttpUtils.buildUrl(HttpConstant.WALLET.SEARCH_HIDDEN_RANK, timeMap);
        // The keyword comes from the searchKeyword field, not from the loadData argument, and the
        // user token is sent with it.
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(timeUrl, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("keyword", searchKeyword);
        HttpClient.addRequest(request);
    }

    /**
     * Turns on both refresh directions, then sends the current offset as the page cursor.
     */
    private void requestRank(final boolean reset) {
        refreshListView.setFooterRefreshEnable(true);
        refreshListView.setHeaderRefreshEnable(true);
        JsonAsyncRequestListener jsonRequestListener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncJsonResponse(JSONObject arg0) {

            }

            @Override
            public void onFailure(HttpError arg0, final int errno, final String msg, final JSONObject json) {
                if (isDestroyed) return;
                refreshListView.setFooterRefreshFinish();
                isLoading = false;
                refreshListView.setHeaderRefreshFinish(true);
                handler.sendEmptyMessage(3201);
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
            }

            @Override
            public void onResponse(final JSONObject response) {
                // Drops list responses that arrive once a search has started; onSearch already
                // cleared isLoading.
                if (isDestroyed || isSearching) return;
                isLoading = false;
                refreshListView.setHeaderRefreshFinish(true);
                refreshListView.setFooterRefreshFinish();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject data = response.optJSONObject("data");
                    // Missing data counts as an error: the toast always shows, and the error view
                    // too if no rows are shown yet.
                    if (data == null) {
                        handler.sendEmptyMessage(3201);
                        return;
                    }
                    RankBean rankBean = JSONUtils.fromJson(RankBean.class, data.toString());
                    if (rankBean == null) {
                        if (rankAdapter.getCount() == 0) {
                            showEmptyState();
                        }
                        return;
                    }
                    offset = rankBean.offset;
                    hasMore = rankBean.more;
                    // Offset and hasMore are cached on every non-null response. The cached rows
                    // are replaced only when the response has rows, so earlier pages are kept.
                    cache.offset = offset;
                    cache.hasMore = hasMore;

                    ArrayList<RankInfoBean> rankList = rankBean.rank;
                    if (rankList != null && rankList.size() > 0) {
                        showRankList(rankList, reset);
                        // Copied after showRankList so the cache receives the adapter's full list
                        // after appending, not just this page.
                        cache.rankList.clear();
                        cache.rankList.addAll(rankAdapter.getRankList());
                        handler.sendEmptyMessage(3204);
                        showListState();
                    } else {
                        LivingLog.log("savelive", "获取网络数据 is null");
                        if (rankAdapter.getCount() <= 0) {
                            showEmptyState();
                        }
                    }
                } catch (Throwable e) {
                    LivingLog.log("rank_parse", "解析出错");
                    // Unlike the search path, a parse failure here also posts the error message.
                    handler.sendEmptyMessage(3201);
                }
            }
        };

        Map<String, String> timeMap = new HashMap<>();
        timeMap.put("f", "wuye_android");
        String timeUrl = HttpUtils.buildUrl(HttpConstant.LASHOU.HIDDEN_RANK_LIST, timeMap);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(timeUrl, jsonRequestListener);
        request.addSecurityPostParameter("offset", String.valueOf(offset));
        HttpClient.addRequest(request);
    }

    /**
     * Each of the five show methods makes exactly one of the placeholder, empty, loading, error
     * and list views visible and hides the other four.
     */
    private void showErrorState() {
        placeholderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);

        errorView.setVisibility(View.VISIBLE);
    }

    private void showListState() {
        placeholderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        refreshListView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        placeholderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        placeholderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showPlaceholderState() {
        placeholderView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Search results never page, so the footer stays off in search mode. In list mode hasMore
     * decides between enabling loading and showing the no-more marker.
     */
    private void updateLoadMoreState() {
        // 设置上拉加载和下拉刷新
        if (isSearching) {
            refreshListView.setFooterRefreshEnable(false);
        } else {
            if (hasMore) {
                refreshListView.setFooterRefreshEnable(true);
                refreshListView.setFooterRefreshNoMore(false);
            } else {
                refreshListView.setFooterRefreshEnable(false);
                refreshListView.setFooterRefreshNoMore(true);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3201:
                // The toast appears on every error, but the error view replaces the list only when
                // the adapter has no rows, so existing results stay visible.
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.replyTipText);
                if (rankAdapter.getCount() == 0) {
                    showErrorState();
                }
                break;
            case 3202:
                showEmptyState();
                break;
            case 3203:
                showLoadingState();
                break;
            case 3204:
                updateLoadMoreState();
                break;
        }
    }

    /**
     * Copies is_hide onto every cached row with the same uid, including duplicates. It changes
     * neither the adapter rows nor any view, so the change shows after the next restore.
     */
    public void updateHiddenStatus(RankInfoBean info) {
        for (RankInfoBean rankInfoBean : cache.rankList) {
            if (TextUtils.equals(rankInfoBean.uid, info.uid)) {
                rankInfoBean.is_hide = info.is_hide;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == com.qihoo.qchatkit.R.id.refresh_btn) {
            // Retry reloads with reset=true in whichever mode isSearching currently selects.
            loadData(true, searchKeyword);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super so that listener callbacks arriving after destruction return before
        // touching views.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Search history is loaded on each resume and saved on each pause under the same key.
        searchHolder.loadHistory("nobility_hidden_search");
        if (needsReset) {
            needsReset = false;
            offset = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchHolder.saveHistory("nobility_hidden_search");
    }

}
