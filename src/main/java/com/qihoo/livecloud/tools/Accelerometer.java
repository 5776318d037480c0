/*
 * Registers itself with the system accelerometer between start and stop and turns each reading's x
 * and y components into one of four directions. The direction is kept in a volatile field, so
 * getDirection may read it from any thread. start does nothing when already started, when there is
 * no sensor service or when there is no accelerometer.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells which way up the device is held, from the accelerometer: 0 upright, 1 turned left, 2
 * upside down, 3 turned right.
 */
public class Accelerometer implements SensorEventListener {
    private final SensorManager mSensorManager;
    /**
     * Stays 0 (upright) until the first reading arrives.
     */
    private volatile int mDirection;
    private boolean mStarted;

    public Accelerometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (mStarted || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Holds whether registration succeeded, so a failed attempt can be retried by a later
            // start and stop skips unregistering.
            mStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mSensorManager.unregisterListener(this);
        mStarted = false;
    }

    public int getDirection() {
        return mDirection;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // The larger axis wins: x=8, y=2 gives 1; x=-8, y=2 gives 3; x=1, y=-9 gives 2. Equal
        // magnitudes fall to the y branch.
        if (Math.abs(x) > Math.abs(y)) {
            mDirection = x > 0 ? 1 : 3;
        } else {
            mDirection = y > 0 ? 0 : 2;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
