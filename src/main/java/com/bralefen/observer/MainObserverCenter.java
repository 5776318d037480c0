package com.bralefen.observer;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Static registry of boolean flags keyed by int type, shared process-wide.
 */
public class MainObserverCenter {
    private static SparseBooleanArray flags;

    static {
        // This SparseArray is created and dropped; it has no effect beyond the allocation.
        new SparseArray<>();
        flags = new SparseBooleanArray();
    }

    /**
     * A later call for the same type overwrites the earlier flag.
     */
    public static void setFlag(int type, boolean flag) {
        flags.put(type, flag);
    }

    /** Sets the flag of type for those who watch it (the main page's form of setFlag). */
    public static void notify(int type, boolean flag) {
        setFlag(type, flag);
    }

    public static void notifyObservers(int type, boolean flag) {
        setFlag(type, flag);
    }
}
