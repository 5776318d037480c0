package com.bralefen.finish;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens and popups that must not stay over a finished live (image capture popup,
 * account switch dialog, payment) that a live-finish page opened, so they close. The finish page
 * reports when it opens and closes.
 */
public class LiveFinishManager {

    public interface LiveFinishObserver {
        void onFinish();
    }

    private static final LiveFinishManager INSTANCE = new LiveFinishManager();

    private final List<LiveFinishObserver> observers = new ArrayList<>();
    private boolean finishPageOpen;

    private LiveFinishManager() {
    }

    public static LiveFinishManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addObserver(LiveFinishObserver observer) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        observers.add(observer);
    }

    public synchronized void removeObserver(LiveFinishObserver observer) {
        observers.remove(observer);
    }

    /** The host's live-finish page opened. */
    public void init() {
        onFinishPageCreate();
    }

    /** The host's live-finish page closed. */
    public void release() {
        onFinishPageDestroy();
    }

    /** A finish page opened: every observer is told to close, once until the page closes. */
    public void onFinishPageCreate() {
        List<LiveFinishObserver> toClose;
        synchronized (this) {
            if (finishPageOpen) {
                return;
            }
            finishPageOpen = true;
            toClose = new ArrayList<>(observers);
        }
        for (LiveFinishObserver observer : toClose) {
            observer.onFinish();
        }
    }

    public synchronized void onFinishPageDestroy() {
        finishPageOpen = false;
    }

    /** The finish view of a live room was taken down; the next finish starts fresh. */
    public synchronized void reset() {
        finishPageOpen = false;
    }

    /** The live room is gone: no finish page is open and no observer is kept. */
    public synchronized void clear() {
        finishPageOpen = false;
        observers.clear();
    }
}
