/*
 * Keeps a server clock in seconds that runs on its own: a background HandlerThread adds one to the
 * value about every second, and updateTime raises it to a newer server value without ever lowering
 * it. The singleton starts its thread when first created, and reset puts the value back to
 * Long.MIN_VALUE.
 */
package com.bralefen.lashou;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.didiglobal.booster.instrument.ShadowThread;

import java.util.concurrent.atomic.AtomicLong;

public class ServerTimeStamp {

    private static volatile ServerTimeStamp instance;

    /**
     * Long.MIN_VALUE marks no time set; ticks still count up from it, so the value stays far below
     * any synced time until updateTime runs.
     */
    private final AtomicLong timestamp = new AtomicLong(Long.MIN_VALUE);

    private final TimerHandlerThread timerThread = new TimerHandlerThread("server time timer"); // 服务器计时校准线程


    class TimerHandlerThread extends HandlerThread {

        Handler handler;

        TimerHandlerThread(String name) {
            super(ShadowThread.makeThreadName(name, "\u200bcom.bralefen.lashou.ServerTimeStamp$TimerHandlerThread"));
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Increments, then re-posts, so each tick schedules the next and the loop
                    // lasts as long as the thread's looper.
                    timestamp.incrementAndGet();
                    handler.sendEmptyMessageDelayed(0, 1000L);
                }
            };
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }


    private ServerTimeStamp() {
        ShadowThread.setThreadName(timerThread, "\u200bcom.bralefen.lashou.ServerTimeStamp");
        timerThread.start();
    }

    public static ServerTimeStamp getInstance() {
        if (instance == null) {
            synchronized (ServerTimeStamp.class) {
                if (instance == null) {
                    instance = new ServerTimeStamp();
                }
            }
        }
        return instance;
    }

    public void updateTime(long ts) {
        long current;
        // Never moves time backwards. If a tick lands between the get and the CAS, the update is
        // retried.
        do {
            current = timestamp.get();
        } while (!timestamp.compareAndSet(current, Math.max(ts, current)));
    }

    public void reset() {
        // Since updateTime keeps the larger value, reset is the only way back to an earlier time.
        timestamp.set(Long.MIN_VALUE);
    }

    public long currentTime() {
        return timestamp.get();
    }

}
