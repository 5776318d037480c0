/*
 * Shows a paged, pull-to-refresh list of followed users: either the signed-in user's own follows
 * or those of the given uid. The constructor registers with the event bus, builds the views and
 * fires the first request. Each response stores the server's next offset and more flag in shared
 * fields, then handleLoadResult replaces the rows (offset 0) or appends rows it hasn't seen by
 * uid, requesting again when pages come back empty or short. Follow and unfollow events from the
 * bus flip the followed flag of a matching row in place. release() cancels the pending request,
 * unregisters from the bus and makes late callbacks do nothing.
 */
package com.bralefen.me;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.ListAdapterFocus;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.observer.MainObserverCenter;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFollowListView implements RefreshAbsListView.OnRefreshListener, View.OnClickListener {
    private Activity activity;
    private RefreshListView listView = null;
    private ListAdapterFocus adapter = null;
    /**
     * Parallel to authorUids: every path that adds or removes an author also adds or removes its
     * uid there, so uid lookups and duplicate checks never scan the beans.
     */
    private List<AuchorBean> authors = null;
    private List<String> authorUids = null;
    /**
     * Offset of the next page as returned by the server; a request made with offset 0 is handled
     * as a full refresh, any other as a load-more.
     */
    private int offset = 0;

    /**
     * Tags passed to handleLoadResult and onLoadFailed to tell a refresh from a load-more, which
     * finish the header or the footer respectively.
     */
    private int refreshType = 0;
    private int loadMoreType = 1;

    private View loadingView;
    private View emptyView;
    private ViewEmpty errorView;
    private View contentView;
    /**
     * Server's "more" flag from the last response; gates footer loading and every follow-up
     * request.
     */
    private boolean hasMore = true;
    /**
     * Set once by release(); response callbacks and bus events check it so they don't touch views
     * after release.
     */
    private boolean released = false;
    /**
     * Only the latest request is held, so release() cancels that one alone.
     */
    private HttpTask requestTask;

    private View reminderView;
    private Button closeReminderButton;
    /**
     * Turned off by the close button and never turned back on, so the reminder stays hidden for
     * this instance's lifetime.
     */
    private boolean reminderEnabled = true;
    /**
     * Only ever set to true from a response, never reset to false.
     */
    private boolean remindForbidden = false;
    /**
     * When true, the follow toasts in onFollowResult and onEventMainThread are suppressed.
     */
    private boolean silent = false;
    public DataLoadListener dataLoadListener = null;
    private boolean selectMode;
    private boolean isSelfPage;
    private String targetUid;

    public interface DataLoadListener {
        void onDataLoaded(boolean isSuccess);
    }

    public interface ItemDataSelectedListener {
        void onItemDataSelected();
    }

    /**
     * Calling init() here means the views exist and the first 50-row request is in flight once the
     * constructor returns.
     */
    public MyFollowListView(Activity context, boolean isSelf, String uid) {
        activity = context;
        isSelfPage = isSelf;
        this.targetUid = uid;
        init();
    }

    /**
     * Unlike showEmpty, this also reports a failed load to the data listener.
     */
    private void showError() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (dataLoadListener != null) {
            dataLoadListener.onDataLoaded(false);
        }
    }

    /**
     * Shows the loading view and requests the first page of 50 from offset 0, which takes the
     * refresh branch of handleLoadResult.
     */
    private void refreshFirstPage() {
        showLoading();
        offset = 0;
        requestFollowList(offset, 50, targetUid);
    }

    /**
     * Creates both lists and the adapter over authors, so the other methods' null checks on
     * authors and adapter only pass after this has run with a non-null activity.
     */
    private void initViews() {
        if (activity == null) {
            return;
        }
        contentView = LinearLayout.inflate(activity, R.layout.a45, null);
        loadingView = contentView.findViewById(R.id.bjl);
        emptyView = contentView.findViewById(R.id.aav);
        errorView = (ViewEmpty) contentView.findViewById(R.id.aac);
        contentView.findViewById(R.id.cdu).setOnClickListener(this);
        errorView.setEmptyImage(R.drawable.bzp);
        if (isSelfPage) {
            errorView.setEmptyText(StringUtils.getString(R.string.bid));
        } else {
            errorView.setEmptyText(StringUtils.getString(R.string.bi8));
        }
        authors = new ArrayList<AuchorBean>();
        authorUids = new ArrayList<String>();
        adapter = new ListAdapterFocus(activity, authors);
        closeReminderButton = (Button) contentView.findViewById(R.id.lm);
        closeReminderButton.setOnClickListener(this);
        listView = (RefreshListView) contentView.findViewById(R.id.be7);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(false);
        reminderView = contentView.findViewById(R.id.ki);
        reminderView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens footer loading while the server reports more rows; otherwise closes it and shows the
     * no-more state.
     */
    private void updateRefreshMode() {
        if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }

    /**
     * Continues from the offset the server last returned; with nothing more it just stops the
     * footer spinner.
     */
    @Override
    public void footerRefresh() {
        if (hasMore) {
            requestFollowList(offset, 50, targetUid);
        } else {
            listView.setFooterRefreshFinish();
        }
    }

    /**
     * Resets offset to 0 so the response replaces the list; unlike reset(), the current rows stay
     * visible while the pull runs.
     */
    @Override
    public void headerRefresh() {
        offset = 0;
        requestFollowList(offset, 50, targetUid);
    }

    @Override
    public void onClick(View v) {
        // The close button hides the reminder for good; the retry button on the error view reloads
        // from scratch.
        switch (v.getId()) {
            case R.id.lm:
                reminderView.setVisibility(View.GONE);
                reminderEnabled = false;
                break;
            case R.id.cdu:
                reset();
                break;
        }

    }

    /**
     * Delivered on the main thread, so it can update views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (released) {
            return;
        }
        // type 3 is a follow result, type 4 an unfollow result
        switch (userBean.type) {
            // A failed follow is toasted here with the server's message, or a generic one when
            // that is empty; success goes to onFollowResult with toasts enabled.
            case 3:
                if (userBean.errno != 0) {
                    if (!silent) {
                        if (TextUtils.isEmpty(userBean.errmsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), R.string.c8d);
                        } else {
                            ToastUtils.showToastText(BaseApplication.getContext(), userBean.errmsg);
                        }
                    }
                } else {
                    onFollowResult(userBean.errno, userBean.mUserId, true, true);
                }
                break;
            case 4:
                // Unfollow results go to onFollowResult whatever their errno, and it does its own
                // error toast.
                onFollowResult(userBean.errno, userBean.mUserId, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * The isRegistered check keeps a second init() call from registering the same subscriber
     * twice.
     */
    public void init() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initViews();
        refreshFirstPage();
    }

    /**
     * The released flag is set first, so a callback already queued when the task is cancelled
     * returns early instead of using views or the nulled activity.
     */
    public void release() {
        released = true;
        if (requestTask != null) {
            requestTask.cancel();
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (adapter != null) {
            adapter.detachContext();
        }
        activity = null;
    }

    public void enableToast() {
        silent = false;
    }

    /**
     * Clears both lists together and shows the loading view before refetching from offset 0, so
     * the user sees a spinner rather than stale rows.
     */
    public void reset() {
        if (authors != null) {
            authors.clear();
            authorUids.clear();
            showLoading();
            adapter.notifyDataSetChanged();
            offset = 0;
            requestFollowList(offset, 50, targetUid);
        }
    }

    public void disableToast() {
        silent = true;
    }

    public List<String> getCheckedUids() {
        return adapter.getSelectedUids();
    }

    public View getContentView() {
        return contentView;
    }

    public void setDataLoadListener(DataLoadListener listener) {
        dataLoadListener = listener;
    }

    public void setItemDataSelectedListener(ItemDataSelectedListener myDataSelectedListener) {
        if (adapter != null) {
            adapter.setItemDataSelectedListener(myDataSelectedListener);
        }
    }

    /**
     * While select mode is on, pull-to-refresh is disabled; if the adapter is null the stored mode
     * is unchanged and the header follows its old value.
     */
    public void setSelectMode(boolean selectMode) {
        if (adapter != null) {
            adapter.setSelectable(selectMode);
            this.selectMode = selectMode;
        }
        listView.setHeaderRefreshEnable(!this.selectMode);
    }

    /**
     * Removes matching uids from both parallel lists, then requests from the current offset to
     * fill the gap; a non-zero offset sends the reply through the deduplicating append path.
     */
    public void removeAuthors(List<String> uids) {
        if (authors != null && uids != null) {
            for (Iterator<AuchorBean> it = authors.iterator(); it.hasNext(); ) {
                AuchorBean auchorBean = it.next();
                if (uids.contains(auchorBean.getUid())) {
                    it.remove();
                }
            }
        }

        if (authorUids != null && uids != null) {
            for (Iterator<String> it = authorUids.iterator(); it.hasNext(); ) {
                String uid = it.next();
                if (uids.contains(uid)) {
                    it.remove();
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestFollowList(offset, 50, targetUid);
    }

    /**
     * On any error, only shows a toast (if allowed) and stops. On success it notifies observers
     * for the own page, toasts follow or unfollow, then updates the first row with that uid,
     * calling notifyDataSetChanged only when the flag actually changes.
     */
    public void onFollowResult(int errorCode, String uid, boolean isfollow, boolean showToast) {
        if (errorCode != 0) {
            if (showToast) {
                if (!silent) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.c8d);
                }
            }
            return;
        }
        if (isSelfPage) {
            MainObserverCenter.notifyObservers(0, true);
        }
        if (showToast) {
            if (!silent) {
                if (isfollow) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.c89);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.c88);
                }
            }
        }
        if (authorUids == null || authorUids.size() == 0) {
            return;
        }
        // The uid list check is a cheap early exit before scanning the beans.
        if (authorUids.contains(uid)) {
            for (int i = 0; i < authors.size(); i++) {
                AuchorBean auchorBean = authors.get(i);
                if (TextUtils.equals(auchorBean.uid, uid)) {
                    if (auchorBean.followed != isfollow) {
                        auchorBean.followed = isfollow;
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }

        }
    }

    /**
     * A failed refresh finishes the header with false; the empty view is shown only when there are
     * no rows, otherwise the list and its footer state stay as they were.
     */
    private void onLoadFailed(int type) {
        if (type == refreshType) {
            listView.setHeaderRefreshFinish(false);
        } else {
            listView.setFooterRefreshFinish();
        }
        if (adapter.getCount() == 0) {
            showEmpty();
        } else {
            showList();
            updateRefreshMode();
        }
    }

    /**
     * Finishes whichever spinner started the load, then merges the page into the list and may
     * issue follow-up requests.
     */
    private void handleLoadResult(List<AuchorBean> list, int type) {
        if (type == refreshType) {
            listView.setHeaderRefreshFinish(true);
        } else {
            listView.setFooterRefreshFinish();
        }
        // An empty page on a refresh, or with no rows at all, clears everything and shows the
        // error view, not the empty view. While the server says more, it requests again from the
        // new offset, so empty pages are skipped until rows arrive or more is false.
        if (list == null || list.size() == 0) {
            if (authors.size() == 0 || type == refreshType) {
                authors.clear();
                authorUids.clear();
                showError();
                adapter.notifyDataSetChanged();
            }
            if (!hasMore && type == loadMoreType) {
                listView.setFooterRefreshNoMore(true);
            }
            if (hasMore) {
                requestFollowList(offset, 50, targetUid);
            }
            return;
        }

        if (type == refreshType) {
            authors.clear();
            authorUids.clear();
            for (int i = 0; i < list.size(); i++) {
                authorUids.add(list.get(i).uid);
            }
            authors.addAll(list);
            adapter.notifyDataSetChanged();
            listView.setFooterRefreshNoMore(!hasMore);
            listView.setFooterRefreshEnable(true);
        } else {
            // Appends only uids not yet shown. With A and B listed and a page of A and C, only C
            // is added and the adapter is notified once.
            boolean added = false;
            for (int i = 0; i < list.size(); i++) {
                AuchorBean auchorBean = list.get(i);
                if (!authorUids.contains(auchorBean.uid)) {
                    authorUids.add(auchorBean.uid);
                    authors.add(auchorBean);
                    added = true;
                }
            }
            listView.setFooterRefreshNoMore(!hasMore);
            if (added) {
                adapter.notifyDataSetChanged();
            }
        }
        // Tops up short lists: a first page of 12 rows with more set triggers another request of
        // 20 from the returned offset.
        if (adapter.getCount() < 20 && hasMore) {
            requestFollowList(offset, 20, targetUid);
        }
        // Success is reported only when at least one author is in the list after the merge.
        if (dataLoadListener != null) {
            if (authors != null && authors.size() > 0) {
                dataLoadListener.onDataLoaded(true);
            } else {
                dataLoadListener.onDataLoaded(false);
            }
        }
    }

    /**
     * Footer loading is switched on before each request, and requestTask is overwritten with the
     * new task. Own follows post offset and num; another user's list also posts uid to a different
     * endpoint.
     */
    public void requestFollowList(final int pageOffset, int count, String uid) {

        listView.setFooterRefreshEnable(true);
        ModelRequestListener<FollowInfo> l = new ModelRequestListener<FollowInfo>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, FollowInfo followInfo) {
                if (released) {
                    return;
                }
                // The offset captured at request time, not the current field, decides refresh
                // versus append.
                if (pageOffset == 0) {
                    onLoadFailed(refreshType);
                } else {
                    onLoadFailed(loadMoreType);
                }
            }

            @Override
            public void onAsyncResponse(FollowInfo followInfo) {

            }

            @Override
            public void onResponse(FollowInfo followInfo) {
                if (released) {
                    return;
                }
                // Offset and hasMore are stored before handleLoadResult runs, so any follow-up
                // request it makes starts from the new position.
                offset = followInfo.offset;
                hasMore = followInfo.more;
                boolean isforbidden = followInfo.is_remind_forbidden;
                // The reminder is shown only when the server flags it and the user hasn't closed
                // it; a response without the flag leaves the view as it is.
                if (isforbidden) {
                    remindForbidden = isforbidden;
                    if (reminderEnabled) {
                        reminderView.setVisibility(remindForbidden ? View.VISIBLE : View.GONE);
                    }
                }
                // The list is shown first; handleLoadResult may then switch to the error view if
                // the page is empty.
                showList();
                if (pageOffset == 0) {
                    handleLoadResult(followInfo.users, refreshType);
                } else {
                    handleLoadResult(followInfo.users, loadMoreType);
                }
            }
        };

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("offset", String.valueOf(pageOffset));
        parameters.put("num", String.valueOf(count));
        if (isSelfPage) {
            LivingLog.d("http", "uid1=" + uid);
            ModelRequest<FollowInfo> modelRequest = new ModelRequest<FollowInfo>(
                    1, HttpConstant.Login.MY_FOLLOW_LIST, l);
            modelRequest.setPostParameters(parameters);
            requestTask = HttpClient.addRequest(modelRequest);
        } else {
            LivingLog.d("http", "uid2=" + uid);
            parameters.put("uid", uid);
            ModelRequest<FollowInfo> modelRequest = new ModelRequest<FollowInfo>(
                    1, HttpConstant.Login.USER_FOLLOW_LIST, l);
            modelRequest.setPostParameters(parameters);
            requestTask = HttpClient.addRequest(modelRequest);
        }
    }
}
