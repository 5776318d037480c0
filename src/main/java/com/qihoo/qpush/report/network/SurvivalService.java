package com.qihoo.qpush.report.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.qpush.report.SafeTask;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.event.EventDispatcher;
import com.qihoo.qpush.report.storage.TimeCache;

/**
 * The report agent's daily survival report: marks the day and time it ran (which
 * StatAgent checks before starting it again), stores a "$survival" event and sends what is kept.
 */
public class SurvivalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        TimeCache.saveCurrentDate(this, TimeCache.TimeKey.SurvivalSendDate.name());
        TimeCache.saveCurrentTime(this, TimeCache.TimeKey.SurvivalSendTime.name());
        EventDispatcher.report(this, "$survival", null, null, 1, StatAgent.EventLevel.L9, StatAgent.EventScope.A, null, null);
        EventDispatcher.executor.execute(new SafeTask() {
            @Override
            public void runSafely() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
