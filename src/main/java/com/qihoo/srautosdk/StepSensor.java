/*
 * Listens to the hardware step counter, which reports a running total since boot, and turns it
 * into a per-day count kept in SettingManager. Each sensor event runs updateSteps. That method
 * starts a new day or adds the raw delta, persists the values, and broadcasts the count to the
 * app's own package. It also appends a log line to external storage and writes a StepStore record
 * at most every five minutes. start must run before any event arrives, because it sets the
 * settings, sensor manager and store; stop writes a last record and unregisters.
 */
package com.qihoo.srautosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowThread;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StepSensor implements SensorEventListener {


    /**
     * Static, so every instance shares it; it stays null until start runs.
     */
    static SettingManager settings;
    private Sensor sensor;
    private Context context;
    private QSRAutoService.ShutdownCallback listener;
    private StepStore database;
    private SensorManager manager;
    long currentSteps = 0;
    long lastSystemSteps = 0;
    long systemSteps = 0;
    long lastStepsTime = 0;
    long currentTime =0;
    boolean debugMode = true;
    final SimpleDateFormat dayFormat = new SimpleDateFormat("yy_MM_dd ");
    final SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    final long saveInterval = 3000;

    public StepSensor(Context c, QSRAutoService.ShutdownCallback lis) {

        context = c;
        listener = lis;
    }

    @SuppressLint("SimpleDateFormat")
    private String createLogFileName() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(currentTime);
        return "stepscounter" + "-" + dateString + ".txt";
    }


    /**
     * Keeps three persisted keys: CurrentSteps, lastSystemSteps and lastStepsTime. On the same
     * day, saved 100 with last raw 5000 and new raw 5030 gives 130. If the raw value drops, e.g.
     * from 5000 to 20 after a reboot, the new raw value is added whole, giving 120.
     */
    private synchronized void updateSteps(long sensorSteps) {
        lastStepsTime = settings.getLong("lastStepsTime", 0);
        currentTime = System.currentTimeMillis();
        systemSteps = sensorSteps;

        currentSteps = settings.getLong("CurrentSteps", 0);
        if (lastStepsTime != 0) { //start from not the first time
            // Days are compared as local-time yy_MM_dd strings; crossing midnight drops
            // yesterday's count.
            if (!dayFormat.format(new Date(lastStepsTime))
                    .equals(dayFormat.format(new Date(currentTime)))) {// a new day
                // On a new day, or on the first event ever, the count does not carry over; it is
                // estimated from the raw counter instead.
                currentSteps = estimateSteps(systemSteps);
                lastSystemSteps = systemSteps;
            } else {
                currentSteps = settings.getLong("CurrentSteps", 0);
                lastSystemSteps = settings.getLong("lastSystemSteps", 0);
                if (lastSystemSteps <= systemSteps) {
                    currentSteps += systemSteps - lastSystemSteps;
                } else {
                    currentSteps += systemSteps;
                }
                lastSystemSteps = systemSteps;
            }
        } else { // store stepsnum firstly
            currentSteps = estimateSteps(systemSteps);
            lastSystemSteps = systemSteps;
        }
        lastStepsTime = currentTime;
        String log = timeFormat.format(new Date(currentTime))
                + "    currentSteps: " + currentSteps;

        log += "    systemSteps: " + systemSteps;
        writeLog(log);
        settings.putLong("lastSystemSteps", lastSystemSteps);
        settings.putLong("lastStepsTime", lastStepsTime);
        settings.putLong("CurrentSteps", currentSteps);
        sendStepsBroadcast(currentSteps);
        saveIfDue(currentTime, currentSteps);
    }

    // scales the counter by the share of uptime that falls on today; 0 before 8 o'clock
    private long estimateSteps(long systemSteps) {
        Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        if (calendar.get(Calendar.HOUR_OF_DAY) < 8) return 0;
        long time = SystemClock.elapsedRealtime() / 1000;
        long now = second + minute * 60 + hour * 60 * 60;
        // At noon (now = 43200 s) with 86400 s of uptime, a raw value of 10000 becomes 10000 *
        // 43200 / 86400 = 5000. If uptime is no more than now, the whole counter is counted.
        if (time > now) systemSteps = systemSteps * now / time;
        return systemSteps;
    }

    private void sendStepsBroadcast(final long steps) {
        Log.d("sendStepsnumBroadcast", "sendStepsnumBroadcast");
        final Intent stepsBroadcast = new Intent("com.qihoo.srautosdk.broadcast.sendStepsnum");
        // setPackage limits delivery to receivers inside this app.
        stepsBroadcast.setPackage(context.getPackageName());
        stepsBroadcast.putExtra("com.qihoo.srautosdk.intent.getStepsnum", steps);
        context.sendBroadcast(stepsBroadcast);
    }

    private void registerSensor() {
        // Needs an API level above 19 and the step counter feature; otherwise nothing is
        // registered and no events ever arrive.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            // Without a Handler argument, SensorManager delivers events on the main thread's
            // looper, not on the thread that registers.
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            writeLog("----------------------------");
            writeLog("计步器注册");
        }
    }

    private void unregisterSensor() {
        writeLog("计步器解注册");
        writeLog("----------------------------");
        writeLog("");
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            manager.unregisterListener(this);
        }
    }

    /**
     * A row is inserted only when the service_debug_model setting is true. The lastInsetDatabase
     * timestamp is updated either way, so the five-minute timer restarts regardless.
     */
    void saveToDatabase(long time, long currentSteps) {
        debugMode = settings.getBoolean("service_debug_model", false);
        StepRecord record = new StepRecord();
        record.setDate(database.formatDate(time));
        record.setSteps(currentSteps);
        if (debugMode)
            database.insertRecord(record);
        settings.putLong("lastInsetDatabase", time);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // values[0] is the counter's float total since boot, truncated to a long.
        updateSteps((long) sensorEvent.values[0]);

        // The listener is called after every processed event.
        if (listener != null) {
            listener.onShutdown();
        }
    }

    public synchronized void writeLog(String message) {
        try {
            // Writes one file per day in a stepCounter folder on external storage; any failure,
            // such as a missing permission, is silently ignored.
            final String filePath = Environment.getExternalStorageDirectory() + "/stepCounter/";
            final File logFilename = new File(filePath, createLogFileName());
            logFilename.getParentFile().mkdirs();
            final FileWriter writer = new FileWriter(logFilename, true);
            try {
                writer.append(message + "\n");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception ignore) {
        }
    }


    public void start() {
        settings = SettingManager.getInstance(context);
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        //保存数据库
        database = StepStore.getInstance(context);

        // Registration runs on a separate thread, so start returns without waiting for it.
        Thread thread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
                registerSensor();
            }
        },"\u200bcom.qihoo.srautosdk.d");
        ShadowThread.setThreadName(thread,"\u200bcom.qihoo.srautosdk.d");
        thread.start();
    }

    void saveIfDue(long currentTime, long currentSteps) {
        final long lastInsetDatabase = settings.getLong("lastInsetDatabase", 0);
        // Saves when nothing has been saved yet or more than 300000 ms have passed. For example,
        // after a save at 10:00:00, an event at 10:04 is skipped and the first event after
        // 10:05:00 saves.
        if (lastInsetDatabase == 0 || currentTime - lastInsetDatabase > 5 * 60 * 1000) {
            saveToDatabase(currentTime, currentSteps);
        }
    }

    public void stop() {

        // currentTime stays 0 until the first event is processed, so stopping before any event
        // writes nothing.
        if (currentTime != 0) {
            saveToDatabase(currentTime, currentSteps);
        }
        unregisterSensor();
    }
}
