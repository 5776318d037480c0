/*
 * Shows push notifications of type 23 in a pull-to-refresh list and loads them page by page on a
 * background HandlerThread. startRefresh posts one reused SecretaryRefreshTask to RefreshHandler,
 * whose looper belongs to that thread. The task pages through stored followers to pick a time
 * window, queries the notifications in it, sorts them newest first and sends them back to the same
 * handler. The handler passes the batch to the activity's UI thread, where applyResults replaces
 * or extends the list shared with the adapter. Live type-23 pushes from the push bus are prepended
 * directly. onViewCreated creates the thread and handler, so it must run before any refresh.
 */
package com.bralefen.main.message.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewItemState;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class ForwardFragment extends BaseFragment implements RefreshAbsListView.OnRefreshListener {
    private ViewItemState stateView = null;
    private RefreshListView listView = null;
    /**
     * The same list instance is handed to the adapter in onCreateView, so each change here is
     * followed by notifyDataSetChanged on the UI thread.
     */
    private List<BasePushMessage> messages = null;
    private DynamicListAdapter adapter = null;

    /**
     * Paging state is written and reset by the worker thread and read on the UI thread.
     * resetPaging puts all four fields back to their start values.
     */
    public long syncCursor = 0;
    public long pageTime = 0;
    public long followerCount = 0;
    public boolean reachedEnd = false;


    // 刷新处理
    private RefreshHandler refreshHandler;
    // 消息处理线程
    private HandlerThread refreshThread;
    // 消息处理任务
    private SecretaryRefreshTask refreshTask;

    /**
     * The appId argument is not used; each call returns a new fragment with no arguments set.
     */
    public static ForwardFragment newInstance(String appId) {
        return new ForwardFragment();
    }

    /**
     * Runs on the worker looper. One instance is reused for header and footer loads, and the
     * refresh flag decides whether paging restarts from zero.
     */
    public class SecretaryRefreshTask implements Runnable {
        /**
         * Passed to queryFollowers as the page size; the time of the last follower returned bounds
         * the notification query.
         */
        private int pageSize = 20;

        /**
         * Guarded by the task's monitor because startRefresh sets it from the UI thread while run
         * clears it on the worker.
         */
        private boolean refreshing = false;
        private Handler handler;

        public SecretaryRefreshTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * Example: syncCursor is 0 and there are 50 followers in total. A first call that gets 20
         * followers, the last with mTime 5000, sets pageTime to 5000 and followerCount to 20. It
         * queries notifications with bounds 5000 and 0, then moves syncCursor to 5000 for the next
         * page. If the follower query comes back empty, pageTime keeps its previous value.
         */
        public ArrayList<BasePushMessage> loadPage() {
            ArrayList<BasePushMessage> result = new ArrayList<BasePushMessage>();
            List<PushFollowerBean> followerList = PushFollowerManager.getInstance().queryFollowers(syncCursor, pageSize);
            if (followerList != null && followerList.size() > 0) {
                pageTime = followerList.get(followerList.size() - 1).mTime;
                followerCount += followerList.size();
            }
            // Equality with the stored total marks the last page: pageTime drops to 0 and footer
            // loads stop. A total of 0 already matches on the first call after resetPaging.
            if (followerCount == PushFollowerManager.getInstance().getFollowerCount()) {
                pageTime = 0;
                reachedEnd = true;
            }
            // Only notifications whose mType is 23 are kept from this window; other types in the
            // same range are dropped.
            List<PushNotificationBean> list = PushDataManager.getInstance().queryMessages(PushNotificationBean.class, true, pageTime, syncCursor);
            if (list != null && !list.isEmpty()) {
                for (PushNotificationBean pushNotificationBean : list) {
                    if (pushNotificationBean.mType == 23) {
                        result.add(pushNotificationBean);
                    }
                }
            }
            // The next call starts its follower query from this window's pageTime; after the last
            // page this is 0 again.
            syncCursor = pageTime;
            return result;
        }

        /**
         * ORs the new value in, so a pending header refresh is not downgraded when a footer load
         * is requested before the task runs.
         */
        public synchronized void setRefreshing(boolean refreshing) {
            this.refreshing = this.refreshing || refreshing;
        }

        @Override
        public void run() {
            boolean refreshing;
            // Reading and clearing in one synchronized block means a setRefreshing(true) that
            // arrives after this point applies to the next run, not this one.
            synchronized (this) {
                refreshing = this.refreshing;
                this.refreshing = false;
            }
            if (refreshing) {
                // Paging restarts here, on the worker, so the cursor fields are reset on the same
                // thread that advances them.
                resetPaging();
            }
            ArrayList<BasePushMessage> fullList = new ArrayList<BasePushMessage>();
            // Until the preference is set, all follower messages from PushDataManager are copied
            // into PushFollowerManager before paging, because loadPage reads followers from that
            // store.
            boolean done = PreferenceManagerLite.getBoolean("upgradedSecretaryFollower", false);
            if (!done) {
                List<PushFollowerBean> list = PushDataManager.getInstance().queryAllMessages(PushFollowerBean.class, true);
                if (list != null && !list.isEmpty()) {
                    PushFollowerManager.getInstance().saveFollowers(list, true);
                }
            }
            ArrayList<BasePushMessage> pageResult = loadPage();
            if (pageResult != null) {
                fullList.addAll(pageResult);
            }
            // convert is called on every message before sorting and before the list is put into
            // the bundle.
            for (BasePushMessage parcelable : fullList) {
                parcelable.convert();
            }
            // Newest first
            Collections.sort(fullList, new Comparator<BasePushMessage>() {
                @Override
                public int compare(BasePushMessage lhs, BasePushMessage rhs) {
                    // Orders by descending mTime: for times 300 and 100 this returns -1, so 300
                    // comes first. The last branch is only reached when the times are equal, and
                    // then it yields 0.
                    int rlt = 0;
                    if (lhs.mTime < rhs.mTime) {
                        rlt = 1;
                    } else if (lhs.mTime > rhs.mTime) {
                        rlt = -1;
                    } else {
                        rlt = (lhs.mTime < rhs.mTime ? -1 : (lhs.mTime == rhs.mTime ? 0 : 1));
                    }
                    return rlt;
                }
            });
            // Set at the end of every run, so the follower copy above repeats only if a run throws
            // before reaching this line.
            PreferenceManagerLite.setBoolean("upgradedSecretaryFollower", true);
            // RefreshHandler acts only on what 1; arg1 1 tells applyResults to clear the list
            // before adding.
            Message message = handler.obtainMessage();
            message.what = 1;
            if (refreshing) {
                message.arg1 = 1;
            } else {
                message.arg1 = 0;
            }
            Bundle bundle = new Bundle();
            // This key must match the one read in RefreshHandler.handleMessage.
            bundle.putParcelableArrayList("DATA_PARCEL_LIST", fullList);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * A single task instance is reused. Removing it drops a queued run that has not started, and
     * a queued refresh stays a refresh. Paging is reset on the worker thread when the task runs,
     * so a header refresh always starts at cursor 0.
     */
    public void startRefresh(boolean refreshing) {
        // Removing the queued task first keeps at most one pending run. A new task is created only
        // when none exists, and it is bound to the current refreshHandler.
        if (refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        } else {
            refreshTask = new SecretaryRefreshTask(refreshHandler);
        }
        refreshTask.setRefreshing(refreshing);
        refreshHandler.post(refreshTask);

    }

    /**
     * Handles messages on the worker looper, not the UI thread, so it forwards results to the
     * activity's UI thread before any view is touched.
     */
    private class RefreshHandler extends Handler {

        private WeakReference<DynamicActivity> activityRef;

        public RefreshHandler(Activity activity, Looper looper) {
            super(looper);
            // The host activity must be a DynamicActivity or this cast throws. Through the weak
            // reference, results are skipped once the activity has been collected.
            activityRef = new WeakReference<DynamicActivity>((DynamicActivity) activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        Bundle bundle = msg.getData();
                        final ArrayList<Parcelable> data = bundle.getParcelableArrayList("DATA_PARCEL_LIST");
                        // arg1 is 1 only for a header refresh, as set in SecretaryRefreshTask.run.
                        final boolean refreshing = msg.arg1 == 1 ? true : false;
                        if (activityRef.get() != null) {
                            try {
                                // A NullPointerException from posting or from applyResults is
                                // caught and ignored, so that batch is not applied.
                                activityRef.get().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            applyResults(data, refreshing);
                                        } catch (NullPointerException e) {
                                        }
                                    }
                                });
                            } catch (NullPointerException e) {
                            }
                        }
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Called only from SecretaryRefreshTask.run, on the worker thread.
     */
    private void resetPaging() {
        syncCursor = 0;
        pageTime = 0;
        followerCount = 0;
        reachedEnd = false;
    }

    /**
     * Runs on the UI thread. A refresh clears the list first, and a non-empty batch is appended in
     * its newest-first order with the state view set to 0. An empty batch shows the no-data state
     * only if the list ends up empty.
     */
    private void applyResults(List<Parcelable> results, boolean refresh) {

        if (results != null && results.size() > 0) {
            if (refresh) {
                messages.clear();
            }
            for (Parcelable parcelable : results) {
                messages.add((BasePushMessage) parcelable);
            }
            adapter.notifyDataSetChanged();
            stateView.setViewState(0);
        } else {
            if (refresh) {
                messages.clear();
            }
            adapter.notifyDataSetChanged();
            if (messages.size() <= 0) {
                stateView.setViewState(3);
                stateView.setNoDataImage(1);
                stateView.setNoDataText(StringUtils.getString(R.string.be9));
            }
        }
        // Footer no-more follows reachedEnd as last written by the worker, then both refresh
        // indicators are stopped.
        listView.setFooterRefreshNoMore(reachedEnd);
        listView.setHeaderRefreshFinish(true);
        listView.setFooterRefreshFinish();
        // Posted on the default bus after each batch; this fragment itself registers on the push
        // bus.
        EventBusManager.getInstance().getDefaultBus().post(new SecretaryUpdateEventBean());
    }

    @Override
    public void headerRefresh() {
        startRefresh(true);
    }

    @Override
    public void footerRefresh() {
        // Once the last page is reached, footer pulls do nothing until a header refresh resets
        // paging.
        if (reachedEnd)
            return;
        startRefresh(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.u5, null);
        stateView = (ViewItemState) rootView.findViewById(R.id.eqd);
        listView = (RefreshListView) rootView.findViewById(R.id.bv7);
        messages = new ArrayList<BasePushMessage>();
        adapter = new DynamicListAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(true);
        // The footer starts marked as no-more; applyResults sets it from reachedEnd after the
        // first batch.
        listView.setFooterRefreshNoMore(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.setPaused(true);
        }
        // 把消息队列中的任务全部清理
        if (refreshTask != null) {
            // Drops a queued run that has not started; a run already in progress is not stopped.
            refreshHandler.removeCallbacks(refreshTask);
        }
        // 退出消息处理线程
        if (refreshThread!=null&&refreshThread.getLooper()!=null) {
            // Quitting the looper discards its remaining messages, including results not yet
            // handed to the UI thread.
            refreshThread.getLooper().quit();
        }

        // Pairs with the registration done in onViewCreated.
        if (EventBusManager.getInstance().getPushBus().isRegistered(this)) {
            EventBusManager.getInstance().getPushBus().unregister(this);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecretaryUpdateEventBean event) {
        // Only switches to the no-data state; a non-empty list is left as it is.
        if (messages.size() == 0) {
            stateView.setViewState(3);
            stateView.setNoDataImage(1);
            stateView.setNoDataText(StringUtils.getString(R.string.be9));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BasePushMessage pushMessage) {
        // Only type-23 pushes are handled; every other push message is ignored by this fragment.
        if (pushMessage.mType == 23) {
            LivingLog.logInfo("hh", "dynamic---" + pushMessage.mType);
            if (pushMessage != null) {
                if (pushMessage.del == 0) {
                    // New items go to index 0, keeping the newest-first order produced by the
                    // sort.
                    messages.add(0, pushMessage);
                    adapter.notifyDataSetChanged();
                    if (pushMessage instanceof PushFollowerBean) {
                        // The counter change is posted to the worker, so it is ordered with
                        // loadPage, which reads and advances followerCount on that thread.
                        refreshHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                followerCount++;
                            }
                        });
                        LivingLog.logInfo("wbb", "dynamic--- followerCount + 1;" + pushMessage.mType);
                    }
                } else if (pushMessage instanceof PushFollowerBean) {
                    // A deleted follower push lowers the count on the worker; the item itself is
                    // not removed from the list here.
                    refreshHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            followerCount--;
                        }
                    });
                    LivingLog.logInfo("wbb", "dynamic--- followerCount - 1;" + pushMessage.mType);

                }
                // The state view becomes 0 when any item remains and shows the no-data state
                // otherwise.
                adapter.notifyDataSetChanged();
                EventBusManager.getInstance().getDefaultBus().post(new SecretaryUpdateEventBean());
                if (messages.size() <= 0) {
                    stateView.setViewState(3);
                    stateView.setNoDataImage(1);
                    stateView.setNoDataText(StringUtils.getString(R.string.be9));
                } else {
                    stateView.setViewState(0);

                }
            }
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the first load, so pushes that arrive during it are prepended.
        if (!EventBusManager.getInstance().getPushBus().isRegistered(this)) {
            EventBusManager.getInstance().getPushBus().register(this);
        }
        // State 1 stays until the first applyResults call replaces it.
        stateView.setViewState(1);
        if (refreshThread != null) {
            // The previous view's thread is no longer used; its task is bound to the old handler.
            refreshThread.quit();
            refreshTask = null;
        }
        ShadowHandlerThread thread = new ShadowHandlerThread("RefreshHandler",
                "\u200bcom.bralefen.main.message.dynamic.ForwardFragment");
        refreshThread = thread;
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.main.message.dynamic.ForwardFragment");
        thread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // handler is bound to the new thread.
        refreshHandler = new RefreshHandler(getActivity(), refreshThread.getLooper());
        // Each new view starts with a header refresh, which resets paging when the task runs.
        startRefresh(true);    }
}
