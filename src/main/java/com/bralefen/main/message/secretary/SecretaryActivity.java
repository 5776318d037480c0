/*
 * Shows the secretary message list, loading it page by page from local storage on a background
 * handler thread and also taking live push messages from the event bus. refreshList posts one
 * reusable SecretaryRefreshTask to RefreshHandler, whose looper belongs to refreshThread. The task
 * loads and sorts a page, then sends it back to the same handler as message 1. The handler then
 * moves to the UI thread to call updateList. The paging fields cursor, lastTime, followerCount and
 * reachedEnd are shared by the UI thread and the task, and every write to them happens under the
 * activity's own monitor. A header pull resets paging, and a footer pull loads the next page until
 * reachedEnd is set.
 */
package com.bralefen.main.message.secretary;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseActivity;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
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

public class SecretaryActivity extends BaseActivity implements RefreshAbsListView.OnRefreshListener {
    private ViewItemState stateView = null;
    private RefreshListView listView = null;
    private List<BasePushMessage> messages = null;
    private TopBarView topBar = null;
    private SecretaryListAdapter adapter = null;
    /**
     * Bound to refreshThread's looper, so both the refresh task and the result message run on that
     * thread, not the UI thread.
     */
    private RefreshHandler refreshHandler;
    /**
     * Position passed to the follower query for the next page; it becomes lastTime after each load
     * and goes back to 0 on reset or once the end is reached.
     */
    public long cursor = 0;
    /**
     * mTime of the last follower on the current page, or 0 after the end; it is also passed to
     * every other message query.
     */
    public long lastTime = 0;
    /**
     * Followers loaded so far plus live follower events; paging ends when it equals
     * PushFollowerManager's total.
     */
    public long followerCount = 0;
    /**
     * Blocks footerRefresh, and updateList shows it to the list as the no-more footer state.
     */
    public boolean reachedEnd = false;
    /**
     * Created lazily by refreshList and reused for every later refresh.
     */
    private SecretaryRefreshTask refreshTask;
    private HandlerThread refreshThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.et);
        initViews();
        if(!EventBusManager.getInstance().getMainBus().isRegistered(this)){
            EventBusManager.getInstance().getMainBus().register(this);
        }
        // State 1 stays until the first page arrives through updateList.
        stateView.setViewState(1);
        ShadowHandlerThread thread = new ShadowHandlerThread("RefreshHandler",
                "\u200bcom.bralefen.main.message.secretary.SecretaryActivity");
        refreshThread = thread;
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.main.message.secretary.SecretaryActivity");
        // The thread must be started before getLooper, which waits until the thread's looper is
        // prepared.
        thread.start();
        refreshHandler = new RefreshHandler(this, refreshThread.getLooper());
        // The first load starts from an empty paging state.
        refreshList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            adapter.setRefreshDisabled(true);
        }
        if(EventBusManager.getInstance().getMainBus().isRegistered(this)){
            EventBusManager.getInstance().getMainBus().unregister(this);
        }
        // Drops a queued page load, and quitting the looper then discards any result message still
        // queued; a result already passed to the UI thread is stopped by the destroyed check in
        // updateList.
        if(refreshTask != null){
            refreshHandler.removeCallbacks(refreshTask);
        }
        refreshThread.getLooper().quit();
    }
    private void initViews(){
        topBar = (TopBarView)findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.bej));
        stateView = (ViewItemState)findViewById(R.id.eqd);
        listView = (RefreshListView)findViewById(R.id.bv7);
        topBar.setRightButtonVisible(false);
        messages = new ArrayList<BasePushMessage>();
        adapter = new SecretaryListAdapter(this,messages);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(true);
        // No footer load is offered until the first page sets this from reachedEnd.
        listView.setFooterRefreshNoMore(true);
    }
    private void resetCursor(){
        cursor = 0;
        lastTime = 0;
        followerCount = 0;
        reachedEnd = false;
    }
    /**
     * Runs on the UI thread: reset replaces the list, otherwise the page is appended. An empty
     * page still finishes the header refresh, and it shows state 3 only if the list is left empty.
     */
    private void updateList(List<Parcelable> messageList,final boolean reset){
        if (destroyed) {
            return;
        }
        if(messageList == null || messageList.size() <= 0){
            if(reset){
                messages.clear();
            }
            adapter.notifyDataSetChanged();
            if(messages.size() <= 0){
                stateView.setViewState(3);
            }
        } else {
            if(reset){
                messages.clear();
            }
            for (Parcelable parcelable : messageList) {
                // The cast holds because run fills the bundle only with BasePushMessage items.
                messages.add((BasePushMessage) parcelable);
            }
            adapter.notifyDataSetChanged();
            stateView.setViewState(0);
        }
        // Refresh indicators are updated on both the empty and the non-empty path, and listeners
        // are then told that the secretary list changed.
        listView.setFooterRefreshNoMore(reachedEnd);
        listView.setHeaderRefreshFinish(true);
        listView.setShowFooterIgnoreAnyCase(true);
        MessageUtils.updateUnreadCount();
        EventBusManager.getInstance().getDefaultBus().post(new SecretaryUpdateEventBean());
    }
    /**
     * Only one task object exists. Reposting it replaces any queued run, and a queued reset is
     * kept until the task runs.
     */
    public void refreshList(final boolean reset){
        if(refreshTask != null){
            refreshHandler.removeCallbacks(refreshTask);
        } else {
            refreshTask = new SecretaryRefreshTask(refreshHandler);
        }
        // resetCursor and the flag change take the same monitor the task holds while loading, so a
        // load never sees a half-reset paging state.
        synchronized (this) {
            if(reset){
                resetCursor();
            }
            refreshTask.setReset(reset);
        }
        refreshHandler.post(refreshTask);
    }
    @Override
    public void headerRefresh() {
        refreshList(true);
    }

    @Override
    public void footerRefresh() {
        // Once the end is reached, no further page is requested.
        if(reachedEnd){
            return;
        }
        refreshList(false);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecretaryUpdateEventBean eventBean) {
        if (destroyed) {
            return;
        }
        // Switches to state 3 only when the list is empty; a non-empty list keeps its current
        // state.
        if(messages.size() == 0){
            stateView.setViewState(3);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage message) {
        if (destroyed) {
            return;
        }
        boolean newMessage = false;
        // Only types 1, 27, 52, 60 and 233 are handled; any other type is ignored.
        switch (message.mType){
            case 1:
            case 27:
            case 52:
            case 60:
            case 233:
                newMessage = true;
                break;
        }
        if(newMessage && message != null){
            // With del 0 the message goes to the top, and a follower message also raises
            // followerCount, so the end check in loadSecretaryList still compares against the
            // stored total.
            if(message.del == 0){
                messages.add(0,message);
                adapter.notifyDataSetChanged();
                if(message instanceof PushFollowerBean){
                    synchronized (this) {
                        followerCount += 1;
                    }
                }
            }else {
                // A message with del set is not removed from the list; only a follower message
                // lowers followerCount.
                if(message instanceof PushFollowerBean){
                    synchronized (this) {
                        followerCount -= 1;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            MessageUtils.updateUnreadCount();
            EventBusManager.getInstance().getDefaultBus().post(new SecretaryUpdateEventBean());
            if(messages.size() <= 0){
                stateView.setViewState(3);
            }else{
                stateView.setViewState(0);
            }
        }
    }
    /**
     * 加载一页小秘书消息; 首次运行时先把已存的follower消息迁移到PushFollowerManager.
     */
    public class SecretaryRefreshTask implements Runnable{
        /**
         * Followers per page; the other message queries get no page size here.
         */
        private int pageSize = 20;
        private boolean reset = false;
        private Handler handler;
        public SecretaryRefreshTask(Handler handler){
            this.handler = handler;
        }
        /**
         * Must run while holding the activity's monitor, as run does, because it reads and writes
         * the shared paging fields. Example: with cursor 0, 20 followers whose last has time T,
         * and 35 stored in all, it ends with lastTime T, followerCount 20 and cursor T. The next
         * call loads 15, reaches 35, sets lastTime 0 and reachedEnd, and leaves cursor 0.
         */
        public ArrayList<BasePushMessage> loadSecretaryList() {
            Log.i("dev","-------getSecretaryList---1----:" + lastTime + "--" + cursor);
            ArrayList<BasePushMessage> alllists = new ArrayList<BasePushMessage>();
            List<PushFollowerBean> followerlists = PushFollowerManager.getInstance().queryFollowers(cursor,pageSize);
            if(followerlists != null && followerlists.size() >0){
                lastTime = followerlists.get(followerlists.size() - 1).mTime;
                followerCount += followerlists.size();
                alllists.addAll(followerlists);
            }
            // Once all stored followers are loaded, the queries below are given lastTime 0.
            if(followerCount == PushFollowerManager.getInstance().getFollowerCount()){
                lastTime = 0;
                reachedEnd = true;
            }
            Log.i("dev","-------getSecretaryList---2----:" + lastTime + "--" + cursor);
            List<PushNotificationBean> noticlists = PushDataManager.getInstance().
                    queryMessages(PushNotificationBean.class,true,lastTime,cursor);
            if(noticlists != null && !noticlists.isEmpty()){
                for (PushNotificationBean noticMessage : noticlists) {
                    // Only notifications of type 233 are kept.
                    if(noticMessage.mType == 233){
                        alllists.add(noticMessage);
                    }
                }
            }
            List<PushAreaControllerBean> arealists = PushDataManager.getInstance().
                    queryMessages(PushAreaControllerBean.class,true,lastTime,cursor);
            if(arealists != null && !arealists.isEmpty()){
                alllists.addAll(arealists);
            }
            List<PushPrivilegeBean> privilegelists = PushDataManager.getInstance().
                    queryMessages(PushPrivilegeBean.class,true,lastTime,cursor);
            if(privilegelists != null && !privilegelists.isEmpty()){
                alllists.addAll(privilegelists);
            }
            List<PushDatePlayBean> dateplaylists = PushDataManager.getInstance().
                    queryMessages(PushDatePlayBean.class,true,lastTime,cursor);
            if(dateplaylists != null && !dateplaylists.isEmpty()){
                alllists.addAll(dateplaylists);
            }
            // The next page continues from where this one ended.
            cursor = lastTime;
            return alllists;
        }
        public void setReset(boolean reset){
            // The flag is OR-ed in, so a reset request survives a later non-reset repost until run
            // reads and clears it.
            this.reset = this.reset || reset;
        }
        @Override
        public void run(){
            ArrayList<BasePushMessage> all = new ArrayList<BasePushMessage>();
            // Migration runs on every task run until the flag set below has been stored.
            if(!PreferenceManagerLite.getBoolean("upgradedSecretaryFollower",false)){
                List<PushFollowerBean> followerList = PushDataManager.getInstance().queryAllMessages(PushFollowerBean.class,true);
                if (followerList != null && !followerList.isEmpty()) {
                    PushFollowerManager.getInstance().saveFollowers(followerList,true);
                }
            }
            ArrayList<BasePushMessage> getlistdata;
            final boolean isReset;
            // Reading and clearing the flag and loading the page happen under one lock, so a
            // refreshList call made meanwhile applies to the next run.
            synchronized (SecretaryActivity.this) {
                isReset = reset;
                reset = false;
                getlistdata = loadSecretaryList();
            }
            if(getlistdata != null){
                all.addAll(getlistdata);
            }
            for (BasePushMessage message : all) {
                message.convert();
            }
            // Newest first: a larger mTime sorts earlier, and equal times compare as 0.
            Collections.sort(all, new Comparator<BasePushMessage>() {
                @Override
                public int compare(final BasePushMessage object1, final BasePushMessage object2) {
                long lx = object1.mTime;
                long ly = object2.mTime;
                int result;
                result = 0;
                    if(lx > ly)
                        return -1;
                    else if(lx < ly)
                        return 1;
                    else
                        result = lx < ly ? -1 : (lx == ly ? 0 : 1);
                    return result;
                }
            });
            //把follower表升级的标志设置为true,之后不再迁移.
            PreferenceManagerLite.setBoolean("upgradedSecretaryFollower",true);
            // Sent to the same handler: what 1 carries the page in DATA_PARCEL_LIST, and arg1 is 1
            // for a reset.
            Message updatemess = handler.obtainMessage();
            updatemess.what = 1;
            int resetflag = isReset ? 1 : 0;
            updatemess.arg1 = resetflag;
            Bundle data = new Bundle();
            data.putParcelableArrayList("DATA_PARCEL_LIST", all);
            updatemess.setData(data);
            handler.sendMessage(updatemess);
        }
    }
    private static class RefreshHandler extends Handler{
        /**
         * Held weakly, so a queued message does not keep a finished activity reachable.
         */
        private WeakReference<SecretaryActivity> activityRef;
        public RefreshHandler(SecretaryActivity activity,Looper looper){
            super(looper);
            activityRef = new WeakReference<SecretaryActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg == null) return;
            switch (msg.what){
                case 1:
                    final ArrayList<Parcelable> list = msg.getData().getParcelableArrayList("DATA_PARCEL_LIST");
                    final boolean resetFlag = msg.arg1 == 1 ? true : false;
                    // The reference is read again on the UI thread and may be cleared by then; a
                    // NullPointerException from that is caught and the page is dropped.
                    if(activityRef.get() != null){
                        try{
                            activityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        activityRef.get().updateList(list, resetFlag);
                                    }catch (NullPointerException e){
                                    }
                                }
                            });
                        }catch (NullPointerException e){
                        }
                    }
                    break;
            }
        }
    }
}
