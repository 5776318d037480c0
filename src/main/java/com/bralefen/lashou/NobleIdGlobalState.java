/*
 * Holds at most one state-change listener by weak reference, so it does not keep the listener
 * alive; notifyStateChanged calls it while it is still reachable, and each setListener replaces
 * the previous one.
 */
package com.bralefen.lashou;

import java.lang.ref.WeakReference;

public class NobleIdGlobalState {

    private static WeakReference<NobleIdStateListener> listenerRef;

    public static void notifyStateChanged() {
        WeakReference<NobleIdStateListener> ref = listenerRef;
        NobleIdStateListener listener = ref == null ? null : ref.get();
        if (listener == null) {
            return;
        }
        listener.onStateChanged();
    }

    public static void setListener(NobleIdStateListener listener) {
        if (listener == null) {
            return;
        }
        // A null argument is ignored, so clearing goes through clearListener.
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Clears the held listener only if it is the one passed in.
     */
    public static boolean clearListener(NobleIdStateListener listener) {
        // Returns false and keeps the held listener when another one has replaced it or it was
        // already collected.
        if (listener == null || listenerRef == null || listenerRef.get() != listener) {
            return false;
        }
        listenerRef = null;
        return true;
    }

    /** The watch page's name for clearListener. */
    public static boolean removeListener(NobleIdStateListener listener) {
        return clearListener(listener);
    }

    public interface NobleIdStateListener {

        void onStateChanged();
    }
}
