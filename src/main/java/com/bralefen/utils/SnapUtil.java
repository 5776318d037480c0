package com.bralefen.utils;

import android.media.MediaActionSound;

/** The camera shutter sound of the app's own photo screen. */
public class SnapUtil {

    public void playShutterSound() {
        MediaActionSound sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
