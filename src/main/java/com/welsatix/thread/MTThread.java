/*
 * Runs a worker thread that, about every millisecond, runs every Runnable in a shared list in
 * order while holding the object's monitor. Tasks added through addTask, queueEvent or
 * runAsyncTask stay in the list and run again on each pass until removeTask takes them out.
 * runSyncTask instead adds one task, waits for its single run and has it removed. begin starts the
 * thread and waits for run to set the state to 4; end sets the quit flag, interrupts and joins.
 */
package com.welsatix.thread;

import android.os.Process;

import com.didiglobal.booster.instrument.ShadowThread;
import com.welsatix.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

//called by other thread, run in its own thread
public class MTThread extends Thread {
    private static final String TAG = "MTThread";
    int m_Priority;
    /**
     * Stays Integer.MIN_VALUE until run records the worker's thread id from Process.myTid, just
     * after the state turns 4.
     */
    int m_Tid = Integer.MIN_VALUE;
    private int m_RunState = 0;
    private boolean mIsQuit = false;
    private List<Runnable> m_RunTaskList = null;
    /**
     * Holds at most one pending synchronous task; run clears it after that task's single run,
     * which releases the caller waiting in runSyncTask.
     */
    private Runnable m_SyncTask = null;
    private long   m_SleepTimeMS = 1;

    public MTThread() {
        super("\u200bcom.welsatix.thread.MTThread");
        this.m_Priority = Process.THREAD_PRIORITY_DEFAULT;
        m_RunTaskList = new ArrayList<>();
    }
    
    public MTThread(int priority) {
        super("\u200bcom.welsatix.thread.MTThread");
        m_Priority = priority;
        m_RunTaskList = new ArrayList<>();
    }

    public int addTask(Runnable task) {
        if(task==null){
            return -19;
        }

        synchronized(this) {      
            m_RunTaskList.add(task);
        }    
        return 0;
    }

    public int begin() {
        m_RunState = 3;
        ShadowThread.setThreadName(this, "\u200bcom.welsatix.thread.MTThread");
        start();
        int waitCount = 0;
         // make sure runing before return
        try {
            // Polls every 1 ms and gives up with -131073 after 500 checks, about half a second,
            // although the thread has already been started.
            while (4 != m_RunState){
                Thread.sleep(1);
                waitCount++;
                if (waitCount > 500) {
                    MTLog.e(TAG, "wait running OverTime");
                    return -131073;
                }
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }
        
        return 0;
    }

    public int end() {
        try {
            m_RunState = 6;
            mIsQuit = true;
            // The interrupt breaks the worker's 1 ms sleep; a task already in progress still
            // finishes, since mIsQuit is only checked between tasks.
            this.interrupt();
            this.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131075;
        }

        return 0;
    }

    public long getSleepTime() {
        return m_SleepTimeMS;
    }
    
    public int getThreadId() {
        return m_Tid;
    }
    
    public int queueEvent(Runnable task) {
        addTask(task);
        return 0;
    }
    
    public void release() {
        if (6 != m_RunState)
            this.end();
        if(m_RunTaskList!=null) {
            m_RunTaskList.clear();
            m_RunTaskList = null;
        }
    }

    public int removeTask(Runnable task) {
        if(task==null){
            return -19;
        }

        synchronized(this) {
            m_RunTaskList.remove(task);
        }
        return 0;
    }

    @Override
    public void run() {
        m_RunState = 4;
        m_Tid = Process.myTid();

        while (!mIsQuit) {
            // Tasks run under the same lock that addTask, removeTask and runSyncTask take, so
            // those callers block until the current pass ends.
            synchronized (this) {
                int i = 0;

                while ((i < m_RunTaskList.size()) && (!mIsQuit)) {
                    Runnable task = m_RunTaskList.get(i);
                    if (task != null) {
                        task.run();

                        if (m_SyncTask == task) {
                            m_RunTaskList.remove(m_SyncTask);
                            m_SyncTask = null;
                        }
                    }
                    i++;
                }// while
            }// synchronized

            // Applied after each pass, so tasks in the first pass run at the priority the thread
            // inherited at start.
            Process.setThreadPriority(m_Priority);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                MTLog.i(TAG, "InterruptedException end");
                e.printStackTrace();
                break;
            }
        }
    }

    public int runAsyncTask(Runnable task){
        addTask(task);
        return 0;
    }

    public int runSyncTask(Runnable task) {
        if(task==null){
            return -19;
        }

        try {
            while (true) {
                synchronized (this) {
                    // Only one caller at a time may own the slot; any other caller retries every 1
                    // ms until run has cleared it.
                    if (m_SyncTask == null) {
                        m_SyncTask = task;
                        m_RunTaskList.add(m_SyncTask);
                        break;
                    }
                }
                Thread.sleep(1);
            }

            // Returns once run has executed this task and reset m_SyncTask.
            while (m_SyncTask == task)
                Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }
        return 0;
    }
    
    public void setSleepTime(long sleepTimeMS) {
        m_SleepTimeMS =sleepTimeMS;
    }
}
