/*
 * Polls the panel's backpack data once a second on a timer thread to find items whose cooldown has
 * ended, and asks the panel to refresh its cool state on the UI thread when any are found.
 * lastTime holds the highest data time seen and goes up by one after each batch is found; the
 * helper itself is passed to cdCoolItemsNew. The panel is held weakly, so a running timer does not
 * keep it alive. Polling runs from start() until stop(). A separate static, weakly held listener
 * receives single-item completion reports.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.utils.JobWorker;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class BackpackItemCoolHelper {

    private Timer timer;
    private TimerTask task;

    /**
     * Stays null when constructed with a null panel; volatile because the timer thread reads it.
     */
    private volatile WeakReference<BackpackPanelView> panelRef;

    BackpackItemCoolHelper(BackpackPanelView panelView) {
        if (panelView == null) {
            return;
        }
        panelRef = new WeakReference<BackpackPanelView>(panelView);
    }

    public interface BackpackItemCoolCompleteListener {
        void onCoolComplete(BackpackItem item);
    }

    /**
     * Only moves forward, because each update takes the max with the data time; e.g. a current
     * value of 100 and a data time of 90 keep 100.
     */
    private final AtomicLong lastTime = new AtomicLong();

    private static volatile WeakReference<BackpackItemCoolCompleteListener> completeListener;

    public static void notifyCoolComplete(BackpackItem item) {
        if (completeListener != null) {
            BackpackItemCoolCompleteListener listener = completeListener.get();
            if (listener != null) {
                listener.onCoolComplete(item);
            }
        }
    }

    public long getLastTime() {
        return lastTime.get();
    }

    /**
     * Restarts polling. Any earlier timer and task are cancelled first, because a cancelled Timer
     * cannot be rescheduled; the new task then runs at once and every 1000 ms after that.
     */
    void start() {
        BaseBean data = panelRef.get().getBackpackData();
        if (data != null) {
            lastTime.set(Math.max(lastTime.get(), data.time));
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer == null) {
            timer = new ShadowTimer("\u200bcom.bralefen.giftnew.manager.center.backpack.panel.BackpackItemCoolHelper");
            task = new TimerTask() {
                @Override
                public void run() {
                    if (panelRef == null || panelRef.get() == null) {
                        return;
                    }
                    BackpackData data = panelRef.get().getBackpackData();
                    if (data == null) {
                        return;
                    }
                    lastTime.set(Math.max(lastTime.get(), data.time));
                    // Called with lastTime already raised to this data's time.
                    List<BackpackItem> newItems = data.cdCoolItemsNew(BackpackItemCoolHelper.this);
                    if (newItems != null && !newItems.isEmpty()) {
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object result) {
                                if (panelRef == null || panelRef.get() == null) {
                                    return;
                                }
                                panelRef.get().refreshCoolState();
                            }
                        });
                        // Bumped by one after a non-empty batch, e.g. 100 becomes 101, before the
                        // next poll.
                        lastTime.incrementAndGet();
                    }
                }
            };
        }
        timer.schedule(task, 0, 1000);
    }

    /**
     * Also works when already stopped; both fields end up null, so start() builds new ones.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        timer = null;
        task = null;
    }
}
