package com.galderel.http.upload;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Defaults of the transfer configurations. */
public class DefaultConfigurationFactory {
    /**
     * A pool whose waiting tasks run by priority: the tasks must be Comparable among themselves.
     * The queue is unbounded, so the pool keeps corePoolSize threads.
     */
    public static Executor createExecutor(int corePoolSize, int maxPoolSize) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "galderel-transfer-" + count.incrementAndGet());
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maxPoolSize),
                60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
