package com.qihoo.livecloud.tools;

import java.util.ArrayList;
import java.util.List;

/** Holds work that must wait until the SDK's library is loaded; LocalSoLoadManager runs it then. */
public class RunnableManager {
    private static final RunnableManager instance = new RunnableManager();
    private final List<Runnable> pending = new ArrayList<>();

    public static RunnableManager getInstance() {
        return instance;
    }

    public synchronized void addRunnable(Runnable runnable) {
        if (runnable != null) {
            pending.add(runnable);
        }
    }

    /** Runs and forgets every waiting runnable, in the order added. */
    void runAll() {
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : copy) {
            r.run();
        }
    }
}
