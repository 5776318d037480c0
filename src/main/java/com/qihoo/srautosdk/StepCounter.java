/*
 * Tracks the app's latest step count and passes changes to a listener. getInstance builds the
 * single instance and runs start(), which loads the saved count from SettingManager, registers a
 * receiver for the step broadcast and opens StepStore. start must run before getStepsAt, which
 * uses both. The receiver updates currentSteps and lastStepsTime in memory. A Handler loop begun
 * by startReporting passes the count to the listener every pollInterval, but only when it has
 * changed. startSensor and stopSensor create and release a single StepSensor.
 */
package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

class StepCounter {
    static StepCounter instance = null;
    Context context;
    StepSensor sensor;
    SettingManager settings;
    long lastReportedSteps = 0;
    long currentSteps = 0;// 当前步数
    long lastStepsTime = 0;// 最新步数获取时间

    /**
     * Delay between report passes, in milliseconds, 2000 by default. A value set by
     * setPollInterval takes effect at the next rescheduling.
     */
    private long pollInterval = 1000L * 2;
    StepListener listener = null;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yy_MM_dd ");
    private StepStore store;

    private StepCounter(Context context) {
        this.context = context;
    }

    public static StepCounter getInstance(Context context) {
        if (instance == null) {
            instance = new StepCounter(context);
            instance.start();
        }
        return instance;
    }

    public long getStepsAt(long date) {
        long maxSteps = 0;
        // The fields are reloaded from saved settings, so the result follows the saved values
        // rather than a newer broadcast held in memory. lastStepsTime keeps its value only when
        // nothing is saved.
        currentSteps = settings.getLong("CurrentSteps", 0);
        lastStepsTime = settings.getLong("lastStepsTime", lastStepsTime);

        // For a day other than the saved reading's day, or when the saved count is not positive,
        // the stored records for that day are searched and the largest step value wins. For
        // example, records of 120, 480 and 300 give 480, and no records give 0.
        if (!store.formatDate(date).equals(store.formatDate(lastStepsTime)) || currentSteps <= 0) {
            List<StepRecord> stepsData = store.queryByDate(store.formatDate(date));
            if (null != stepsData && stepsData.size() > 0) {
                Iterator<StepRecord> iter = stepsData.iterator();
                while (iter.hasNext()) {
                    StepRecord record = iter.next();
                    if (record.getSteps() > maxSteps) {
                        maxSteps = record.getSteps();
                    }
                }

            }
        } else {
            maxSteps = currentSteps;
        }

        return maxSteps;
    }

    void start() {
        settings = SettingManager.getInstance(context);
        currentSteps = settings.getLong("CurrentSteps", 0);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.qihoo.srautosdk.broadcast.sendStepsnum");
        context.registerReceiver(receiver, myIntentFilter);
        Log.d("sendStepsnumBroadcast", "registerReceiver");
        store = StepStore.getInstance(context);
    }

    final int reportWhat = 100;

    public void startSensor(QSRAutoService.ShutdownCallback callback) {
        if (null == sensor) {
            sensor = new StepSensor(context, callback);
            sensor.start();
        }
    }

    public void startReporting(StepListener listener) {
        this.listener = listener;
        // A zero delay runs the first report pass on the Handler's next turn instead of after a
        // full interval.
        handler.sendEmptyMessageDelayed(reportWhat, 0);
    }

    void setDebugMode(boolean enable) {
        if (settings != null) {
            settings.putBoolean("service_debug_model", enable);
        }
    }

    void unregister() {
        context.unregisterReceiver(receiver);
    }

    public void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == reportWhat) {
                // Removing pending report messages first leaves only one rescheduled message, even
                // if startReporting was called again.
                handler.removeMessages(reportWhat);

                reportSteps();
                handler.sendEmptyMessageDelayed(reportWhat, pollInterval);
            }
        }
    };

    void reportSteps() {
        // Comparing with the last reported value stops repeat callbacks. Because lastReportedSteps
        // starts at 0, a count of 0 is never reported as the first value.
        if (listener != null && lastReportedSteps != currentSteps) {
            lastReportedSteps = currentSteps;
            listener.onStepsChanged(currentSteps);
		}
    }

    public interface StepListener {
        void onStepsChanged(long steps);
    }

    public void stopSensor() {
        if (null != sensor) {
            sensor.stop();
            sensor = null;
        }
    }

    StepsReceiver receiver = new StepsReceiver();

    class StepsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose explicit package is not this app's package are ignored.
            if (!TextUtils.equals(context.getPackageName(), intent.getPackage())) {
                return;
            }

            if (intent.getAction().equals("com.qihoo.srautosdk.broadcast.sendStepsnum")) {
                try {
                    // A missing extra keeps the current count as the default.
                    long stepsCount = intent.getLongExtra("com.qihoo.srautosdk.intent.getStepsnum", currentSteps);
                    Log.d("sendStepsnumBroadcast", "onReceive:" + stepsCount);
                    currentSteps = stepsCount;
                    lastStepsTime = System.currentTimeMillis();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (null != receiver) {
            context.unregisterReceiver(receiver);
            Log.d("sendStepsnumBroadcast", "unregisterReceiver");
        }
        super.finalize();         //最后需要调用，将额外占用的资源释放掉
    }

}
