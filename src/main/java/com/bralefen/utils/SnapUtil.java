package com.bralefen.utils;

import android.media.MediaActionSound;

/** The camera shutter sound of the app's own photo screen. */
public class SnapUtil {

    private static final MediaActionSound SOUND = new MediaActionSound();

    public void playShutterSound() {
        SOUND.play(MediaActionSound.SHUTTER_CLICK);
    }
}
