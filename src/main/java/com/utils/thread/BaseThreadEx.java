package com.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * A worker thread of the media engine that runs queued jobs one after another. Each job has an
 * id: AsyncQueueClearEvent drops the waiting async jobs of its id before queueing (so only the newest
 * frame is worked on), SyncQueueEvent waits until its job has run.
 */
public class BaseThreadEx {

    private static final Object ASYNC_JOB = new Object();

    private HandlerThread mThread;
    private Handler mHandler;

    /** Starts the worker; 0 on success, -1 when it runs already. */
    public synchronized int start() {
        if (mThread != null) {
            return -1;
        }
        mThread = new HandlerThread(getClass().getSimpleName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        return 0;
    }

    /** Lets the jobs queued so far run, then ends the worker. */
    public void release() {
        HandlerThread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
            mHandler = null;
        }
        if (thread == null) {
            return;
        }
        thread.quitSafely();
        if (Looper.myLooper() != thread.getLooper()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized Handler handler() {
        return mHandler;
    }

    public void AsyncQueueEvent(int id, Runnable job) {
        Handler h = handler();
        if (h != null && job != null) {
            Message m = Message.obtain(h, job);
            m.what = id;
            m.obj = ASYNC_JOB;
            h.sendMessage(m);
        }
    }

    /** Drops the waiting async jobs with this id, then queues job (if any). */
    public void AsyncQueueClearEvent(int id, Runnable job) {
        Handler h = handler();
        if (h != null) {
            h.removeMessages(id, ASYNC_JOB);
            AsyncQueueEvent(id, job);
        }
    }

    /** Queues the job and returns once it has run; on the worker itself it runs at once. */
    public void SyncQueueEvent(int id, Runnable job) {
        Handler h = handler();
        if (h == null || job == null) {
            return;
        }
        if (Looper.myLooper() == h.getLooper()) {
            job.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        Message m = Message.obtain(h, () -> {
            try {
                job.run();
            } finally {
                done.countDown();
            }
        });
        m.what = id;
        if (!h.sendMessage(m)) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
