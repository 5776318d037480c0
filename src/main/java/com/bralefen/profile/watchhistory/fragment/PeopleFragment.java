/*
 * Shows a paged list of watched users. It reads local watch-history entries one page at a time
 * from WatchHistoryManager and sends their anchor ids in one HTTP request. It keeps only users
 * that are neither forbidden nor blocked, attaches each user's matching local entry, and passes
 * the result to WatchHistoryAdapter. Loading starts when message 301 reaches a handler on a
 * private HandlerThread, and status changes return through uiHandler to handleMessage, which
 * switches between list, loading, empty and error views. The shared fields `page` and `isLoading`
 * decide which page is fetched and whether a request may start.
 */
package com.bralefen.profile.watchhistory.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.profile.watchhistory.WatchHistoryAdapter;
import com.bralefen.profile.watchhistory.helper.WatchHistoryBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.qihoo.qchatkit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the WeakHandler target for uiHandler and as the click listener for the error view's
 * refresh button.
 */
public class PeopleFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Set to true just before the HTTP request is sent and cleared in both callbacks; while it is
     * true, requestWatchHistory does nothing, so a footer refresh during a request does not start
     * a second one.
     */
    private boolean isLoading;

    private WatchHistoryThreadHandler threadHandler;
    private OnDynamicDeleteListener deleteListener;
    private WatchHistoryAdapter adapter;
    private RefreshListView refreshListView;

    private HandlerThread handlerThread;
    /**
     * Zero-based page index passed to getHistoryByPage. Page 0 is treated as a fresh load, and the
     * index advances after every successful reply, including replies with no usable users.
     */
    private int page = 0;

    private ViewEmpty emptyView = null;
    private View loadingView = null;
    private View errorView = null;

    /**
     * Holds only the current page's local entries; it is cleared and refilled on each request and
     * searched by findWatchHistoryBean when the reply arrives.
     */
    private ArrayList<WatchHistoryBean> watchHistoryList = new ArrayList<WatchHistoryBean>();

    /**
     * Null or empty data leaves the adapter and views unchanged. The adapter's flag is true only
     * for page 0, which also scrolls back to the top.
     */
    private void updateList(ArrayList<WatchHistoryNetBean> data) {
        if (data != null && data.size() > 0) {
            if (page == 0) {
                adapter.updateList(data, true);
                refreshListView.setSelection(0);
            } else {
                adapter.updateList(data, false);
            }
            showListView();
        }
    }

    /**
     * Does nothing when onCreate found no listener on the host activity.
     */
    private void notifyDynamicDelete(boolean hasDynamic) {
        if (deleteListener != null) {
            deleteListener.onDeleteChanged(hasDynamic);
        }
    }

    public interface OnDynamicDeleteListener {
        void onDeleteChanged(boolean hasDynamic);
    }

    /**
     * Keeps beans, in reply order, that are non-null and have a user who is neither forbidden nor
     * blocked. Each kept bean gets the local entry with the same uid. Null or empty input returns
     * a new empty list, never null, so callers can call size() directly.
     */
    private ArrayList<WatchHistoryNetBean> filterValidUsers(ArrayList<WatchHistoryNetBean> netList) {
        ArrayList<WatchHistoryNetBean> resultArray = new ArrayList<>();
        if (netList == null || netList.size() == 0) {
            return resultArray;
        }
        for (int index = 0; index < netList.size(); index++) {
            // For example, if the second of three beans has a blocked user, the result holds the
            // first and third.
            if (netList.get(index) != null && netList.get(index).user != null && netList.get(index).user.forbidden == false && netList.get(index).user.blocked == false) {
                LivingLog.debug("savelive", "list.get(i).user.uid==" + netList.get(index).user.uid);
                WatchHistoryNetBean addWH = netList.get(index);
                addWH.watchHistoryBean = findWatchHistoryBean(netList.get(index).user.uid);
                resultArray.add(addWH);
            }
        }
        return resultArray;
    }

    /**
     * Builds a comma-separated list with no trailing comma, so ids a, b and c give "a,b,c". A null
     * or empty list yields an empty string.
     */
    private String joinAnchorIds(List<WatchHistoryBean> mList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(mList.get(i).anchoruserid);
                } else {
                    stringBuilder.append("," + mList.get(i).anchoruserid);
                }
            }
        }
        LivingLog.debug("savelive", "stringBuilder===" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Returns the first entry in watchHistoryList whose anchoruserid equals s and sets its
     * showtime from time through TimeUtils.formatTime, which changes the shared entry in place. An
     * empty id, an empty list or no match returns a fresh WatchHistoryBean, so a net bean's
     * watchHistoryBean is never left null here.
     */
    private WatchHistoryBean findWatchHistoryBean(String s) {
        WatchHistoryBean watchHistoryBean = new WatchHistoryBean();
        if (TextUtils.isEmpty(s)) {
            return watchHistoryBean;
        }
        LivingLog.debug("savelive", "userid==" + s);
        if (watchHistoryList == null || watchHistoryList.size() <= 0) {
            return watchHistoryBean;
        }
        for (int index = 0; index < watchHistoryList.size(); index++) {
            WatchHistoryBean bean = watchHistoryList.get(index);
            LivingLog.debug("savelive", "bean.userid==" + bean.anchoruserid);
            if (bean != null && s.equals(bean.anchoruserid)) {
                bean.showtime = TimeUtils.formatTime(bean.time);
                LivingLog.debug("savelive", "bean.showtime==" + bean.showtime);
                return bean;
            }
        }
        return watchHistoryBean;
    }

    /**
     * Messages 2001 to 2004, sent from requestWatchHistory and loadLocalHistory, arrive in
     * handleMessage below.
     */
    private Handler uiHandler = new WeakHandler(this);
    /**
     * Set through the adapter's onEnterLive callback and consumed once in onResume.
     */
    private boolean needRefresh = false;

    /**
     * Runs on handlerThread's looper, so requestWatchHistory and its local history read happen on
     * that thread when triggered by 301. If the activity has been collected, every message is
     * dropped.
     */
    private class WatchHistoryThreadHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public WatchHistoryThreadHandler(Activity activity, Looper loop) {
            super(loop);
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.activityRef.get() != null) {
                switch (msg.what) {
                    case 301:
                        PeopleFragment.this.requestWatchHistory();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Reports the page's entry count through message 2004 before returning, so footer state is
     * updated even when the page is empty.
     */
    private ArrayList<WatchHistoryBean> loadLocalHistory() {
        ArrayList<WatchHistoryBean> localHistory = (ArrayList) WatchHistoryManager.getInstance().getHistoryByPage(page);
        Message msg = uiHandler.obtainMessage(2004);
        msg.arg1 = localHistory.size();
        uiHandler.sendMessage(msg);
        return localHistory;
    }

    /**
     * Stores both strings in the argument bundle under the keys param1 and param2.
     */
    public static PeopleFragment newInstance(String param1, String param2) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        FragmentActivity activity = getActivity();
        // If the host activity does not implement the interface, deleteListener stays null and all
        // notifications are skipped.
        if (activity instanceof OnDynamicDeleteListener) {
            deleteListener = (OnDynamicDeleteListener) activity;
        }
    }

    /**
     * With no network, only message 2001 is sent. While a request is in flight, the call does
     * nothing. Otherwise it reloads the current local page and requests user info for its anchor
     * ids.
     */
    private void requestWatchHistory() {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            uiHandler.sendEmptyMessage(2001);
        } else if (!isLoading) {
            watchHistoryList.clear();
            watchHistoryList.addAll(loadLocalHistory());
            if (watchHistoryList == null || watchHistoryList.size() == 0) {
                // For example, if page 2 has no local entries while the adapter already holds
                // items, the method returns without touching the views, so the earlier pages stay
                // visible.
                if (page == 0 || adapter.getCount() == 0) {
                    uiHandler.sendEmptyMessage(2002);
                    return;
                }
                return;
            }
            String uids = joinAnchorIds(watchHistoryList);
            isLoading = true;
            // Only the first page replaces the screen with the loading view; later pages load
            // beneath the visible list.
            if (page == 0) {
                uiHandler.sendEmptyMessage(2003);
            }
            HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.USER.USER_INFO_LIST,
                    new JsonRequestListener() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            LivingLog.info("savelive", "onSuccess: " + obj.toString());
                            ArrayList<WatchHistoryNetBean> list = new ArrayList<>();
                            // parseNetBeans never returns null, so filterValidUsers and the size
                            // check below are always safe to reach.
                            list = parseNetBeans(obj);
                            ArrayList<WatchHistoryNetBean> validList = filterValidUsers(list);
                            if (validList.size() <= 0) {
                                LivingLog.debug("savelive", "获取网络数据 is null");
                                page++;
                                // A server reply with no usable users moves on to the next local
                                // page and asks again. That repeats until a page has results or
                                // local history runs out, which ends in an empty list.
                                isLoading = false;
                                threadHandler.sendEmptyMessage(301);
                                // The host is told the list still has content only if earlier
                                // pages have already put items in the adapter.
                                notifyDynamicDelete(adapter.getCount() > 0);
                            } else {
                                updateList(validList);
                                LivingLog.debug("savelive", "获取网络数据成功" + watchHistoryList.size());
                                page++;
                                notifyDynamicDelete(true);
                                isLoading = false;
                            }
                            // Runs after both branches; header refresh is turned off in
                            // onCreateView, so this only resets the list's header state.
                            refreshListView.setHeaderRefreshFinish(true);
                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String msg, JSONObject ext) {
                            isLoading = false;
                            refreshListView.setHeaderRefreshFinish(true);
                            if (adapter.getCount() == 0) {
                                showErrorView();
                                notifyDynamicDelete(false);
                            }
                        }
                    });
            // The anchor ids travel as the GET parameter uids in one request per page.
            request.addGetParameter("uids", uids);
            HttpClient.send(request);
        }
    }

    /**
     * Converts each element of the data array with JSONUtils.fromJson and skips null results. A
     * null object or a missing or empty array gives an empty list. Any exception stops parsing and
     * returns the beans read so far.
     */
    public static ArrayList<WatchHistoryNetBean> parseNetBeans(JSONObject jsonObject) {
        ArrayList<WatchHistoryNetBean> netBeanArrayList = new ArrayList<>();
        if (jsonObject == null) {
            return netBeanArrayList;
        }
        try {
            JSONArray jSONArray = jsonObject.optJSONArray("data");
            if (jSONArray != null && jSONArray.length() > 0) {
                for (int index = 0; index < jSONArray.length(); index++) {
                    WatchHistoryNetBean netBean = JSONUtils.fromJson(WatchHistoryNetBean.class, jSONArray.get(index).toString());
                    if (netBean != null) {
                        netBeanArrayList.add(netBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netBeanArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.ixvavan.kuaiya.R.layout.fragment_watch_history_people, container, false);
        this.emptyView = (ViewEmpty) view.findViewById(R.id.empty_view);
        this.emptyView.setEmptyText(StringUtils.getString(com.ixvavan.kuaiya.R.string.watch_history_empty_text));
        this.loadingView = view.findViewById(R.id.loading_view);
        this.errorView = view.findViewById(R.id.error_view);
        view.findViewById(R.id.refresh_btn).setOnClickListener(this);
        // The error view starts hidden; header and footer refresh also start disabled until
        // message 2004 decides whether the footer can load more.
        this.errorView.setVisibility(View.GONE);
        this.refreshListView = (RefreshListView) view.findViewById(com.ixvavan.kuaiya.R.id.watch_history_list);
        this.refreshListView.setHeaderRefreshEnable(false);
        this.refreshListView.setFooterRefreshEnable(false);
        this.refreshListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                // Asks the worker thread for the next page; page was already advanced by the
                // previous reply.
                threadHandler.sendEmptyMessage(301);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // If the view is created again, the previous worker looper is quit before a new thread
        // replaces it.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new ShadowHandlerThread("watchThread", "\u200bcom.bralefen.profile.watchhistory.fragment.PeopleFragment");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.bralefen.profile.watchhistory.fragment.PeopleFragment");
        // The thread must be started before getLooper, which returns null for a thread that was
        // never started.
        handlerThread.start();
        threadHandler = new WatchHistoryThreadHandler(getActivity(), handlerThread.getLooper());
        adapter = new WatchHistoryAdapter(getActivity());
        adapter.setDeleteCallBack(new WatchHistoryAdapter.DeleteCallBack() {
            @Override
            public void onAllDeleted() {
                PeopleFragment.this.showEmptyView();
                PeopleFragment.this.notifyDynamicDelete(false);
            }

            @Override
            public void onEnterLive(boolean needRefresh) {
                PeopleFragment.this.needRefresh = needRefresh;
            }
        });
        refreshListView.setAdapter(adapter);
        // The first 301 starts loading page 0 once the adapter is attached.
        threadHandler.sendEmptyMessage(301);
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        emptyView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The host cleared the whole history: the empty view replaces the list, as after deleting the
     * last item.
     */
    public void onHistoryCleared() {
        showEmptyView();
        notifyDynamicDelete(false);
    }

    /**
     * The null checks make this a no-op when it is called before onCreateView has set all four
     * views.
     */
    public void showEmptyView() {
        if (emptyView != null && loadingView != null && refreshListView != null && errorView != null) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * A reload happens only after onEnterLive reported that one is needed. Resetting page to 0
     * makes the next reply replace the list and scroll to the top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            page = 0;
            threadHandler.sendEmptyMessage(301);
        }
    }

    /**
     * Quitting the looper drops any pending 301 messages and stops the worker thread.
     */
    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        // The toast for 2001 is shown every time, but the error view replaces the list only when
        // the adapter is empty.
        switch (msg.what) {
            // no network
            case 2001:
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.replyTipText);
                if (adapter.getCount() != 0) {
                    return;
                }
                showErrorView();
                return;
            // no local history
            case 2002:
                showEmptyView();
                return;
            // first page is loading
            case 2003:
                showLoadingView();
                return;
            // arg1 is the number of local entries loaded for the current page
            case 2004:
                // For example, an arg1 of 40 enables footer loading and clears the no-more state,
                // while 39 disables it and marks that there is no more.
                if (msg.arg1 >= 40) {
                    refreshListView.setFooterRefreshEnable(true);
                    refreshListView.setFooterRefreshNoMore(false);
                    return;
                }
                refreshListView.setFooterRefreshEnable(false);
                refreshListView.setFooterRefreshNoMore(true);
                return;
            default:
                return;
        }
    }

    /**
     * The refresh button calls requestWatchHistory on the click's thread instead of posting 301.
     * page is unchanged, so it retries the page that failed.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_btn) {
            requestWatchHistory();
        }
    }
}
