/*
 * Keeps one process-wide flag telling whether a headset-type audio output is connected. A single
 * instance, created with the application context on the first getInstance call, registers once for
 * the headset-plug broadcast and for AudioManager device callbacks. Each of these re-scans the
 * outputs through checkHeadSet, which overwrites the flag. isHeadsetOn reads the flag without
 * asking the system, and it stays false until a scan has run.
 */
package com.bralefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/** Follows whether a wired or Bluetooth headset is plugged in (the live room's ear return). */
public class HeadSetReceiver extends BroadcastReceiver {

    private static HeadSetReceiver sInstance;
    /**
     * volatile so that threads other than the one running checkHeadSet see the latest value.
     */
    private static volatile boolean sHeadsetOn;

    private final Context mContext;
    /**
     * Guarded by the synchronized register, so the broadcast and the device callback are added at
     * most once.
     */
    private boolean mRegistered;

    private HeadSetReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized HeadSetReceiver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HeadSetReceiver(context);
        }
        return sInstance;
    }

    public static boolean isHeadsetOn() {
        return sHeadsetOn;
    }

    public synchronized void register() {
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.registerAudioDeviceCallback(new AudioDeviceCallback() {
                    @Override
                    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                        checkHeadSet();
                    }

                    @Override
                    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                        checkHeadSet();
                    }
                }, null);
            }
            mRegistered = true;
        }
    }

    /** Reads the current state from the audio outputs. */
    public void checkHeadSet() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        boolean on = false;
        if (am != null) {
            // Every scan starts from false, so unplugging the last headset resets the flag. Only
            // wired headsets, wired headphones, Bluetooth A2DP and USB headsets count; speakers
            // and other output types do not.
            for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    on = true;
                }
            }
        }
        sHeadsetOn = on;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            checkHeadSet();
        }
    }
}
