package com.bralefen.main;

/**
 * What the lite flavour changes on the main screen, installed first in MainActivity.onCreate (see
 * SettingActivityLiteHook, which hides the settings the lite flavour lacks). This build is the
 * full app and changes nothing.
 */
public class MainActivityLiteHook {
    public static void install(MainActivity activity) {
    }
}
