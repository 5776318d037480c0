/*
 * Wraps a java.util.concurrent executor whose kind (cached, single or fixed pool, scheduled) is
 * picked at construction and built by init. submit hands each Runnable to that executor, which
 * runs it once or, for a scheduled executor, repeatedly at a fixed rate. Each Future is recorded
 * in a map keyed by its Runnable, so unScheduleTask and unScheduleAllTask can cancel it later.
 * stop cancels those futures, shuts the executor down and drops it, so init must run again before
 * more submits; release also drops the map.
 */
package com.welsatix.thread;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.welsatix.utils.MTLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MTExecutor {
    private static final String TAG = "MTExecutor";

    public final static int EXECUTOR_TYPE_NONE = 0;
    public final static int EXECUTOR_TYPE_CACHED = 1;
    public final static int EXECUTOR_TYPE_FIXED = 2;
    public final static int EXECUTOR_TYPE_SCHEDULED = 3;
    public final static int EXECUTOR_TYPE_WORKSTEALING = 4;
    /**
     * Passed to awaitTermination in nanoseconds: 2,000,000,000 ns is 2 s.
     */
    public static final int EXECUTOR_STOP_MAX_TIME = 2000000000; //2 sec

    private ExecutorService m_TaskExecutor = null;
    /**
     * Keyed by the submitted Runnable, so submitting the same instance twice replaces the earlier
     * Future and only the latest one can be cancelled through unScheduleTask.
     */
    private Map<Runnable, Future> m_SchedulerFutures=null;
    private int m_Type = EXECUTOR_TYPE_CACHED;
    private int m_ThreadCnt=1;

    private long m_InitialDelay=0;
    /**
     * Like m_InitialDelay, this is read as nanoseconds by scheduleAtFixedRate: 1,000,000 ns is 1
     * ms. It must stay positive, because scheduleAtFixedRate rejects a period of zero or less.
     */
    private long m_TaskPeriod=1000000;//1ms

    public MTExecutor(int type, int threadcnt) {
        m_Type = type;
        // Only counts 1 to 7 are taken; 0, a negative value or 8 keep the default of 1, which init
        // turns into a single-thread executor.
        if(threadcnt>0 && threadcnt < 8){
            m_ThreadCnt= threadcnt;
        }
    }

    public int init() {
        try {
            // The executor is created lazily and only once, so a second init on a live executor
            // keeps it; the type and count take effect again only after stop has cleared it.
            if (m_TaskExecutor == null) {
                switch (m_Type) {
                    case EXECUTOR_TYPE_CACHED:
                    // NONE gets the same cached pool as CACHED.
                    case EXECUTOR_TYPE_NONE:
                        m_TaskExecutor = ShadowExecutors.newCachedThreadPool("\u200bcom.welsatix.thread.MTExecutor");
                        break;
                    case EXECUTOR_TYPE_FIXED: {
                        if (m_ThreadCnt <= 1) {
                            m_TaskExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.welsatix.thread.MTExecutor");
                        } else {
                            m_TaskExecutor = ShadowExecutors.newFixedThreadPool(m_ThreadCnt, "\u200bcom.welsatix.thread.MTExecutor");
                        }
                        break;
                    }
                    case EXECUTOR_TYPE_SCHEDULED: {
                        if(m_ThreadCnt<=1){
                            m_TaskExecutor = ShadowExecutors.newSingleThreadScheduledExecutor("\u200bcom.welsatix.thread.MTExecutor");
                        } else{
                            m_TaskExecutor = ShadowExecutors.newScheduledThreadPool(m_ThreadCnt, "\u200bcom.welsatix.thread.MTExecutor");
                        }
                        break;
                    }
                    // Any other type, including WORKSTEALING, throws here. The catch below logs it
                    // and leaves m_TaskExecutor null, so later submit calls return -21, while init
                    // itself returns 0 in every case.
                    default:
                        throw new IllegalArgumentException("MTExecutor init: parameters not supported by hardware");
                }
            }
            // The map survives stop and is rebuilt only after release has set it to null.
            if(m_SchedulerFutures==null)
                m_SchedulerFutures = new HashMap<Runnable,Future>();

        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG,"init error");
        }
        return 0;
    }

    public int release(){
        stop();
        m_SchedulerFutures=null;
        return 0;
    }

    public int setInitialDelay(long initialDelay){
        m_InitialDelay=initialDelay;
        return 0;
    }

    public int setTaskPeriod(long taskPeriod){
        m_TaskPeriod=taskPeriod;
        return 0;
    }
    public int stop(){
        // Futures are cancelled first so that repeating scheduled tasks stop and the map empties.
        // shutdownNow then interrupts running work and returns queued tasks that never started,
        // which are only counted in the log.
        unScheduleAllTask();

        if (m_TaskExecutor != null) {
            List<Runnable> list = m_TaskExecutor.shutdownNow();
            MTLog.i(TAG,"stop: runable size:"+list.size());

            try {
                // Waits at most 2 s and only logs on timeout; the reference is still cleared
                // below, so pool threads may still be finishing when stop returns.
                if(!m_TaskExecutor.awaitTermination(EXECUTOR_STOP_MAX_TIME, TimeUnit.NANOSECONDS)){
                    MTLog.e(TAG,"clear: failed");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the reference makes submit return -21 until init builds a new executor.
            m_TaskExecutor =null;
        }
        return 0;
    }

    public int submit(Runnable task){
        if(m_TaskExecutor==null || task ==null)
            return -21;
        MTLog.i(TAG,"submit entry");

        // A scheduled executor runs the task periodically; any other executor runs it once.
        if(m_TaskExecutor instanceof ScheduledExecutorService){
            // Uses the delay and period current at submit time, so a later setInitialDelay or
            // setTaskPeriod affects only later submits.
            ScheduledFuture<?> schFuture = ((ScheduledExecutorService) m_TaskExecutor).scheduleAtFixedRate(task, m_InitialDelay,
                    m_TaskPeriod, TimeUnit.NANOSECONDS);
            m_SchedulerFutures.put(task,schFuture);
        } else {
            // One-shot futures stay in the map after they finish, until unScheduleTask or
            // unScheduleAllTask removes them.
            Future<?> schFuture = m_TaskExecutor.submit(task);
            m_SchedulerFutures.put(task,schFuture);
        }

        return 0;
    }

    public int unScheduleAllTask(){
        if(m_SchedulerFutures ==null)
            return -21;
        MTLog.i(TAG,"unScheduleAllTask entry, task size:"+m_SchedulerFutures.size());

        Iterator<Map.Entry<Runnable,Future>> iterator = m_SchedulerFutures.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Runnable,Future> entry = iterator.next();

            Future schFuture = entry.getValue();
            if (schFuture != null) {
                // cancel(true) interrupts a running task and returns false for one that already
                // completed or was cancelled. That case is logged, but the entry is still dropped
                // by the clear below.
                boolean ret = schFuture.cancel(true);
                if (!ret) {
                    MTLog.e(TAG,"unScheduleTask failed");
                }
            }
        }
        m_SchedulerFutures.clear();
        return 0;
    }

    public int unScheduleTask(Runnable task){
        if(m_SchedulerFutures ==null)
            return -21;
        MTLog.i(TAG,"unScheduleTask entry");

        Future schFuture= m_SchedulerFutures.get(task);
        // -21 both when the map is gone and when the task was never submitted or was already
        // unscheduled.
        if (schFuture==null)
            return -21;

        boolean ret = schFuture.cancel(true);
        if (!ret) {
            MTLog.e(TAG,"unScheduleTask failed");
        }
        m_SchedulerFutures.remove(task);

        return 0;
    }
}
