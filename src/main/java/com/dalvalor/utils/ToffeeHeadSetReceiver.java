package com.dalvalor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * The one receiver of the short-video tools for the wired headset: registered while a user of it
 * needs it, it tells its listener when the headset is plugged in or out.
 */
public class ToffeeHeadSetReceiver extends BroadcastReceiver {

    public interface HeadSetListener {
        void onHeadSetChanged(boolean isHeadsetOn);
    }

    private static ToffeeHeadSetReceiver instance;
    private final Context context;
    private HeadSetListener listener;
    private boolean registered;

    private ToffeeHeadSetReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToffeeHeadSetReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new ToffeeHeadSetReceiver(context);
        }
        return instance;
    }

    public void setListener(HeadSetListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /** Tells the listener whether a wired headset is plugged in now. */
    public void updateHeadsetState() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (listener != null && audioManager != null) {
            listener.onHeadSetChanged(audioManager.isWiredHeadsetOn());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            listener.onHeadSetChanged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
