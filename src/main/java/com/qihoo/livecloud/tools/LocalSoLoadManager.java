package com.qihoo.livecloud.tools;

// Stand-in for the SDK's native library loader: the Java stand-ins need no library, so init counts as loaded at once.

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class LocalSoLoadManager {
    private static final LocalSoLoadManager instance = new LocalSoLoadManager();
    private final Set<String> cancelled = new HashSet<>();
    private volatile boolean loaded;

    public static LocalSoLoadManager getInstance() {
        return instance;
    }

    /** Marks the library loaded and runs the work that waited for it. */
    public void init(Context context) {
        loaded = true;
        RunnableManager.getInstance().runAll();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public synchronized void cancelLoadSo(String name) {
        cancelled.add(name);
    }
}
