/*
 * One shared pool of two daemon threads serves every execute call. Jobs beyond two wait in an
 * unbounded queue in arrival order.
 */
package com.qihoo.qchatkit.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The chat kit's background worker: runs short blocking jobs (loading pictures) off the main thread. */
public class GlobalSimpleThreadManager {

    private static final GlobalSimpleThreadManager INSTANCE = new GlobalSimpleThreadManager();

    private final ThreadPoolExecutor executor;

    private GlobalSimpleThreadManager() {
        executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread thread = new Thread(r, "GlobalSimpleThread");
            thread.setDaemon(true);
            return thread;
        });
        // Even the two core threads end after 30 idle seconds, so an idle app keeps no worker
        // threads; the next job starts one again.
        executor.allowCoreThreadTimeOut(true);
    }

    public static GlobalSimpleThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
