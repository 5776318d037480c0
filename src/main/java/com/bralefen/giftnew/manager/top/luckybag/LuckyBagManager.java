/*
 * Polls the lucky bag sync endpoint on a timer and passes the parsed ratio to registered
 * listeners. start replaces any running timer with a new one whose task calls requestRatio at once
 * and then every period. requestRatio skips a tick while a previous request is still pending. stop
 * cancels the timer and the last HTTP task and removes all listeners, so listeners must be added
 * again after every stop.
 */
package com.bralefen.giftnew.manager.top.luckybag;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LuckyBagManager {
    /**
     * A lazily created singleton shared by all callers through getInstance.
     */
    private static LuckyBagManager instance;
    private Timer timer;
    private TimerTask timerTask;
    boolean requesting;
    private HttpTask httpTask;
    private long delay = 0;
    /**
     * Polling interval in milliseconds: 3 * 1000 = 3000, so one request every three seconds. delay
     * 0 sends the first request as soon as start runs.
     */
    private long period = 3 * 1000;
    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per update.
     */
    private final LinkedList<OnLuckyBagSyncPullListener> listeners = new LinkedList<>();

    private LuckyBagManager() {
    }

    public static LuckyBagManager getInstance() {
        if (instance == null) {
            synchronized (LuckyBagManager.class) {
                if (instance == null) {
                    instance = new LuckyBagManager();
                }
            }
        }
        return instance;
    }

    private void requestRatio() {
        if (requesting) {
            return;
        }
        requesting = true;
        JsonRequestListener callback = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                requesting = false;
                if (jsonObject == null) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    String ratioStr = data.optString("ratio");
                    // A missing or unparseable ratio falls back to 0, and listeners are still
                    // notified with 0. For example, "42.5" gives 42.5f, while a missing key yields
                    // "" from optString, parseFloat throws, and 0 is sent.
                    float ratio = 0;
                    try {
                        ratio = Float.parseFloat(ratioStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (OnLuckyBagSyncPullListener listener : listeners) {
                        if (listener != null) {
                            listener.onRatioUpdated(ratio);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject jsonObject) {
                requesting = false;
            }
        };
        // Only the latest task is kept, so stop can cancel the request in flight.
        httpTask = HttpClient.addRequest(new JsonRequest(HttpConstant.ACTIVITY.LUCKY_BAG_SYNC, callback));
    }

    public void addListener(OnLuckyBagSyncPullListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // The previous timer is cancelled first, so repeated start calls leave only one timer
        // polling.
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
        timer = new ShadowTimer("\u200bcom.bralefen.giftnew.manager.top.luckybag.LuckyBagManager");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                requestRatio();
            }
        };
        timer.schedule(timerTask, delay, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
        // Because listeners are cleared here, every consumer must call addListener again before
        // the next start.
        listeners.clear();
    }

    public interface OnLuckyBagSyncPullListener {
        void onRatioUpdated(float ratio);
    }
}
