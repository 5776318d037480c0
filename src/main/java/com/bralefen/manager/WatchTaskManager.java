/*
 * Measures how long the user watches a live room and reports it as task 32 through TaskManager.
 * startWatchTask fetches the room info, builds taskReq from its first ticket, starts a nanoTime
 * clock and schedules a repeating timer. Each tick in handleTask reports the watched whole
 * seconds, capped at 60, once they reach 30. stopWatchTask reports a final chunk, or, if it is
 * under 30 seconds, adds it to a per-uid total that shortens the next room's first delay. Each
 * report carries up to five recent room ids kept in preferences, and the TaskManager callback
 * replaces taskReq for the next report.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.task.TaskCallBack;
import com.bralefen.bean.task.TaskRecordBean;
import com.bralefen.bean.task.TaskRecordListBean;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.bean.task.TaskRespBean;
import com.bralefen.live.Beans;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.TaskTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchTaskManager {
    private long watchStartTime = 0;//进入页面的时间
    /**
     * Preference key for watched seconds not yet reported, summed across rooms by stopWatchTask;
     * the uid is read once when the object is built.
     */
    private String durationKey = "task_watch_duration_seconds_key_" + UserUtilsLite.getUid();
    private long taskDelay = 60200;//第一次上报的延时,默认约为60秒
    private long taskPeriod = 1000 * 60 + 200;//上报的时间,默认约为60秒
    /**
     * Preference key for the JSON array of TaskRecordBean records that are saved before an upload.
     */
    private String liveJsonKey = "task_watch_live_json_key_" + UserUtilsLite.getUid();
    /**
     * Preference key for the JSON array of up to five recent room ids, newest first.
     */
    private String lastFiveLiveIdJsonKey = "task_watch_live_last_five_liveid_json_key_" + UserUtilsLite.getUid();
    /**
     * In-memory copies of the two preference lists; loadWatchRecords and getLastFiveLiveIds clear
     * and refill them on every read and return these same list objects.
     */
    private CopyOnWriteArrayList<TaskRecordBean> watchRecords = new CopyOnWriteArrayList<TaskRecordBean>();
    private CopyOnWriteArrayList<String> lastFiveLiveIds = new CopyOnWriteArrayList<String>();
    /**
     * Request for the next report; it stays null until room info arrives and is then replaced by
     * whatever TaskManager passes back.
     */
    private TaskReqBean taskReq;
    /**
     * Room being timed; it is set only when that room's info response is accepted.
     */
    private String liveId;
    /**
     * Room id of the latest start request; a response for any other id is ignored, and stop and
     * release null it so late responses are dropped.
     */
    private String pendingLiveId;
    private TaskCallBack callback = new TaskCallBack() {
        @Override
        public void onResult(TaskReqBean listReq, TaskRespBean respBean) {
            onTaskResponse(listReq, respBean);
        }
    };
    private Timer timer = null;
    private TimerTask timerTask = null;

    private void clearWatchRecords() {
        watchRecords.clear();
        PreferenceManagerLite.remove(liveJsonKey);
    }

    private void onTaskResponse(TaskReqBean listReq, TaskRespBean respBean) {
        // Stores the request TaskManager passes back, so the next upload uses it.
        taskReq = listReq;
        LivingLog.logDebug("http", "doNextTimeTask-----taskReqBean=" + listReq);
    }

    private void uploadWatchTask() {
        // No upload happens until room info has produced a request.
        if (taskReq == null) {
            return;
        }
        // Sends every stored record, including the one handleTask just saved, as the ext JSON
        // object with a rooms list.
        CopyOnWriteArrayList<TaskRecordBean> tempRecords = loadWatchRecords();
        List<TaskRecordBean> taskRecords = new CopyOnWriteArrayList<TaskRecordBean>();
        taskRecords.addAll(tempRecords);
        TaskRecordListBean bean = new TaskRecordListBean();
        bean.rooms = taskRecords;
        String roomsJson = new Gson().toJson(bean);
        taskReq.ext = roomsJson;

        // Adds the current room to the recent list before reading it back, so it leads roomids
        // when it is new.
        saveLastFiveLiveIds(liveId);
        List<String> liveIds = getLastFiveLiveIds();
        StringBuffer sb = new StringBuffer();
        // Joins the ids with commas and no trailing comma, so [b, a] gives "b,a".
        for (int i = 0; i < liveIds.size(); i++) {
            sb.append(liveIds.get(i));
            if (i < liveIds.size() - 1) {
                sb.append(",");
            }
        }
        String liveIdsJson = sb.toString();
        taskReq.roomids = liveIdsJson;

        LivingLog.logDebug("http", "doWatchLiveTask----roomsJson=" + roomsJson);
        LivingLog.logDebug("http", "doWatchLiveTask----liveidsJson=" + liveIdsJson);

        TaskManager.getInstance().doTask(taskReq, callback);
    }

    /**
     * Refills the shared field from preferences and returns it; a missing or empty value gives an
     * empty list.
     */
    private CopyOnWriteArrayList<String> getLastFiveLiveIds() {
        lastFiveLiveIds.clear();
        String lastFiveLiveidsJson = PreferenceManagerLite.getString(lastFiveLiveIdJsonKey);
        if (!TextUtils.isEmpty(lastFiveLiveidsJson)) {
            CopyOnWriteArrayList<String> tasks = new Gson().fromJson(lastFiveLiveidsJson, new TypeToken<CopyOnWriteArrayList<String>>() {
            }.getType());
            if (tasks != null && tasks.size() > 0) {
                lastFiveLiveIds.addAll(tasks);
            }
        }
        return lastFiveLiveIds;
    }

    public WatchTaskManager() {
    }

    /**
     * 计算上报的延迟时间
     */
    private long computeTaskDelay() {
        // Subtracts the seconds already accumulated from short visits from the default 60.2 s
        // first delay: 25 stored seconds give 60200 - 25000 = 35200 ms, and 61 or more give 0.
        long duration = (60200 - PreferenceManagerLite.getLong(durationKey, 0L) * 1000);
        if (duration >= 0) {
            return duration;
        } else {
            return 0;
        }
    }

    private CopyOnWriteArrayList<TaskRecordBean> loadWatchRecords() {
        watchRecords.clear();
        String records = PreferenceManagerLite.getString(liveJsonKey);
        if (!TextUtils.isEmpty(records)) {
            CopyOnWriteArrayList<TaskRecordBean> tasks = new Gson().fromJson(records, new TypeToken<CopyOnWriteArrayList<TaskRecordBean>>() {
            }.getType());
            if (tasks != null && tasks.size() > 0) {
                watchRecords.addAll(tasks);
            }
        }
        return watchRecords;
    }

    /**
     * 处理上报任务
     */
    private synchronized void handleTask() {
        try {
            // Runs on the timer thread; a watchStartTime of 0 means the manager is stopped, so a
            // tick after stopWatchTask does nothing.
            if (watchStartTime <= 0) {
                return;
            }
            taskPeriod = 1000 * 60 + 200;
            LivingLog.logDebug("http", "handleTask----start");
            TaskRecordBean currentRecord = new TaskRecordBean();
            currentRecord.roomid = liveId;

            long end = System.nanoTime();
            // Converts nanoseconds to whole seconds, truncating, and caps the value at 60 so one
            // report never claims more than a minute.
            long watchSeconds = (end - watchStartTime) / 1000000000L;
            if (watchSeconds > 60) {
                watchSeconds = 60;
            }
            // A tick 60.2 s after the start gives 60: the clock restarts, the record is saved and
            // uploaded with any stored ones, and then the stored records and the accumulated total
            // are cleared.
            if (watchSeconds >= 30) {

                currentRecord.duration = watchSeconds;

                watchStartTime = System.nanoTime();//重新计时
                saveWatchRecord(currentRecord);
                uploadWatchTask();
                clearWatchRecords();
                //清空累计的时间
                PreferenceManagerLite.setLong(durationKey, 0L);
            } else {
                LivingLog.logDebug("http", "handleTask----duration =" + watchSeconds + "---小于30s的不需要上报");
                // Under 30 s the clock is not reset, so the next tick counts these seconds again
                // along with new ones.
                taskPeriod = taskPeriod - watchSeconds * 1000;//减去不足30s的时间
            }
        } catch (Exception e) {
        }
    }

    /**
     * 计时,并且停留超过30s上报
     */
    private void scheduleTask() {
        // Creates the timer and task only when they are absent, so a second start without
        // cancelTimer keeps the first schedule; the first tick comes after taskDelay, then one
        // every taskPeriod.
        if (timer == null) {
            timer = new ShadowTimer("\u200bcom.bralefen.manager.WatchTaskManager");
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handleTask();
                }
            };
            timer.scheduleAtFixedRate(timerTask, taskDelay, taskPeriod);

        }
    }

    /**
     * 保存最近5次的房间号码
     */
    private synchronized void saveLastFiveLiveIds(String liveid) {
        // Empty ids are not stored.
        if (TextUtils.isEmpty(liveid)) {
            return;
        }
        //先更新，然后再保存
        CopyOnWriteArrayList<String> lastFiveLiveIds = getLastFiveLiveIds();
        // A new id goes to the front, while an id already listed keeps its place; the list is then
        // cut to five, so [e,d,c,b,a] plus f becomes [f,e,d,c,b].
        if (lastFiveLiveIds != null && !lastFiveLiveIds.contains(liveid)) {
            lastFiveLiveIds.add(0, liveid);
        }
        CopyOnWriteArrayList<String> temps = new CopyOnWriteArrayList<String>();
        if (lastFiveLiveIds != null) {
            for (int i = 0; i < lastFiveLiveIds.size() && i < 5; i++) {
                temps.add(lastFiveLiveIds.get(i));
            }
        }
        String json = new Gson().toJson(temps);
        LivingLog.logDebug("http", "saveLastFiveLiveidListJson----json=" + json);
        PreferenceManagerLite.setString(lastFiveLiveIdJsonKey, json);
    }

    /**
     * 保存停留记录
     */
    private synchronized void saveWatchRecord(TaskRecordBean currentRecord) {
        // Appends to the stored record array and rewrites it; records build up until
        // clearWatchRecords runs after an upload.
        if (currentRecord == null) {
            return;
        }
        CopyOnWriteArrayList<TaskRecordBean> tempRecords = loadWatchRecords();
        CopyOnWriteArrayList<TaskRecordBean> taskRecords = new CopyOnWriteArrayList<TaskRecordBean>();
        taskRecords.addAll(tempRecords);
        taskRecords.add(currentRecord);
        //save
        String json = new Gson().toJson(taskRecords);
        LivingLog.logDebug("http", "saveTaskWatchLiveJson----json=" + json);
        PreferenceManagerLite.setString(liveJsonKey, json);
    }

    /**
     * Cancels both and nulls them so the next scheduleTask builds new ones, since a cancelled
     * java.util.Timer cannot schedule again.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Stops timing and drops a pending start without reporting or saving the elapsed time.
     */
    public void release() {
        cancelTimer();
        pendingLiveId = null;
    }

    /** A room entered without a from_action. */
    public void startWatchTask(String liveid, String position, String tjdot) {
        startWatchTask(liveid, position, tjdot, "");
    }

    /**
     * Requests room info for liveid; nothing is timed until onResponse accepts that info, and an
     * empty liveid is ignored.
     */
    public void startWatchTask(final String liveid, final String position, final String tjdot, final String from_action) {
        if (TextUtils.isEmpty(liveid)) {
            return;
        }
        pendingLiveId = liveid;
        ModelRequestListener<Beans.LiveInfo> listener = new ModelRequestListener<Beans.LiveInfo>() {

            @Override
            public void onAsyncResponse(Beans.LiveInfo response) {

            }

            @Override
            public void onResponse(Beans.LiveInfo liveInfo) {
                // Drops the response if stop, release or a newer start changed pendingLiveId in
                // the meantime.
                if (liveInfo == null || !liveid.equals(pendingLiveId)) {
                    return;
                }
                taskReq = new TaskReqBean();
                ArrayList<TaskTicket> taskticket = liveInfo.taskticket;
                // Only the first ticket is used; with none, ticket and catestr stay unset.
                if (taskticket != null && taskticket.size() > 0) {
                    if (liveInfo.taskticket.get(0) != null) {
                        taskReq.ticket = liveInfo.taskticket.get(0).ticket;
                        taskReq.catestr = liveInfo.taskticket.get(0).catestr;
                    }
                }
                taskReq.taskid = 32;
                taskReq.uid = UserUtilsLite.getUid();
                liveId = liveid;
                watchStartTime = System.nanoTime();

                // The first tick comes after whatever part of 60.2 s the earlier short visits have
                // not already covered.
                taskDelay = computeTaskDelay();//使用当前已经累计的时间做为延迟

                LivingLog.logDebug("http", "taskDelay-----" + taskDelay + ",startWatchTime=" + watchStartTime);
                scheduleTask();
            }

            @Override
            public void onFailure(HttpError error, int i, String message, Beans.LiveInfo response) {

            }
        };

        HashMap<String, String> parames = new HashMap<String, String>();
        parames.put("liveid", liveid);
        parames.put("type", "live");
        parames.put("position", position);
        parames.put("tjdot", tjdot);
        parames.put("from_action", from_action);

        String url = HttpUtils.buildUrl(HttpConstant.FEED.LIVE_INFO, parames);
        ModelRequest<Beans.LiveInfo> request = new ModelRequest<Beans.LiveInfo>(0, url, listener);
        HttpClient.addRequest(request);

    }

    public synchronized void stopWatchTask() {
        // Cancels the timer first so no tick runs afterwards, then accounts for the time since the
        // last reset of the clock.
        cancelTimer();
        pendingLiveId = null;

        if (watchStartTime > 0 && !TextUtils.isEmpty(liveId)) {
            long end = System.nanoTime();
            long watchSeconds = (end - watchStartTime) / 1000000000L;
            if (watchSeconds > 60) {
                watchSeconds = 60;
            }
            LivingLog.logDebug("http", "watchSeconds--" + watchSeconds);
            // Thirty seconds or more are sent at once as a single record built here, so 45 s sends
            // duration 45.
            if (watchSeconds >= 30) {

                // Puts this room in the recent list before the list is read back for roomids.
                saveLastFiveLiveIds(liveId);

                TaskRecordBean currentRecord = new TaskRecordBean();
                currentRecord.roomid = liveId;
                currentRecord.duration = watchSeconds;

                List<TaskRecordBean> temps = new ArrayList<TaskRecordBean>();
                temps.add(currentRecord);

                TaskRecordListBean bean = new TaskRecordListBean();
                bean.rooms = temps;
                String roomsJson = new Gson().toJson(bean);
                taskReq.ext = roomsJson;

                List<String> liveIds = getLastFiveLiveIds();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < liveIds.size(); i++) {
                    sb.append(liveIds.get(i));
                    if (i < liveIds.size() - 1) {
                        sb.append(",");
                    }
                }
                String liveIdsJson = sb.toString();
                taskReq.roomids = liveIdsJson;

                LivingLog.logDebug("http", "stopTask----roomsJson=" + roomsJson);
                LivingLog.logDebug("http", "stopTask----liveidsJson=" + liveIdsJson);

                //调用一次上报
                TaskManager.getInstance().doTask(taskReq, callback);
            } else {
                // Shorter stays add to the stored total, so 10 s and then 15 s make 25, which
                // computeTaskDelay later subtracts from the first delay.
                long totalWatchSeconds = PreferenceManagerLite.getLong(durationKey, 0L);
                totalWatchSeconds += watchSeconds;
                PreferenceManagerLite.setLong(durationKey, totalWatchSeconds);//小于30s的不上报,记录时间到本地
            }
        }
        // Marks the manager as stopped so handleTask returns early and a new start is needed.
        watchStartTime = 0;
        liveId = null;
    }
}
