/*
 * Turns one detected activity result into a single upload record and hands it to the request
 * client. The record combines the result with a Wi-Fi location string and the caller's extra
 * sensor data. reportDelayed is the gated entry point: it asks for a fresh Wi-Fi scan, then waits
 * 3.5 seconds on the handler before calling report, so the scan has time to finish. start and stop
 * drive the location helper and the client together.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.os.Handler;

import com.qihoo.activityrecog.QDetectedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ActivityReporter {
    /**
     * A Handler built without a looper argument binds to the constructing thread's looper, so the
     * constructor must run on a thread that has one; delayed reports then run on that thread.
     */
    Handler handler = new Handler();
    SrAutoClient processor;
    com.norbelix.mobile.lbs.location.cell.HotspotManager locationHelper;
    /**
     * Only reportDelayed checks this flag; calling report directly bypasses it.
     */
    private boolean enabled = true;

    public ActivityReporter(Context context) {
        processor = new SrAutoClient();
        locationHelper = new com.norbelix.mobile.lbs.location.cell.HotspotManager(context);
        QSRAutoService.instanceSign.initDefault(context);
    }

    public void stop() {
        try {
            // Exceptions from either call are swallowed; if locationHelper.stop throws,
            // processor.stop is skipped.
            locationHelper.stop();
            processor.stop();
        } catch (Exception e) {

        }
    }

    public void report(
            final QDetectedResult result, final String lostActions,
            final JSONArray bluetooth,
            final String carb, final JSONObject connb,
            final JSONArray stack, final SrAutoClient.ResultCallback callback
    ) {
        try {
            final List<SrAutoClient.SrAutoRecord> todo = new ArrayList<>();
            final SrAutoClient.SrAutoRecord record = new SrAutoClient.SrAutoRecord();
            record.wifi = locationHelper.getLocationParamString(true, false, true);
            // Category 0 keeps the raw type. Other categories pack the status into the thousands,
            // e.g. status 2 with type 7 gives action 2007 and record type 1.
            if (result.getCategory() == 0) {
                record.action = result.getType();
                record.type = 0;
            } else {
                record.action = 1000 * result.getStatus() + result.getType();
                record.type = 1;
            }

            record.confidence = result.getConfidence();
            record.lostActions = lostActions;
            record.bluetooth = bluetooth;
            record.carb = carb;
            record.connb = connb;
            record.stack = stack;
            record.steps = result.getStepsNum();
            record.time = result.getTime();
            todo.add(record);
            // The list passed here always holds exactly one record.
            processor.enqueueRequest(result, todo, callback);
        } catch (SecurityException e) {
            if (callback != null)
                callback.onResult(result, null, 0, "", "", "", "");
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void start() {
        try {
            locationHelper.start();
            processor.start();
        } catch (Exception e) {

        }
    }

    public void reportDelayed(
            final QDetectedResult result, final String lostActions,
            final JSONArray bluetooth,
            final String carb, final JSONObject connb,
            final JSONArray stack, final SrAutoClient.ResultCallback callback
    ) {
        // When disabled, the callback gets the same empty answer right away, without a scan or any
        // delay.
        if (!enabled) {
            if (callback != null)
                callback.onResult(result, null, 0, "", "", "", "");
            return;
        }
        locationHelper.requestWifiScan();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                report(result, lostActions, bluetooth, carb, connb, stack, callback);
            }
        }, 3500L);
    }
}
