/*
 * Holds one process-wide object that forwards start and stop events to every registered listener.
 * It implements the same listener interface itself, so one event source can drive all subscribers
 * by calling onStart or onStop on the singleton.
 */
package com.bralefen.main.pengpeng.manager;

import com.bralefen.main.pengpeng.callback.PengPengMsgListener;

import java.util.ArrayList;
import java.util.List;

public class PengPengMsgManager implements PengPengMsgListener {

    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully constructed
     * object.
     */
    private static volatile PengPengMsgManager instance;

    private List<PengPengMsgListener> listeners;

    private PengPengMsgManager() {
        listeners = new ArrayList<>();
    }

    public static PengPengMsgManager getInstance() {
        if (instance == null) {
            synchronized (PengPengMsgManager.class) {
                if (instance == null) {
                    instance = new PengPengMsgManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onStart() {
        // Listeners run in registration order; null entries are skipped.
        for (PengPengMsgListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (PengPengMsgListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onStop();
        }
    }

    public void addListener(PengPengMsgListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are not checked, so a listener added twice is called twice per event.
        listeners.add(listener);
    }

    public void removeListener(PengPengMsgListener listener) {
        if (listener == null) {
            return;
        }
        // List.remove drops only the first equal entry, so a duplicated listener needs one remove
        // per add.
        listeners.remove(listener);
    }

}
