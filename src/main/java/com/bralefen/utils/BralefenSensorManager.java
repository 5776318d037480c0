package com.bralefen.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Takes one accelerometer reading each time it is started (the app starts it periodically) and
 * hands over the sensor type with the x and y values; encode packs them for the request header.
 */
public class BralefenSensorManager {

    public interface BralefenSensorManagerListener {
        void onSensorData(String sensorType, String sensorDataX, String sensorDataY);
    }

    /** Reads the accelerometer once; nothing happens on a phone without one. */
    public void start(Context context, BralefenSensorManagerListener listener) {
        final SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null || listener == null) {
            return;
        }
        sm.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                sm.unregisterListener(this);
                listener.onSensorData(String.valueOf(event.sensor.getType()),
                        String.valueOf(event.values[0]), String.valueOf(event.values[1]));
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** Base64 (URL-safe, no wrap) of the text. */
    public static String encode(String data) {
        return data == null ? null
                : Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
