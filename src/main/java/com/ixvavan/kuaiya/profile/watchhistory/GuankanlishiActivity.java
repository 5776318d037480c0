/*
 * Shows the user's watch history by reading local history records one page at a time, sending
 * their anchor ids in one users-info request, and pairing the returned users (minus forbidden or
 * blocked ones) with their local records before handing them to the list adapter. Loads run on a
 * background HandlerThread through WORK_MSG_REQUEST_MORE, while screen changes are posted to
 * uiHandler as MSG_REQUEST_* messages. The page counter and the requesting flag are shared across
 * loads. page advances after each successful response and returns to 0 only in onResume. A page
 * whose users are all filtered out makes the next page load on its own.
 */
package com.ixvavan.kuaiya.profile.watchhistory;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseActivity;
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
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that uiHandler delivers the MSG_REQUEST_* codes to
 * handleMessage; onClick serves only the error view's retry button.
 */
public class GuankanlishiActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    private TopBarView topBar;
    private RefreshListView listView;
    private WatchHistoryAdapter adapter;
    private View loadingView, errorView;
    /**
     * Zero-based index of the next local history page; readLocalHistory passes it to
     * getHistoryByPage, and page 0 makes applyResults start the list afresh.
     */
    private int page = 0;
    private ViewEmpty emptyView = null;
    /**
     * Local records of the page being loaded, cleared and refilled by every load, then searched by
     * findHistoryBean to pair server users with their watch times.
     */
    private ArrayList<WatchHistoryBean> historyBeans = new ArrayList<>();
    private HandlerThread watchThread;
    private WatchHistoryThreadHandler workHandler;
    /**
     * Receives the UI-state messages that loadHistory posts from the work thread.
     */
    private Handler uiHandler = new WeakHandler(this);

    /**
     * True while a users-info request is in flight; loadHistory returns early while it is set, and
     * both response callbacks clear it.
     */
    private boolean requesting;
    /**
     * Set by the adapter's delete-state callback; onResume consumes it to reload from the first
     * page.
     */
    private boolean needRefresh = false;

    /**
     * Each show* method makes exactly one of the loading, list, error and empty views visible and
     * hides the other three.
     */
    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_FAILED:
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.NET_ERROR_TIP);
                // The failure toast always appears, but the error view replaces the screen only
                // when no rows are listed yet, so a failed later page keeps existing rows visible.
                if (adapter.getCount() == 0) {
                    showError();
                }
                break;

            case MSG_REQUEST_SUCCESS:
                // arg1 is the size of the local page just read: 40 or more entries keeps footer
                // loading available, while for example 12 entries disables it and marks the list
                // as having no more.
                if (msg.arg1 >= 40) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                }
                break;
            case MSG_REQUEST_EMPTY:
                // arg1 carries the page number, so an empty first page shows the empty view, and
                // an empty later page does so only when the adapter holds nothing; otherwise
                // listed rows stay.
                if (msg.arg1 == 0 || adapter.getCount() == 0) {
                    showEmpty();
                }
                break;
            case MSG_REQUEST_START:
                showLoading();
                break;
        }
    }

    private void loadHistory() {
        // Runs on the work thread; without a network it reports failure and returns before the
        // requesting check or any local read.
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            uiHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
            return;
        }
        // An overlapping load is dropped, not queued for later.
        if (requesting) {
            return;
        }
        // Reading the local page also posts MSG_REQUEST_SUCCESS with its size, so footer state is
        // set before the network answers.
        historyBeans.clear();
        historyBeans.addAll(readLocalHistory());
        if (historyBeans == null || historyBeans.size() == 0) {
            // 如果观看历史为空，结束本次加载操作
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_REQUEST_EMPTY, page, 0));
            return;
        }

        String anchorIds = joinAnchorIds(historyBeans);
        requesting = true;
        // Only the first page swaps the screen to the loading view; later pages load beneath the
        // visible list.
        if (page == 0) {
            uiHandler.sendEmptyMessage(MSG_REQUEST_START);
        }
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                LivingLog.i("savelive", "onSuccess: " + json.toString());
                ArrayList<WatchHistoryNetBean> beans = new ArrayList<>();
                // filterUsers pairs users with local records through historyBeans as filled by
                // this same load.
                beans = filterUsers(parseNetBeans(json));
                if (beans != null && beans.size() > 0) {
                    applyResults(beans);
                    LivingLog.d("savelive", "获取网络数据成功" + historyBeans.size());
                    page++;
                } else {
                    LivingLog.d("savelive", "获取网络数据 is null");
                    page++;
                    requesting = false;
                    workHandler.sendEmptyMessage(WORK_MSG_REQUEST_MORE);
                }

                requesting = false;
                listView.setHeaderRefreshFinish(true);
            }

            @Override
            public void onFailure(HttpError e, int errno, String error, JSONObject json) {
                requesting = false;
                listView.setHeaderRefreshFinish(true);
                // As with the network check, the error view appears only when there is nothing
                // listed to keep.
                if (adapter.getCount() == 0) {
                    showError();
                }
            }
        };
        // The comma-joined ids go out as the uids parameter of a single request.
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.USER.USERS_INFO, listener);
        request.addGetParameter("uids", anchorIds);
        HttpClient.addRequest(request);
    }

    private ArrayList<WatchHistoryBean> readLocalHistory() {
        // The result is cast to ArrayList, so getHistoryByPage must return one or a
        // ClassCastException is thrown.
        ArrayList<WatchHistoryBean> appointmentBeans = (ArrayList<WatchHistoryBean>) WatchHistoryManager.getInstance().getHistoryByPage(page);
        {
            Message msg;
            msg = uiHandler.obtainMessage(MSG_REQUEST_SUCCESS);
            msg.arg1 = appointmentBeans.size();
            uiHandler.sendMessage(msg);
        }
        return appointmentBeans;
    }

    public void onClick(View v) {
        // Retries at the current page, since page only advances after a response.
        if (v.getId() == R.id.retry_button) {
            workHandler.sendEmptyMessage(WORK_MSG_REQUEST_MORE);
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }


    /**
     * Codes handled by uiHandler; they only need to be distinct within handleMessage.
     */
    private static final int MSG_REQUEST_EMPTY = 2002;
    private static final int MSG_REQUEST_START = 2003;
    private static final int MSG_REQUEST_SUCCESS = 2004;
    private static final int MSG_REQUEST_FAILED = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watch_history);

        // The thread must be started before getLooper, which waits until its looper exists so the
        // handler can bind to it.
        watchThread = ShadowHandlerThread.newHandlerThread("watchThread", "\u200bcom.ixvavan.kuaiya.profile.watchhistory.GuankanlishiActivity");
        watchThread.start();
        workHandler = new WatchHistoryThreadHandler(this, watchThread.getLooper());

        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.watch_history_title, new Object[0]));
        topBar.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuankanlishiActivity.this.finish();
            }
        });
        topBar.rightButton.setText(StringUtils.getString(R.string.clear_history, new Object[0]));
        // Starts disabled; applyResults enables it once rows are shown, and clearing or deleting
        // every row disables it again.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BindDialogManager dialog = new BindDialogManager(GuankanlishiActivity.this);
                dialog.showDialog(BindDialogManager.BindType.UnBindFail, StringUtils.getString(R.string.clear_history_confirm, new Object[0]), "",
                        new BindDialogManager.ButtonClickListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                // Clears all stored history and resets the screen directly,
                                // without queuing a reload.
                                WatchHistoryManager.getInstance().clearAll();
                                showEmpty();
                                topBar.rightButton.setEnabled(false);
                                EventAgentWrapper.onEvent(getApplicationContext(), "empty_history_success");
                            }
                        });
            }
        });

        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.watch_history_empty, new Object[0]));

        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);

        View errorButton = findViewById(R.id.retry_button);
        errorButton.setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        listView = (RefreshListView) findViewById(R.id.history_list);
        // Header refresh stays off and its callback below is empty; footer loading is switched on
        // later by MSG_REQUEST_SUCCESS.
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                // Loads the next page, using whatever page the last response left.
                workHandler.sendEmptyMessage(WORK_MSG_REQUEST_MORE);
            }
        });
        adapter = new WatchHistoryAdapter(this);
        adapter.setDeleteCallBack(new WatchHistoryAdapter.DeleteCallBack() {
            @Override
            public void onAllDeleted() {
                showEmpty();
                topBar.rightButton.setEnabled(false);
            }

            @Override
            public void onDeleteStateChanged(boolean b) {
                // Remembered until onResume, which then reloads the list from page 0.
                needRefresh = b;
            }
        });
        listView.setAdapter(adapter);
        // Queued last because loadHistory and the messages it posts touch the adapter and the
        // views set up above.
        workHandler.sendEmptyMessage(WORK_MSG_REQUEST_MORE);

    }

    @Override
    protected void onDestroy() {
        if (watchThread != null) {
            // quit stops the looper and drops load messages still queued, so no new load starts on
            // this thread afterwards.
            watchThread.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needRefresh) {
            needRefresh = false;
            // Restarting at page 0 makes applyResults replace the list rather than add to it.
            page = 0;
            workHandler.sendEmptyMessage(WORK_MSG_REQUEST_MORE);
        }
    }

    /**
     * Keeps entries whose user is present and neither forbidden nor blocked, in server order, and
     * attaches its local record to each; returns a new list, empty for null or empty input, never
     * null.
     */
    private ArrayList<WatchHistoryNetBean> filterUsers(ArrayList<WatchHistoryNetBean> netbeans) {
        ArrayList<WatchHistoryNetBean> result = new ArrayList<>();

        if (netbeans == null || netbeans.size() == 0) {
            return result;
        }
        for (int i = 0; i < netbeans.size(); i++) {
            if (netbeans.get(i) != null && netbeans.get(i).user != null) {
                if (!netbeans.get(i).user.forbidden && !netbeans.get(i).user.blocked) {
                    LivingLog.d("savelive", "list.get(i).user.uid==" + netbeans.get(i).user.uid);
                    WatchHistoryNetBean appoint = netbeans.get(i);
                    appoint.watchHistoryBean = findHistoryBean(netbeans.get(i).user.uid);
                    result.add(appoint);
                }
            }
        }

        return result;
    }

    /**
     * Builds the uids value in list order, e.g. records with anchoruserid 11, 22 and 33 give
     * "11,22,33"; null or empty input gives an empty string.
     */
    private String joinAnchorIds(List<WatchHistoryBean> anchorids) {
        StringBuilder stringBuilder = new StringBuilder();
        if (anchorids != null && anchorids.size() > 0) {
            for (int i = 0; i < anchorids.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(anchorids.get(i).anchoruserid);
                } else {
                    stringBuilder.append("," + anchorids.get(i).anchoruserid);
                }
            }
        }
        LivingLog.d("savelive", "stringBuilder===" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Returns the first local record whose anchoruserid equals userid, after filling its showtime
     * from time; an empty id or no match yields a fresh WatchHistoryBean, so callers always get a
     * non-null bean.
     */
    private WatchHistoryBean findHistoryBean(String userid) {
        WatchHistoryBean watchHistoryBean = new WatchHistoryBean();
        if (TextUtils.isEmpty(userid)) {
            return watchHistoryBean;
        }
        LivingLog.d("savelive", "userid==" + userid);
        if (historyBeans != null && historyBeans.size() > 0) {
            for (int i = 0; i < historyBeans.size(); i++) {
                WatchHistoryBean bean = historyBeans.get(i);
                LivingLog.d("savelive", "bean.userid==" + bean.anchoruserid);
                if (bean != null && userid.equals(bean.anchoruserid)) {
                    bean.showtime = TimeUtils.formatWatchTime(bean.time);
                    LivingLog.d("savelive", "bean.showtime==" + bean.showtime);
                    return bean;
                }
            }
        }
        return watchHistoryBean;
    }

    /**
     * 解析网络返回数据
     */
    public static ArrayList<WatchHistoryNetBean> parseNetBeans(JSONObject json) {
        ArrayList<WatchHistoryNetBean> result = new ArrayList<>();
        // Each element of the data array is converted by JSONUtils and null results are skipped;
        // an exception ends parsing and keeps the entries already collected, e.g. three elements
        // where the second converts to null give two entries.
        if (json == null) {
            return result;
        }
        try {
            JSONArray listjsonArray = json.optJSONArray("data");
            if (listjsonArray != null && listjsonArray.length() > 0) {

                for (int i = 0; i < listjsonArray.length(); i++) {
                    WatchHistoryNetBean appbean = JSONUtils.fromJson(
                            WatchHistoryNetBean.class,
                            listjsonArray.get(i).toString());
                    if (appbean != null) {
                        result.add(appbean);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Passes true to setData on the first page and false on later pages, then shows the list and
     * enables the clear button; an empty or null result changes nothing.
     */
    private void applyResults(ArrayList<WatchHistoryNetBean> results) {
        if (results != null && results.size() > 0) {
            if (page == 0) {
                adapter.setData(results, true);
                // Scrolls back to the top whenever the first page is loaded again, as after
                // onResume.
                listView.setSelection(0);
            } else {
                adapter.setData(results, false);
            }
            showList();
            topBar.rightButton.setEnabled(true);
        }

    }

    /**
     * Work-thread code that triggers loadHistory.
     */
    private static final int WORK_MSG_REQUEST_MORE = 301;

    /**
     * Runs loadHistory on the watch thread's looper and holds the activity only weakly, so queued
     * messages do not keep a finished activity alive.
     */
    private static class WatchHistoryThreadHandler extends Handler {
        private WeakReference<GuankanlishiActivity> activityRef;

        public WatchHistoryThreadHandler(GuankanlishiActivity activity, Looper looper) {
            super(looper);

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuankanlishiActivity activity = activityRef.get();
            // Once the activity has been collected, pending load messages are ignored.
            if (activity == null) {
                return;
            } else if (msg.what == WORK_MSG_REQUEST_MORE) {
                activity.loadHistory();
            }
        }
    }
}
