/*
 * Shows a paged list of followings with a per-user hide flag, lets the user search them by
 * nickname, and offers a popup menu that sets the hide flag for all of them at once. onCreate
 * wires up the top bar, the search bar, the list and the adapter, then calls loadFollowings for
 * the first page. loadFollowings checks the network and the loading guard, then picks the paged
 * followings request or the nickname search request according to searching. The non-search
 * response copies the loaded users, offset and more flag into a Cache, which restoreFromCache
 * brings back when a search ends. View switches run either directly or through messages posted to
 * a WeakHandler, and the destroyed flag stops late network callbacks from touching views.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import com.bralefen.me.nobilitysetting.NobilityHideFollowingsListAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.base.BaseActivity;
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

import org.jetbrains.annotations.NotNull;

/**
 * <pre>
 *     desc   : 贵族勿扰关注列表
 * </pre>
 */
public class NobilityHideFollowingsListActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Key passed to searchHolder.detachPage in onPause and searchHolder.attachPage in onResume.
     */
    private final static String PAGE = "nobility_follow_search";
    /**
     * Page size for the normal followings request; the search request always asks for 50.
     */
    private final static int PER_PAGE = 20;
    /**
     * Message codes posted to handler and dispatched in handleMessage, so the view switch runs on
     * a later turn of the message loop rather than inside the caller.
     */
    private final static int MSG_UPDATE_REFRESH = 3204;
    private final static int MSG_SHOW_HINT = 3203;
    private final static int MSG_SHOW_ERROR = 3201;
    private final static int MSG_SHOW_EMPTY = 3202;
    private RefreshListView listView;
    /**
     * Holds only the most recently started request, which onDestroy cancels.
     */
    private HttpTask requestTask;
    private View errorView, hintView;
    private ViewEmpty emptyView;
    private NobilityHideFollowingsListAdapter adapter;
    /**
     * Snapshot of the non-search list so it can be shown again after a search without a new
     * request.
     */
    private final Cache cache = new Cache();
    /**
     * Starts true and is then replaced by the server's more flag on each response;
     * updateRefreshState reads it to enable or disable the footer.
     */
    private boolean hasMore = true;
    /**
     * True while search results are shown; it routes loadFollowings to the search request and
     * makes late search responses return early once a search ends.
     */
    private boolean searching = false;
    /**
     * Checked in onResume, where a set flag is cleared and offset goes back to 0 so the next load
     * starts at the first page.
     */
    private boolean needReset = false;
    /**
     * Nickname sent by the search request, set in onSearch and reused by every later pull or retry
     * while searching.
     */
    private String searchKeyword;
    //用于判断当前页面是否已销毁
    private boolean destroyed = false;
    /**
     * Guard against overlapping requests, set in loadFollowings and cleared by each callback and
     * by restoreFromCache.
     */
    private boolean loading;
    private TopBarView topBar;
    /**
     * Next offset to send to the server, taken from the last response; 0 means the first page.
     */
    private int offset = 0;
    private NobilityHideStrangePopupMenu popupMenu;
    /**
     * The WeakHandler is given this activity as its IHandler, so posted messages arrive in
     * handleMessage.
     */
    private Handler handler = new WeakHandler(this);
    private SearchSuggestView suggestView;
    private View loadingView;
    private SearchHolder searchHolder;
    private SearchTopBar searchTopBar;

    /**
     * Footer paging is turned off during search; otherwise hasMore decides between a working
     * footer and the no-more marker.
     */
    private void updateRefreshState() {
        if (searching) {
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
     * The five show methods each make exactly one of loading, empty, hint, error and list visible
     * and hide the rest.
     */
    private void showHintView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Runs the view switches posted by loadFollowings and the response callbacks.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_REFRESH:
                updateRefreshState();
                break;
            case MSG_SHOW_EMPTY:
                showEmptyView();
                break;
            case MSG_SHOW_HINT:
                showHintView();
                break;
            case MSG_SHOW_ERROR:
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NETWORK_ERROR_TIP);
                // The toast shows on every network error, but the error view replaces the screen
                // only when there is no data to keep showing.
                if (adapter.getCount() == 0) {
                    showErrorView();
                }
                break;
        }
    }

    /**
     * The view registered under R.id.cdu in onCreate reloads the first page, passing refresh true
     * so a non-zero offset is reset.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cdu:
                loadFollowings(PER_PAGE, true, searchKeyword);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd);
        topBar = (TopBarView) findViewById(R.id.bti);
        topBar.titleView.setText(StringUtils.getString(R.string.b3b));
        topBar.backView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.rightTextView.setVisibility(View.GONE);
        topBar.rightImageView.setImageResource(R.drawable.sc);

        topBar.rightImageView.setVisibility(View.VISIBLE);
        topBar.rightImageView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The popup is built on first tap and reused; its all-hide callback feeds
                // setAllHide.
                if (popupMenu == null) {
                    popupMenu = new NobilityHideStrangePopupMenu();
                    popupMenu.setAllHideListener(new NobilityHideStrangePopupMenu.AllHideListener() {
                        @Override
                        public void onAllHide(boolean hide) {
                            setAllHide(hide);
                        }
                    });
                }
                popupMenu.show(NobilityHideFollowingsListActivity.this);
            }
        });
        // Must run before the loads below, since it sets loadingView and suggestView, which the
        // show methods and restoreFromCache use.
        initSearch();
        emptyView = (ViewEmpty) findViewById(R.id.aac);
        emptyView.setEmptyText(StringUtils.getString(R.string.cl_));
        hintView = findViewById(R.id.bjl);
        errorView = findViewById(R.id.aav);
        findViewById(R.id.cdu).setOnClickListener(this);
        errorView.setVisibility(View.GONE);
        listView = (RefreshListView) findViewById(R.id.btj);
        // Pull-down reloads from the first page; the footer stays off until a response reports
        // more data through updateRefreshState.
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {


            @Override
            public void headerRefresh() {
                loadFollowings(PER_PAGE, true, searchKeyword);
            }

            @Override
            public void footerRefresh() {
                loadFollowings(PER_PAGE, false, searchKeyword);
            }
        });
        adapter = new NobilityHideFollowingsListAdapter(this);
        adapter.setHideClickListener(new NobilityHideFollowingsListAdapter.HideClickListener() {


        });
        listView.setAdapter(adapter);
        // offset is still 0 here, so loadFollowings posts the hint view and requests the first
        // page; the keyword argument is not read, since the search path uses the searchKeyword
        // field.
        loadFollowings(PER_PAGE, false, "");
    }


    /**
     * destroyed is set before anything else so callbacks that arrive afterwards return at once,
     * then the latest request is cancelled.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        if (null != requestTask) {
            requestTask.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchHolder.detachPage(PAGE);
    }

    /**
     * Re-attaches the search holder under PAGE, pairing with the detach in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        searchHolder.attachPage(PAGE);
        if (needReset) {
            needReset = false;
            offset = 0;
        }
    }

    /**
     * Brings back the non-search list after a search is cancelled, reset or cleared.
     */
    private void restoreFromCache() {
        listView.setFooterRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);
        //搜索结束后搜索提示窗口设为不可见
        suggestView.setVisibility(View.INVISIBLE);
        // Clearing loading here lets a new normal load start even if a search request is still in
        // flight; that request's response is then dropped because searching is false.
        loading = false;
        listView.setHeaderRefreshFinish(true);
        listView.setFooterRefreshFinish();
        // The search response overwrote offset and hasMore, so the values saved by the last normal
        // response are put back for the next footer load.
        offset = cache.offset;
        hasMore = cache.hasMore;
        final ArrayList<AuchorBean> users = cache.users;
        if (users.size() > 0) {
            adapter.setData(users, true);
            listView.setSelection(0);
            handler.sendEmptyMessage(MSG_UPDATE_REFRESH);
            showListView();
        } else {
            LivingLog.d("savelive", "获取网络数据 is null");
            // With no cached users the current adapter contents are kept, and the empty view shows
            // only if the adapter is also empty.
            if (adapter.getCount() <= 0) {
                showEmptyView();
            }
        }
    }

    /**
     * Sets up the search bar and suggestion view; the callbacks below switch between search mode
     * and the cached normal list.
     */
    private void initSearch() {
        loadingView = findViewById(R.id.cmf);
        searchTopBar = (SearchTopBar) findViewById(R.id.cnm);
        suggestView = (SearchSuggestView) findViewById(R.id.cni);
        searchHolder = new SearchHolder(searchTopBar, suggestView);
        searchHolder.setHistoryEnabled(false);
        searchHolder.attachPage("nobility_hidden_search");
        searchHolder.callBack = new CallBack() {


            @Override
            public void onCancel() {
                searching = false;
                searchTopBar.getSearchButton().setVisibility(View.GONE);
                restoreFromCache();
                Utils.hideSoftInput(NobilityHideFollowingsListActivity.this);
            }

            @Override
            public void onReset() {
                searching = false;
                restoreFromCache();
            }

            // A new search always starts at offset 0, because refresh true makes loadFollowings
            // reset a non-zero offset.
            @Override
            public void onSearch(@NotNull String keyword) {
                searching = true;
                searchKeyword = keyword;
                suggestView.setVisibility(View.GONE);
                loadFollowings(PER_PAGE, true, keyword);
            }

            @Override
            public void onInputCleared() {
                searchTopBar.getSearchButton().setVisibility(View.VISIBLE);
                searching = false;
                restoreFromCache();
            }
        };
    }

    /**
     * Callers pass the page size and whether to restart from the first page; the keyword argument
     * is not read, as the search request uses searchKeyword.
     */
    private void loadFollowings(final int num, final boolean refresh, String keyword) {
        // Without a network the spinners are stopped and the error message is posted even if a
        // request is already running; the loading flag is left untouched.
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            listView.setHeaderRefreshFinish(true);
            listView.setFooterRefreshFinish();
            handler.sendEmptyMessage(MSG_SHOW_ERROR);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Example: after two pages offset is 40; a pull-down (refresh true) sets it to 0 and the
        // list is replaced, while a footer pull keeps 40 and the page is appended.
        if (offset == 0) {
            handler.sendEmptyMessage(MSG_SHOW_HINT);
        } else {
            if (refresh) {
                offset = 0;
            }
            // During a search the hint view covers the old results until the response arrives.
            if (searching) {
                handler.sendEmptyMessage(MSG_SHOW_HINT);
            }
        }
        if (searching) {
            requestSearchFollowings(num, refresh, searchKeyword);
        } else {
            requestFollowings(num, refresh);
        }
    }

    /**
     * Both refresh directions are enabled before the request so pulling works again after a search
     * disabled them.
     */
    private void requestFollowings(final int num, final boolean refresh) {
        listView.setFooterRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);
        final ModelRequestListener<FollowInfo> requestListener = new ModelRequestListener<FollowInfo>() {
            @Override
            public void onFailure(HttpError error, int errorno, String msg, FollowInfo data) {
                if (destroyed) {
                    return;
                }
                listView.setFooterRefreshFinish();
                loading = false;
                listView.setHeaderRefreshFinish(true);
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }

            @Override
            public void onResponse(FollowInfo data) {
                if (destroyed) {
                    return;
                }
                loading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();
                if (data == null) {
                    if (adapter.getCount() == 0) {
                        showEmptyView();
                    }
                    return;
                }
                // The server returns the next offset and the more flag, and both are mirrored into
                // the cache for restoreFromCache.
                offset = data.offset;
                hasMore = data.more;
                cache.offset = offset;
                cache.hasMore = hasMore;
                // The cache users are replaced only for a non-empty page, so an empty page keeps
                // the cached users with the new offset and more flag.
                ArrayList<AuchorBean> arrayList = new ArrayList<AuchorBean>();
                arrayList = (ArrayList<AuchorBean>) data.users;
                if (arrayList != null && arrayList.size() > 0) {
                    cache.users.clear();
                    showAuchorList(arrayList, refresh);
                    // The cache gets the full adapter contents, all pages loaded so far, not just
                    // this page.
                    cache.users.addAll(adapter.getData());
                    handler.sendEmptyMessage(MSG_UPDATE_REFRESH);
                    showListView();
                } else {
                    LivingLog.d("savelive", "获取网络数据 is null");
                    if (adapter.getCount() <= 0) {
                        // An empty result on an empty list shows the empty view, as a null
                        // response does.
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onAsyncResponse(FollowInfo response) {
            }
        };
        // No user id is sent; "simple" is always 1 and the offset is the value left by the last
        // response or reset by loadFollowings.
        final HashMap<String, String> paramsmap = new HashMap<String, String>();
        paramsmap.put("offset", offset + "");
        paramsmap.put("num", String.valueOf(num));
        paramsmap.put("simple", String.valueOf(1));

        final HttpRequest request = new ModelRequest(0,
                HttpConstant.Login.FOLLOWINGS_URL, requestListener);
        request.setGetParameter(paramsmap);
        requestTask = HttpClient.addRequest(request);
    }

    /**
     * The flag is also written into the cached users, so the change survives restoreFromCache
     * after a search.
     */
    private void setAllHide(boolean isHide) {
        if (activityDestroyed || isFinishing()) {
            return;
        }

        for (AuchorBean auchorBean : cache.users) {
            auchorBean.is_hide = isHide;
        }

        if (null != adapter) {
            adapter.setAllHide(isHide);
        }
    }

    /**
     * Search results never go into the cache, so ending a search brings back the normal list
     * unchanged.
     */
    private void requestSearchFollowings(final int num, final boolean refresh, String keyword) {
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(false);
        // The list returned by adapter.getData() is emptied before the request so the results do
        // not mix with the normal list.
        adapter.getData().clear();
        final ModelRequestListener<FollowInfo> requestListener = new ModelRequestListener<FollowInfo>() {
            @Override
            public void onFailure(HttpError error, int errorno, String msg, FollowInfo data) {
                if (destroyed) {
                    return;
                }
                listView.setFooterRefreshFinish();
                loading = false;
                listView.setHeaderRefreshFinish(true);
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }

            @Override
            public void onResponse(FollowInfo data) {
                // A response for a search that was cancelled or cleared meanwhile is dropped, so
                // it cannot overwrite the restored list.
                if (destroyed || !searching) {
                    return;
                }
                loading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();
                // A null or empty search result on an empty adapter shows the loading view, not
                // the empty view used by the normal list.
                if (data == null) {
                    if (adapter.getCount() == 0) {
                        showLoadingView();
                    }
                    return;
                }
                // These overwrite the normal list's paging state; restoreFromCache restores it
                // from the cache when the search ends.
                offset = data.offset;
                hasMore = data.more;

                ArrayList<AuchorBean> arrayList = new ArrayList<AuchorBean>();
                ArrayList<AuchorBean> users = (ArrayList<AuchorBean>) data.users;


                if (users != null && users.size() > 0) {
                    showAuchorList(users, refresh);
                    handler.sendEmptyMessage(MSG_UPDATE_REFRESH);
                    showListView();
                } else {
                    LivingLog.d("savelive", "获取网络数据 is null");
                    if (adapter.getCount() <= 0) {
                        showLoadingView();
                    }
                }
            }

            @Override
            public void onAsyncResponse(FollowInfo response) {
            }
        };
        final HashMap<String, String> paramsmap = new HashMap<String, String>();
        paramsmap.put("offset", offset + "");
        paramsmap.put("uid", UserUtilsLite.getUserId());
        paramsmap.put("full", "Y");
        // The page size is always 50 regardless of num, and the nickname comes from the
        // searchKeyword field, not the keyword parameter.
        paramsmap.put("num", "50");
        paramsmap.put("nickname", searchKeyword);

        final HttpRequest request = new ModelRequest(0,
                HttpConstant.Login.SEARCH_FOLLOWINGS_URL, requestListener);
        request.setGetParameter(paramsmap);
        requestTask = HttpClient.addRequest(request);
    }

    /**
     * 显示滑动列表
     */
    private void showAuchorList(final ArrayList<AuchorBean> list, final boolean refresh) {
        // Null or empty pages leave the adapter and views as they are.
        if (null == list || list.size() <= 0) {
            return;
        }
        // Callers assign the response's offset before calling this, so the test sees the next-page
        // offset returned by the server, not the offset that was requested.
        if (offset == 0 || refresh) {
            adapter.setData(list, true);
            listView.setSelection(0);
        } else {
            adapter.setData(list, false);
        }

        showListView();
        topBar.rightTextView.setEnabled(true);
    }

    /**
     * Copies one user's hide flag into every cached entry with the same uid, keeping the cache in
     * step with changes made from the list.
     */
    public void updateHideState(AuchorBean bean) {
        for (AuchorBean item : cache.users) {
            if (TextUtils.equals(item.getUid(), bean.getUid())) {
                item.is_hide = bean.is_hide;
            }
        }
    }

    /**
     * Normal-list state saved by requestFollowings: all users loaded so far, the next offset, and
     * whether the server reported more.
     */
    static class Cache {
        final ArrayList<AuchorBean> users = new ArrayList();
        int offset;
        boolean hasMore;
    }
}
