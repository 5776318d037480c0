/*
 * Main-thread ticker that runs once a second and prunes countdown and tick listeners once they
 * report finished. Listeners are weak keys of WeakHashMaps, with placeholder values, so any
 * listener no longer referenced elsewhere drops out by itself. startTicking schedules the first
 * tick, and each tick schedules the next, so it runs until clear.
 */
package com.bralefen.lashou.view.buff;

import android.os.Looper;
import android.os.Message;

import com.bralefen.base.WeakHandler;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class BuffGiftTimer implements WeakHandler.IHandler {
    private static final int MSG_BUFF_TICK = 536;

    // value不限定
    private final WeakHashMap<onCountDownListener, Object> countDownListeners = new WeakHashMap<>();
    private final WeakHashMap<onCountDownListener, Object> tickListeners = new WeakHashMap<>();
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private void removeFinished(WeakHashMap<onCountDownListener, Object> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<onCountDownListener, Object>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            onCountDownListener listener = it.next().getKey();
            if (listener != null && listener.isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * Adding a listener again only replaces its placeholder value, so each one is held once.
     */
    void addTickListener(onCountDownListener listener) {
        if (listener == null) {
            return;
        }
        tickListeners.put(listener, new Object());

    }

    void addCountDownListener(onCountDownListener listener) {
        if (listener == null) {
            return;
        }
        countDownListeners.put(listener, new Object());
    }

    public void clear() {
        handler.removeMessages(MSG_BUFF_TICK);
        tickListeners.clear();
        countDownListeners.clear();
    }

    /**
     * Removing first keeps a single tick pending, so repeated starts do not speed it up.
     */
    void startTicking() {
        handler.removeMessages(MSG_BUFF_TICK);
        handler.sendEmptyMessageDelayed(MSG_BUFF_TICK, 1000);
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops any stray tick before rescheduling, so exactly one remains queued.
        handler.removeMessages(MSG_BUFF_TICK);
        removeFinished(tickListeners);
        removeFinished(countDownListeners);
        handler.sendEmptyMessageDelayed(MSG_BUFF_TICK, 1000);
    }

    interface onCountDownListener {
        boolean isFinished();
    }


}
